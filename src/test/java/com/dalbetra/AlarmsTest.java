/*
 * Drives the app's alarm features end to end under Robolectric, using AppDriver's helpers to make
 * accounts, attach devices, log in and pump the main looper until answers arrive. The message-list
 * test reads the adapter's rows, marks one read, checks through ReadRecord that the flag reached
 * AlarmList.xml, refreshes with a synthetic pull gesture and deletes rows. The push tests share
 * the push controller and the players list: pushServiceRunning must run first so PushService is
 * running and every MediaPlayer is recorded. doorPush then switches the device's push, and
 * closeApp stops the service so later alarms go through AlarmService. cleanUp removes the alarm
 * file and any running service after each test.
 */
package com.dalbetra;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.DeviceWorld;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.adapter.AlarmEventAdapter;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.entity.Show;
import com.dalbetra.fragment.FgAlarmEvent;
import com.dalbetra.service.AlarmService;
import com.dalbetra.service.PushService;
import com.dalbetra.thread.CancelAlarmPushThread;
import com.dalbetra.thread.SetAlarmPushThread;
import com.dalbetra.ui.AcLogo;
import com.dalbetra.ui.AcMain;
import com.dalbetra.ui.AcSysSetting;
import com.dalbetra.utils.ReadRecord;
import com.dalbetra.utils.SaveRecord;
import com.igexin.sdk.PushManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmsTest extends AppDriver {

	/**
	 * Controller of the running PushService, set by pushServiceRunning and null when none runs;
	 * every place that destroys it also sets it to null, so cleanUp never destroys it a second
	 * time.
	 */
	private ServiceController<PushService> push;
	/**
	 * Each MediaPlayer created once pushServiceRunning installs its create listener, in creation
	 * order, so tests can ask whether the alarm sound is playing.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	/**
	 * The alarm file that ReadRecord and SaveRecord use, inside the folder AppDriver empties
	 * before each test.
	 */
	private File alarmFile() {
		return new File("/data/data/" + app.getPackageName() + "/AlarmList.xml");
	}

	@After
	public void cleanUp() {
		alarmFile().delete();
		if (push != null) {
			push.destroy();
		}
	}

	// The account's alarms; mark one read, pull to refresh keeps it read (AlarmList.xml),
	// delete one, delete all.
	@Test
	public void alarmMessagesListMarkReadRefreshAndDelete() {
		account("alice", "secret1");
		addDevice("alice", "secret1", DOOR, "Door");
		addDevice("alice", "secret1", NVR, "Yard");
		AcMain main = login("alice", "secret1");
		tap(main, R.id.rb_message);
		// The alarm list becomes non-null once the message page has loaded it; the short settle
		// lets the adapter take the rows.
		waitFor("the alarms", () -> app.getAlarmList() != null);
		settle(200);
		FgAlarmEvent page = (FgAlarmEvent) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		ListView list = (ListView) page.getView().findViewById(R.id.lvLive);
		// The list wraps its adapter in a HeaderViewListAdapter because of the pull header, so the
		// wrapped adapter is unwrapped to count alarm rows only.
		AlarmEventAdapter rows = (AlarmEventAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(3, rows.getCount());	// types 2 and 5 of the two devices, newest first
		// A null convertView makes the adapter build row 0 afresh, so its texts show what the
		// adapter binds for that row.
		View row = rows.getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.show_name)).getText().toString().endsWith("Yard"));
		assertEquals("2024-05-03 02:40:00", ((TextView) row.findViewById(R.id.show_time)).getText().toString());

		list.performItemClick(null, 1, 0);	// row 0 under the pull header: read
		// The read flag is written to the file during the click itself, so the first saved record
		// is already not new without any waiting.
		assertFalse(ReadRecord.readEventRecord(alarmFile().getPath()).get(0).isNew());
		// Kept by reference: the refresh below is detected by the app swapping in a new list
		// object, not by its contents changing.
		List<MessageInfo> before = app.getAlarmList();
		pull(list);
		waitFor("the refresh", () -> app.getAlarmList() != before);
		// Row 0 stays read after the refresh, because the new list takes the flag from the saved
		// file, while row 1 was never opened and stays new.
		assertFalse(app.getAlarmList().get(0).isNew());
		assertTrue(app.getAlarmList().get(1).isNew());

		// List position 2 counts the pull header as position 0, so this targets the second alarm
		// row and opens the delete question.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// rows is the same adapter object the page keeps, so its count falls from 3 to 2 once the
		// delete is done.
		waitFor("the delete", () -> rows.getCount() == 2);
		assertEquals(main.getString(R.string.delete_success), lastToast());

		// This menu button asks to delete every alarm; the positive answer empties the list and
		// shows the no-data view.
		tap(main, R.id.menu_btn1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the delete of all", () -> rows.getCount() == 0);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rl_no_data).getVisibility());
	}

	// What SaveRecord keeps, ReadRecord gives back.
	@Test
	public void savedAlarmsReadBackTheSame() {
		ArrayList<MessageInfo> saved = new ArrayList<>();
		// The name holds the characters XML must escape, so the round trip shows they come back
		// unchanged.
		saved.add(new MessageInfo(DOOR, "1001", "Door <1> & \"2\"", "Motion detected", "2024-05-01 12:30:05", 3, 2, false));
		// A null name and a true isNew check that the other values for these fields also survive.
		saved.add(new MessageInfo(NVR, "2002", null, "Sensor", "2024-05-03 02:40:00", 1, 5, true));
		assertTrue(SaveRecord.saveEventXml(alarmFile().getPath(), saved));
		// All eight values given to the constructor, in order; comparing lists of them field by
		// field means the test does not depend on how MessageInfo defines equality.
		Function<MessageInfo, List<Object>> fields = m -> Arrays.asList(m.getId(), m.getAlarmId(), m.getName(), m.getMessage(), m.getTime(), m.getChannel(), m.getType(), m.isNew());
		assertEquals(saved.stream().map(fields).collect(Collectors.toList()),
				ReadRecord.readEventRecord(alarmFile().getPath()).stream().map(fields).collect(Collectors.toList()));
	}

	// Rule: Show's message for a code the app knows and for one it does not.
	@Test
	public void showNamesKnownAndUnknownCodes() {
		// 406 has its own string, the user or password error; 555 has none, so Show falls back to
		// the generic message with the code formatted into it.
		Show.toast(app, 406);
		assertEquals(app.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR), lastToast());
		Show.toast(app, 555);
		assertEquals(app.getString(R.string.show_error_code, 555), lastToast());
	}

	/** Logs in to an account with the Door camera after the splash's push set-up; runs PushService. */
	private void pushServiceRunning(String user) {
		// Set before the app starts, so the player the alarm sound creates is caught.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
		// Registers the raw alarm sound as a 1000 ms clip with no preparation delay, so the shadow
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm), new ShadowMediaPlayer.MediaInfo(1000, 0));
		account(user, "pw1234");
		addDevice(user, "pw1234", DOOR, "Door");
		// The splash runs first so its push set-up is in place before logging in.
		open(AcLogo.class);
		login(user, "pw1234");
		// started waits for the intent the app started PushService with; the service is then
		// created and given start id 1.
		push = Robolectric.buildService(PushService.class, started(PushService.class)).create().startCommand(0, 1);
		waitFor("the push client", () -> app.getPlayerclient().IsLogin());
	}

	/** Turns the Door's alarm push to this phone on or off as AcAlertSettings does. */
	private void doorPush(boolean on) {
		boolean[] done = {false};
		// The reply's what of 0 counts as success; any other value leaves done false, and waitFor
		// then fails by timing out.
		Handler answer = new Handler(Looper.getMainLooper(), m -> done[0] = m.what == 0);
		// The push library's client id names this phone to the device's push setting.
		String clientId = PushManager.getInstance().getClientid(app);
		if (on) {
			new SetAlarmPushThread(app, DOOR, clientId, answer).start();
		} else {
			new CancelAlarmPushThread(app, DOOR, clientId, answer).start();
		}
		waitFor("the push setting", () -> done[0]);
	}

	/** The app's process ends: PushService stops and its client is logged out. */
	private void closeApp() {
		if (push != null) {
			push.destroy();
		}
		push = null;
		// After the service is gone, the client is released and every notice is cancelled, so
		// later counts start from zero, as after the process ends.
		app.getPlayerclient().RealseClient();
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// A device alarm with push on becomes one notification with vibration and sound:
	// through PushService while the app is logged in, else through the push library's
	// AlarmMsgIntentService and AlarmService; with push off none comes through the push library. A
	// list push refreshes the devices; a password reset elsewhere asks the user to log in again and
	// PushService stops itself.
	@Test
	public void backgroundAlarmsListPushesAndPasswordChange() {
		pushServiceRunning("t5bob");
		doorPush(true);
		// Channel 0, alarm type 2, the same arguments every alarm in these tests uses.
		DeviceWorld.raiseAlarm(DOOR, 0, 2);
		waitFor("the notification", () -> notifications().size() == 1);
		assertEquals("Door:Motion detected", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(players.get(0).isPlaying());
		settle(300);
		// The settle gives any start time to happen; with PushService delivering, AlarmService
		// must not have been started.
		assertNull(lastStarted(AlarmService.class));

		// Adding a node through the cloud client from outside the app makes the server push a list
		// change, and the app reloads its node list.
		ClientCore.getInstance().addNodeInfo("Yard", "0", 1, 2, 0, NVR, "", 0, "admin", "123456", 4, 4, 0, 0, 0, null);
		waitFor("the refreshed list", () -> app.getNodeList().stream().anyMatch(n -> "Yard".equals(n.getName())));

		ClientCore.getInstance().resetUserPassword("t5bob", 1, null);
		// The wait ends only when exactly one notice is showing and its text is the log-in-again
		// message.
		waitFor("the log-in notice", () -> notifications().size() == 1 && app.getString(R.string.re_login_error).equals(
				notifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
		assertTrue(shadowOf(push.get()).isStoppedBySelf());
		push.destroy();	// as Android ends a service that stopped itself; the notice stays
		push = null;
		// The log-in notice outlives the stopped service.
		assertEquals(1, notifications().size());

		closeApp();
		DeviceWorld.raiseAlarm(DOOR, 0, 2);
		// With PushService gone, the alarm comes through AlarmService; the test runs the start the
		// app asked for, with start id 2.
		Robolectric.buildService(AlarmService.class, started(AlarmService.class)).create().startCommand(0, 2);
		assertEquals(1, notifications().size());
		assertEquals("Door", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

		// Once push is off, the same alarm must not start AlarmService at all.
		doorPush(false);
		DeviceWorld.raiseAlarm(DOOR, 0, 2);
		settle(300);
		assertNull(lastStarted(AlarmService.class));
	}

	// Mute (AcSysSetting) leaves out the sound, do-not-disturb the whole notice,
	// on both ways an alarm comes.
	@Test
	public void muteAndDoNotDisturbSilenceAlarms() {
		// AcSysSetting keeps mute and do-not-disturb in its /sdcard settings file, so this test
		// needs that folder.
		withSdcard(() -> {
			pushServiceRunning("t5eve");
			doorPush(true);
			AcSysSetting set = open(AcSysSetting.class);
			tap(set, R.id.cbvoice);
			DeviceWorld.raiseAlarm(DOOR, 0, 2);
			waitFor("the notification", () -> notifications().size() == 1);
			// The notice still comes while muted; only the sound is missing, so no recorded player
			// plays.
			assertFalse(players.stream().anyMatch(MediaPlayer::isPlaying));
			// Do-not-disturb on; the earlier notice is cleared so that any new one would be
			// counted.
			tap(set, R.id.cbwurao);
			((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
			DeviceWorld.raiseAlarm(DOOR, 0, 2);
			settle(2500);	// PushService looks for pushes once a second
			assertEquals(0, notifications().size());

			closeApp();
			DeviceWorld.raiseAlarm(DOOR, 0, 2);
			Robolectric.buildService(AlarmService.class, started(AlarmService.class)).create().startCommand(0, 2);
			// Do-not-disturb also holds back the notice that comes through AlarmService.
			assertEquals(0, notifications().size());
			// Do-not-disturb off again while mute stays on, so the next alarm brings a notice with
			// no sound.
			tap(set, R.id.cbwurao);
			DeviceWorld.raiseAlarm(DOOR, 0, 2);
			Robolectric.buildService(AlarmService.class, started(AlarmService.class)).create().startCommand(0, 3);
			assertEquals("Door", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
			assertFalse(players.stream().anyMatch(MediaPlayer::isPlaying));
		});
	}

	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at the top, a move 1000 px down after 100 ms, then up there: a drag long enough for
		// the list's pull header to start a refresh.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 1000, 0));
	}
}
