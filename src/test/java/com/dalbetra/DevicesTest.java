/*
 * Drives the device screens end to end under Robolectric: the device list, the add and edit
 * screens, device and channel details, the live view's channel chooser and the device menu. Each
 * test makes one account with one or more devices through AppDriver, logs in through AcLogin, then
 * taps views and follows each started intent with next and open. Results between screens are
 * handed back with receiveResult, as Android would. Several tests end the server session by
 * clearing the cloud user, to check that progress dialogs still close when a request fails.
 * FgLive.childList is static, so it is cleared after each test.
 */
package com.dalbetra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.DeviceWorld;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.fragment.FgLive;
import com.dalbetra.ui.AcAddDevice;
import com.dalbetra.ui.AcAlertSettings;
import com.dalbetra.ui.AcDevChannelList;
import com.dalbetra.ui.AcDeviceInfomation;
import com.dalbetra.ui.AcMain;
import com.dalbetra.ui.AcMenu;
import com.dalbetra.ui.AcVideoModeSetting;
import com.dalbetra.ui.AcWifiList;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.ShowProgress;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DevicesTest extends AppDriver {

	/** An account holding the world device, logged in through AcLogin. */
	private ActivityController<AcMain> loginWith(String id) {
		account("dana", "pw4321");
		addDevice("dana", "pw4321", id);
		return mainScreen("dana", "pw4321", false);
	}

	/**
	 * Reads text inside any view, such as a list row, where AppDriver's version only reads from a
	 * screen.
	 */
	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/**
	 * The settle lets the list lay out its children first; getChildAt counts visible children, not
	 * adapter positions.
	 */
	private static View row(ListView list, int i) {
		settle(100);
		return list.getChildAt(i);
	}

	/** The device list screen of the main screen, loaded. */
	private ListView deviceList(AcMain main, int count) {
		tap(main, R.id.rb_devmanger);
		settle(200);
		ListView list = (ListView) main.findViewById(R.id.lvLive);
		waitFor("the device list", () -> list.getCount() == count);
		return list;
	}

	/**
	 * The i-th device from the app's node list, as CommonData.GetAllDvr filters it.
	 */
	private static PlayNode dvr(int i) {
		return CommonData.GetAllDvr(AppMain.getInstance().getNodeList()).get(i);
	}

	@After
	public void forgetWatchedChannels() {
		FgLive.childList.clear();	// static: the next main screen would play them
	}

	// The device list shows the account's devices and channels, opens one, adds one, deletes one.
	@Test
	public void deviceListShowsOpensAddsAndDeletes() {
		ActivityController<AcMain> mc = loginWith(NVR);
		AcMain main = mc.get();
		ListView list = deviceList(main, 1);
		View nvr = row(list, 0);
		// The row shows the world name because loginWith adds the device without a name of its
		// own.
		assertEquals("Back Yard NVR", text(nvr, R.id.tv_playbackdev_id));
		nvr.findViewById(R.id.tv_playbackdev_id).performClick();
		ListView channels = (ListView) nvr.findViewById(R.id.lv_devlist);
		assertEquals(View.VISIBLE, channels.getVisibility());
		// Four channels, because addDevice passes the world's channel count to the server.
		assertEquals(4, channels.getCount());
		nvr.findViewById(R.id.iv_dev_more_info).performClick();
		// The details screen gets the whole PlayNode under "currentId".
		assertEquals(NVR, ((PlayNode) next(main, AcDeviceInfomation.class).getSerializableExtra("currentId")).getDeviceId());

		tap(main, R.id.btn_add);
		AcAddDevice add = open(AcAddDevice.class, next(main, AcAddDevice.class));
		type(add, R.id.et_device_sn_name, "Garage");
		type(add, R.id.et_device_sn_sn, GARAGE);
		type(add, R.id.et_device_sn_username, "guest");
		type(add, R.id.et_device_sn_password, "guest");
		((View) add.findViewById(R.id.et_device_sn_name).getParent()).findViewById(R.id.submit_btn).performClick();
		// The add screen finishes only after the server accepts the device.
		waitFor("the device added", add::isFinishing);
		// Pausing and resuming the main screen makes it reload the device list from the server.
		mc.pause().resume();
		waitFor("the list refreshed", () -> list.getCount() == 2);

		// Row 0 is the recorder; after its delete only the added device is left, which the last
		// assertion checks.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		confirm(main.getString(R.string.Delete_selected2));
		waitFor("the device deleted", () -> list.getCount() == 1);
		assertEquals(main.getString(R.string.delete_dev_s), lastToast());
		assertEquals("Garage", dvr(0).getName());
	}

	// A device list request the server refuses still closes the progress dialog.
	@Test
	public void refusedDeviceListClosesItsProgressDialog() {
		AcMain main = loginWith(NVR).get();
		// Clearing the server's session user makes the list request that the tap sends fail.
		DeviceWorld.get().cloudUser = null;	// the server has ended the session
		tap(main, R.id.rb_devmanger);
		settle(200);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The latest dialog must be the app's own progress dialog, so the wait below follows that
		// one.
		assertTrue(progress instanceof ShowProgress);
		waitFor("the progress dialog closed", () -> !progress.isShowing());
	}

	// A device's details open the edit screen, which renames, changes the password, then the channels.
	@Test
	public void deviceEditRenamesAndChangesChannels() {
		AcMain main = loginWith(NVR).get();
		row(deviceList(main, 1), 0).findViewById(R.id.iv_dev_more_info).performClick();
		ActivityController<AcDeviceInfomation> ic = Robolectric.buildActivity(AcDeviceInfomation.class, next(main, AcDeviceInfomation.class)).setup();
		AcDeviceInfomation info = ic.get();
		assertEquals("Back Yard NVR", text(info, R.id.tv_head_view_title));

		tap(info, R.id.parameters_setting);
		AcAddDevice edit = open(AcAddDevice.class, next(info, AcAddDevice.class));
		assertEquals("Back Yard NVR", text(edit, R.id.et_device_sn_name));
		type(edit, R.id.et_device_sn_name, "Yard");
		type(edit, R.id.et_device_sn_password, "654321");
		((View) edit.findViewById(R.id.et_device_sn_name).getParent()).findViewById(R.id.submit_btn).performClick();
		// A successful edit returns to the main screen; next waits until it is started.
		next(edit, AcMain.class);
		assertEquals(main.getString(R.string.modify_dev_s), lastToast());
		assertEquals("Yard", dvr(0).getName());

		// The details screen comes back to the front before the second edit, as it would after
		// returning.
		ic.pause().resume();
		tap(info, R.id.parameters_setting);
		edit = open(AcAddDevice.class, next(info, AcAddDevice.class));
		View page = (View) edit.findViewById(R.id.et_device_sn_name).getParent();
		// Choosing 8 channels makes connecParams hold 8 comma-separated entries, one per channel.
		page.findViewById(R.id.iv_channel8).performClick();
		page.findViewById(R.id.submit_btn).performClick();
		next(edit, AcMain.class);
		assertEquals("Yard", dvr(0).getName());
		assertEquals(8, dvr(0).connecParams.split(",").length);
	}

	// Details of a channel open its alarm settings; a device's open its video mode and delete it.
	@Test
	public void deviceDetailsOpenAlarmSettingsVideoModeAndDelete() {
		AcMain main = loginWith(NVR).get();
		View nvr = row(deviceList(main, 1), 0);
		nvr.findViewById(R.id.tv_playbackdev_id).performClick();
		// Channel row 1 is the second channel: the title numbers it 2, while the alarm settings
		// get the 0-based id ending in "-1".
		row((ListView) nvr.findViewById(R.id.lv_devlist), 1).findViewById(R.id.iv_dev_more_info).performClick();
		AcDeviceInfomation channel = open(AcDeviceInfomation.class, next(main, AcDeviceInfomation.class));
		assertEquals("Back Yard NVR  2", text(channel, R.id.tv_head_view_title));
		tap(channel, R.id.alarm_settings);
		Intent alarm = next(channel, AcAlertSettings.class);
		assertEquals(NVR + "-1", alarm.getStringExtra("currentId"));
		assertEquals(NVR, alarm.getStringExtra("sDevId"));

		nvr.findViewById(R.id.iv_dev_more_info).performClick();
		AcDeviceInfomation device = open(AcDeviceInfomation.class, next(main, AcDeviceInfomation.class));
		tap(device, R.id.ll_video_setting);
		Intent mode = next(device, AcVideoModeSetting.class);
		assertTrue(mode.hasExtra("data"));
		Parcel parcel = Parcel.obtain();
		// Writing the intent to a Parcel fails if any extra, such as the schedule, cannot be
		// parceled.
		mode.writeToParcel(parcel, 0);	// as Android does to start the screen; the schedule goes along
		parcel.recycle();
		tap(device, R.id.device_delete);
		confirm(main.getString(R.string.dev_manger_del_text));
		// The details screen finishes once the delete succeeds.
		waitFor("the device deleted", device::isFinishing);
		assertEquals(main.getString(R.string.delete_success), lastToast());
		assertEquals(0, CommonData.GetAllDvr(app.getNodeList()).size());
	}

	// A delete whose list reload then fails (the session ended) still closes its progress.
	@Test
	public void deleteWithAFailedListReloadClosesItsProgress() {
		AcMain main = loginWith(NVR).get();
		row(deviceList(main, 1), 0).findViewById(R.id.iv_dev_more_info).performClick();
		AcDeviceInfomation device = open(AcDeviceInfomation.class, next(main, AcDeviceInfomation.class));
		tap(device, R.id.device_delete);
		confirm(main.getString(R.string.dev_manger_del_text));
		// The session ends after the question is answered, so the delete itself succeeds but the
		// reload of the list that follows it fails.
		DeviceWorld.get().cloudUser = null;
		waitFor("the delete", () -> main.getString(R.string.delete_success).equals(lastToast()));
		settle(200);
		// Whatever dialog came last, the progress dialog included, must be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// The live view's channel list picks channels, and the live view takes them.
	@Test
	public void channelListChoosesChannelsToWatch() {
		AcMain main = loginWith(NVR).get();
		tap(main, R.id.fragment_live_dev_btn);
		Intent pick = next(main, AcDevChannelList.class);
		ActivityController<AcDevChannelList> cc = Robolectric.buildActivity(AcDevChannelList.class, pick).setup();
		AcDevChannelList chooser = cc.get();
		View nvr = row((ListView) chooser.findViewById(R.id.lvLive), 0);
		nvr.findViewById(R.id.tv_playbackdev_id).performClick();
		ListView channels = (ListView) nvr.findViewById(R.id.lv_devlist);
		row(channels, 0).findViewById(R.id.iv_dev_select).performClick();
		// Channels 0 and 2 are ticked, so the button reads "(2)" and the result holds them in that
		// order.
		row(channels, 2).findViewById(R.id.iv_dev_select).performClick();
		Button play = (Button) chooser.findViewById(R.id.btn_have_select_channels);
		waitFor("the count of chosen channels", () -> play.getText().toString().endsWith("(2)"));
		play.performClick();
		cc.pause();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		// The chooser's result is handed to the main screen here, as Android would when it closes.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		List<String> watched = new ArrayList<String>();
		for (PlayNode n : FgLive.childList) {
			watched.add(n.getDeviceId());
		}
		// Each chosen channel is the device id, a dash and the 0-based channel number.
		assertEquals("[" + NVR + "-0, " + NVR + "-2]", watched.toString());
	}

	// With the phone sideways, channels stay chosen while the list scrolls them away and back.
	@Test
	public void chosenChannelsStayChosenWhileTheListScrolls() {
		account("dana", "pw4321");
		// The chooser lists these devices in this order, so rows 0, 1 and 2 are the door, the
		// garage and the recorder.
		for (String id : new String[] {DOOR, GARAGE, NVR}) {
			addDevice("dana", "pw4321", id);
		}
		AcMain main = mainScreen("dana", "pw4321", false).get();
		// The front door's channel is watched.
		tap(main, R.id.fragment_live_dev_btn);
		Intent pick = next(main, AcDevChannelList.class);
		ActivityController<AcDevChannelList> cc = Robolectric.buildActivity(AcDevChannelList.class, pick).setup();
		View door = row((ListView) cc.get().findViewById(R.id.lvLive), 0);
		door.findViewById(R.id.tv_playbackdev_id).performClick();
		row((ListView) door.findViewById(R.id.lv_devlist), 0).findViewById(R.id.iv_dev_select).performClick();
		cc.get().findViewById(R.id.btn_have_select_channels).performClick();
		cc.pause();
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(cc.get()).getResultIntent());
		assertEquals(1, FgLive.childList.size());

		// Sideways, the list again: the door's channel comes chosen; the garage's is ticked, the recorder opened.
		RuntimeEnvironment.setQualifiers("+land");
		tap(main, R.id.fragment_live_dev_btn);
		cc = Robolectric.buildActivity(AcDevChannelList.class, next(main, AcDevChannelList.class)).setup();
		ListView dvrs = (ListView) cc.get().findViewById(R.id.lvLive);
		Button play = (Button) cc.get().findViewById(R.id.btn_have_select_channels);
		// The channel watched before comes back chosen in a new chooser, so the count starts at 1.
		waitFor("the watched channel chosen", () -> play.getText().toString().endsWith("(1)"));
		View garage = row(dvrs, 1);
		garage.findViewById(R.id.tv_playbackdev_id).performClick();
		row((ListView) garage.findViewById(R.id.lv_devlist), 0).findViewById(R.id.iv_dev_select).performClick();
		// Opening the recorder adds its channel rows, which lets the list scroll.
		row(dvrs, 2).findViewById(R.id.tv_playbackdev_id).performClick();
		waitFor("two chosen", () -> play.getText().toString().endsWith("(2)"));
		settle(100);
		// Scrolling by row 2's top makes it the first visible row; scrolling back by the same
		// amount brings row 0 back.
		int down = row(dvrs, 2).getTop();
		dvrs.scrollListBy(down);
		settle(100);
		assertEquals(2, dvrs.getFirstVisiblePosition());
		dvrs.scrollListBy(-down);
		settle(200);
		assertEquals(0, dvrs.getFirstVisiblePosition());
		// The static selection still holds both ticked channels, in the order they were ticked,
		// after their rows left the screen and came back.
		assertEquals("[" + DOOR + "-0, " + GARAGE + "-0]", AcDevChannelList.selectDevIdList.toString());
		cc.pause();
	}

	// The device menu opens the alarm settings and the Wi-Fi list for its node.
	@Test
	public void deviceMenuOpensAlarmSettingsAndWifiList() {
		loginWith(GARAGE);
		// AcMenu takes the device's node id as an int extra, parsed from the node's string field.
		int nodeId = Integer.parseInt(dvr(0).node.dwNodeId);
		AcMenu menu = open(AcMenu.class, new Intent(app, AcMenu.class).putExtra("currentId", nodeId));
		ListView items = (ListView) menu.findViewById(R.id.lvLive);
		assertEquals(2, items.getCount());
		items.performItemClick(row(items, 0), 0, 0);
		AcAlertSettings alert = opened(menu, AcAlertSettings.class);
		// The alarm settings screen shows a progress dialog while it loads; its closing means the
		// device's settings have arrived.
		waitFor("the device's alarm settings", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Garage", text(alert, R.id.tv_name));
		assertFalse(checked(alert, R.id.toggle_notify));
		assertTrue(checked(alert, R.id.toggle_action_switch));
		// Switching the action off and saving sets the world device's motion enable to 0.
		tap(alert, R.id.toggle_action_switch);
		tap(alert, R.id.save_btn);
		waitFor("the saved settings", alert::isFinishing);
		assertEquals(alert.getString(R.string.modify_success), lastToast());
		assertEquals(0, DeviceWorld.get().device(GARAGE).getJSONObject("motion").getIntValue("enable"));
		// The menu's second item opens the Wi-Fi list for the same device.
		items.performItemClick(row(items, 1), 1, 0);
		AcWifiList wifi = open(AcWifiList.class, next(menu, AcWifiList.class));
		assertEquals("Garage", text(wifi, R.id.tv_wifi_title));
	}
}
