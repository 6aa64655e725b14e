package com.dalbetra;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import com.Player.Core.DeviceWorld;
import com.Player.Core.PlayerClient;
import com.alibaba.fastjson.JSONObject;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.VideoCanvas;
import com.dalbetra.fragment.FgLive;
import com.dalbetra.service.AlarmService;
import com.dalbetra.ui.AcAbout;
import com.dalbetra.ui.AcAlertSettings;
import com.dalbetra.ui.AcDeviceInfomation;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcLogo;
import com.dalbetra.ui.AcMain;
import com.dalbetra.ui.AcStatistics;
import com.dalbetra.ui.AcStorageInfo;
import com.dalbetra.ui.AcSysSetting;
import com.dalbetra.ui.AcVideoModeSetting;
import com.dalbetra.utils.Utility;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Tests run on the Robolectric setup and helpers that AppDriver provides; app is the application
 * those helpers drive.
 */
public class SettingsTest extends AppDriver {

	/** Logs in to an account with the Door camera; returns its recorder node or its channel node. */
	private PlayNode door(boolean recorder) {
		// The account is created first so the device can be added to it and the login below finds
		// it.
		account("t5carol", "pw1234");
		addDevice("t5carol", "pw1234", DOOR, "Door");
		login("t5carol", "pw1234");
		// The Door device gives a recorder node and channel nodes; the first node whose IsDvr()
		// matches the flag is returned.
		for (PlayNode n : app.getNodeList()) {
			if (n.IsDvr() == recorder) {
				return n;
			}
		}
		throw new AssertionError("no node");
	}

	// The channel's alarm settings: push to this phone on, motion detection off; kept; push off.
	@Test
	public void alarmSettingsTurnPushOnAndMotionOff() {
		open(AcLogo.class);	// the splash sets up the push library
		Intent info = new Intent(app, AcDeviceInfomation.class).putExtra("currentId", door(false)).putExtra("devName", "Door  1");
		AcDeviceInfomation device = open(AcDeviceInfomation.class, info);
		tap(device, R.id.alarm_settings);
		AcAlertSettings alert = opened(device, AcAlertSettings.class);
		// The settings are read while a progress dialog shows; once it closes, the toggles hold
		// the device's values.
		waitFor("the motion settings", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(checked(alert, R.id.toggle_notify));
		// As first loaded, push is off and motion detection is on.
		assertTrue(checked(alert, R.id.toggle_action_switch));
		tap(alert, R.id.toggle_notify);
		tap(alert, R.id.toggle_action_switch);
		tap(alert, R.id.save_btn);
		waitFor("the saved settings", alert::isFinishing);
		assertEquals(alert.getString(R.string.modify_success), lastToast());
		assertEquals(0, DeviceWorld.get().device(DOOR).getJSONObject("motion").getIntValue("enable"));
		lastStarted(AlarmService.class);
		DeviceWorld.raiseAlarm(DOOR, 0, 2);
		// raiseAlarm hands a push to every client id whose account has push_open 1 for Door, so
		// AlarmService starts only if the save above stored push on.
		waitFor("the alarm through the push library", () -> lastStarted(AlarmService.class) != null);

		// A fresh screen with the same intent reads the settings back from the device and the
		// account rather than from the closed screen.
		AcAlertSettings again = open(AcAlertSettings.class, alert.getIntent());
		waitFor("the settings", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(checked(again, R.id.toggle_notify));
		assertFalse(checked(again, R.id.toggle_action_switch));
		tap(again, R.id.toggle_notify);	// push off again
		tap(again, R.id.save_btn);
		waitFor("the saved push", again::isFinishing);
		assertEquals(0, DeviceWorld.get().account("t5carol").alarmSettings.get(DOOR).push_open);
		DeviceWorld.raiseAlarm(DOOR, 0, 2);
		// With push_open 0 no push message is sent, so nothing should start AlarmService during
		// this pause.
		settle(300);
		assertNull(lastStarted(AlarmService.class));
	}

	// More, system settings: do-not-disturb, mute and PTZ speed are kept for the next visit.
	@Test
	public void systemSettingsKeepDoNotDisturbMuteAndPtzSpeed() {
		withSdcard(() -> {
			account("t5dan", "pw1234");
			AcMain main = login("t5dan", "pw1234");
			tap(main, R.id.rb_more);
			settle(200);
			tap(main, R.id.ll_system_setting);
			AcSysSetting set = opened(main, AcSysSetting.class);
			tap(set, R.id.cbwurao);
			tap(set, R.id.cbvoice);
			tap(set, R.id.layout_ptz);
			Dialog picker = ShadowDialog.getLatestDialog();
			((NumberPicker) picker.findViewById(R.id.ptz_wheel)).setValue(6);
			picker.findViewById(R.id.ptz_ok).performClick();
			assertEquals("7", text(set, R.id.tv_ptz));

			// A new instance shows the kept values only if the screen stored them.
			AcSysSetting again = open(AcSysSetting.class);
			assertTrue(checked(again, R.id.cbwurao));
			assertTrue(checked(again, R.id.cbvoice));
			assertEquals("7", text(again, R.id.tv_ptz));
		});
	}

	// Traffic of the live view, each byte once; of the last run and of this one, today and this month; reset.
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void statisticsShowTodayAndMonthAndReset() {
		account("t5carol", "pw1234");
		addDevice("t5carol", "pw1234", GARAGE);
		ActivityController<AcMain> main = mainScreen("t5carol", "pw1234", false);
		VideoCanvas w = playDevice(main)[0];
		// Two play sessions: each waits for new frames and then stops the window, and only the
		// first is restarted. The count therefore spans two runs of the same window.
		for (int play = 0; play < 2; play++) {
			long before = w.player.getDataCount();
			waitFor("frames", () -> w.player.getDataCount() > before);
			tap(main.get(), R.id.btn_play);
			waitFor("the window stopped", () -> !w.isPlayed());
			if (play == 0) {
				tap(main.get(), R.id.btn_play);
			}
		}
		main.pause().stop().destroy();
		settle(2500);	// the live view stops its windows a moment after it is left
		FgLive.childList.clear();
		long drawn = w.player.getDataCount();
		// The app total equals what the window drew, so bytes from both sessions were each counted
		// once.
		assertEquals(drawn, app.getDataCount());
		// Shown as whole kilobytes, for example 5000 bytes gives "4K".
		assertEquals(drawn / 1024 + "K", text(open(AcStatistics.class), R.id.tv_data));

		Utility.saveData(app, 2 * 1024 * 1024);	// what the last run counted
		open(AcLogin.class);
		app.setDataCount(1024 * 1024);	// what the live view counted in this run
		AcStatistics stats = open(AcStatistics.class);
		// The current run shows only its own 1 MiB, while today and this month add the saved 2 MiB
		// to reach 3M.
		assertEquals("1M", text(stats, R.id.tv_data));
		assertEquals("3M", text(stats, R.id.tv_data_today));
		assertEquals("3M", text(stats, R.id.tv_data_month));
		tap(stats, R.id.btn_clear);
		// Confirming the reset dialog clears the today and month totals, which then read "0K".
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle(100);
		AcStatistics again = open(AcStatistics.class);
		assertEquals("0K", text(again, R.id.tv_data_today));
		assertEquals("0K", text(again, R.id.tv_data_month));
	}

	// About shows the app's name and version.
	@Test
	public void aboutShowsNameAndVersion() {
		AcAbout about = open(AcAbout.class);
		// The version line is the app name, a newline, the version label and "2.4".
		assertEquals(app.getString(R.string.app_name) + "\n" + app.getString(R.string.version) + "2.4", text(about, R.id.version));
		tap(about, R.id.menu_btn);
		assertTrue(about.isFinishing());
	}

	// The recorder's video mode and free space; its SD card figures and a format;
	// then the mode set to alarm recording on the sub stream.
	@Test
	public void storageFormatThenVideoModeSet() {
		Intent info = new Intent(app, AcDeviceInfomation.class).putExtra("currentId", door(true)).putExtra("isMainNode", true);
		AcDeviceInfomation device = open(AcDeviceInfomation.class, info);
		tap(device, R.id.ll_video_setting);
		AcVideoModeSetting mode = opened(device, AcVideoModeSetting.class);
		assertEquals(mode.getString(R.string.vms_allday_mode), text(mode, R.id.tv_vms_totalmode));
		// The free space comes from the device's "sdcard" answer, so the wait ends once that reply
		// has been shown.
		waitFor("the free space", () -> text(mode, R.id.tv_can_use).endsWith(":10.00 G"));

		tap(mode, R.id.rl_sdcard_format);
		AcStorageInfo storage = opened(mode, AcStorageInfo.class);
		waitFor("the SD card figures", () -> text(storage, R.id.tv_storage_all_val).equals("30.00 G"));
		assertEquals("10.00 G", text(storage, R.id.tv_storage_can_val));
		tap(storage, R.id.btn_storageinfo_format);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		waitFor("the format", storage::isFinishing);
		assertEquals(30720, DeviceWorld.get().device(DOOR).getJSONObject("sdcard").getIntValue("dwSpaceFree"));

		tap(mode, R.id.ll_vms_mode);
		// In each choice dialog, radioButton2 picks the second entry, which is saved as 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2).performClick();
		tap(mode, R.id.ll_vms_stream_type);
		ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2).performClick();
		tap(mode, R.id.btn_vms_confirm);
		waitFor("the saved mode", mode::isFinishing);
		assertEquals(mode.getString(R.string.modify_success), lastToast());
		JSONObject saved = DeviceWorld.get().device(DOOR).getJSONObject("videoMode");
		assertEquals(1, saved.getIntValue("byRecordMode"));
		assertEquals(1, saved.getIntValue("byStreamType"));
	}

	// A device that answers the video mode with text that does not parse, then
	// refuses a format or answers it so: each progress closes, and the storage screen stays.
	@Test
	public void garbledOrRefusedDeviceAnswersCloseTheProgress() {
		PlayNode recorder = door(true);
		// A one-element array lets the anonymous client read an answer that the loop below
		// changes.
		String[] answer = {"busy"};
		app.setPlayerclient(new PlayerClient() {
			@Override
			public byte[] CallCustomFunc(String umid, String user, String password, int cmd, byte[] data) {
				return cmd == 21027 ? super.CallCustomFunc(umid, user, password, cmd, data) : answer[0].getBytes();
			}
		});
		Intent info = new Intent(app, AcDeviceInfomation.class).putExtra("currentId", recorder).putExtra("isMainNode", true);
		AcDeviceInfomation device = open(AcDeviceInfomation.class, info);
		tap(device, R.id.ll_video_setting);
		// "busy" cannot be read as a video mode, so the screen shows the failure toast and must
		// close its progress dialog.
		waitFor("the failure", () -> app.getString(R.string.vms_getInfo_fail).equals(lastToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		AcStorageInfo storage = open(AcStorageInfo.class, new Intent(app, AcStorageInfo.class).putExtra("node", recorder));
		waitFor("the SD card figures", () -> text(storage, R.id.tv_storage_all_val).equals("30.00 G"));
		// First a refusal (retval 1, where success is 0), then an answer that does not parse. In
		// both cases the screen stays open and free space stays 10.00 G, because the format never
		// reached the device.
		for (String a : new String[] {"{\"retval\":1}", "busy"}) {
			answer[0] = a;
			tap(storage, R.id.btn_storageinfo_format);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
			waitFor("the progress closed", () -> !ShadowDialog.getLatestDialog().isShowing());
			assertFalse(storage.isFinishing());
			assertEquals("10.00 G", text(storage, R.id.tv_storage_can_val));
		}
	}
}
