/*
 * Drives remote playback: the search screen's time wheels and recorder and channel lists produce a
 * result, which is handed back to the main screen by hand. The playing core is then read out of
 * the playback fragment's private map, and checks on pause, seek, snapshot and recording are made
 * against its current time and state. turn and startOn2May2024 set the picker's wheels by index
 * and fire the change listener themselves. at turns a time on the chosen day into epoch seconds
 * for comparison with the core. statusThreads counts the fragment's status threads by class name,
 * to show that searching again replaces the thread and that leaving the screen ends it.
 */
package com.dalbetra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.Player.Core.PlayerCore;
import com.dalbetra.entity.Config;
import com.dalbetra.ui.AcMain;
import com.dalbetra.ui.AcSearchPlayback;
import com.dalbetra.utils.SeekTimeBar;
import com.dalbetra.view.TimePickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest extends AppDriver {

	@Test
	public void searchPlayPauseSeekSnapAndRecordARecording() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account("omar", "secret1");
		addDevice("omar", "secret1", NVR);
		ActivityController<AcMain> main = mainScreen("omar", "secret1", false);
		AcMain screen = main.get();
		tap(screen, R.id.rb_playback);
		settle(100);

		// The first window's add button opens the search; pick 2 May 2024, all day, and channel 1.
		tap(screen, R.id.iv_firstview_playback_add);
		// The add button starts the search for a result. Its intent is built into a real activity
		// so the result can be delivered back by hand.
		Intent ask = shadowOf(screen).getNextStartedActivityForResult().intent;
		ActivityController<AcSearchPlayback> searchScreen = Robolectric.buildActivity(AcSearchPlayback.class, ask).setup();
		AcSearchPlayback search = searchScreen.get();
		TimePickerView picker = startOn2May2024(search);
		tap(search, R.id.tv_search_end_time);
		turn(picker, R.id.wheel_hour, 23);
		turn(picker, R.id.wheel_minute, 59);
		settle(100);
		ListView recorders = search.findViewById(R.id.lvLive);
		// A tap on the recorder's id expands its channel list, and a tap on the first channel
		// finishes the search.
		recorders.getChildAt(0).findViewById(R.id.tv_playbackdev_id).performClick();
		settle(100);
		ListView channels = recorders.getChildAt(0).findViewById(R.id.lv_devlist);
		channels.getChildAt(0).performClick();
		waitFor("the search result", () -> search.isFinishing());
		Intent found = shadowOf(search).getResultIntent();
		// The search screen is torn down before its result reaches the main screen, in the order
		// the system would use.
		searchScreen.pause().stop().destroy();
		shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, found);

		// It plays from 09:00, the start of the channel's recording.
		Map<Integer, PlayerCore> cores = ReflectionHelpers.getField(screen.fragments.get(1), "playerCores");
		PlayerCore core = cores.get(0);
		ImageView view = screen.findViewById(R.id.iv_firstview_playview);
		waitFor("a frame", () -> view.getDrawable() instanceof BitmapDrawable);
		// The position must be within 2 seconds of 09:00 on the searched day, in the units at
		// returns.
		assertEquals(at(9, 0), core.GetCurrentTime_Int(), 2);

		tap(screen, R.id.btn_pb_pause);
		// After 600 ms the paused time has not moved; after the second tap it grows again.
		int paused = core.GetCurrentTime_Int();
		settle(600);
		assertEquals(paused, core.GetCurrentTime_Int());
		tap(screen, R.id.btn_pb_pause);
		waitFor("playing on", () -> core.GetCurrentTime_Int() > paused);

		// A touch on the time bar at 09:10 plays from there.
		SeekTimeBar bar = screen.findViewById(R.id.seektimebar);
		// The bar covers 24 hours across its width, so 09:10, which is 550 of 1440 minutes, lies
		// at 550/1440 of the width.
		float x = bar.getWidth() * (9 * 60 + 10) / (24f * 60);
		touch(bar, MotionEvent.ACTION_DOWN, x, 10);
		touch(bar, MotionEvent.ACTION_UP, x, 10);
		// The core has to be within a minute of 09:10 and in state 2.
		waitFor("playing from 09:10", () -> Math.abs(core.GetCurrentTime_Int() - at(9, 10)) < 60 && core.GetPlayerState() == 2);

		// Snapshots and clips are counted under the parent folder of Config.UserImageDir.
		String userDir = new File(Config.UserImageDir).getParent();
		tap(screen, R.id.btn_pb_snop);
		waitFor("the snapshot", () -> files(userDir, ".jpg").size() == 1);
		tap(screen, R.id.btn_pb_cut);
		waitFor("recorded frames", () -> clipBytes(userDir) > 1000);
		tap(screen, R.id.btn_pb_cut);
		assertEquals(1, files(userDir, ".mp4").size());
		tap(screen, R.id.btn_pb_pause);

		// The same search again for the first window: its status thread is replaced, and leaving ends it.
		tap(screen, R.id.iv_firstview_playback_add);
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, found);
		waitFor("one status thread", () -> statusThreads() == 1);
		settle(600);
		assertEquals(1, statusThreads());
		main.pause().stop().destroy();
		waitFor("no status thread", () -> statusThreads() == 0);
	}

	/** The playback screen's status threads that are running. */
	private static long statusThreads() {
		// The thread class is nested inside FgPlayback, so it is matched by the end of its class
		// name.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("FgPlayback$StateThread")).count();
	}

	// A channel chosen for the several-channel search while a single search fails; the
	// closed search screen keeps no receiver.
	@Test
	public void channelsSearchWithAFailedSingleSearchAndNoReceiverLeft() {
		account("omar", "secret1");
		addDevice("omar", "secret1", NVR);
		login("omar", "secret1");
		// This search screen is built with no intent, unlike the one the main screen starts.
		ActivityController<AcSearchPlayback> searchScreen = Robolectric.buildActivity(AcSearchPlayback.class).setup();
		AcSearchPlayback search = searchScreen.get();
		startOn2May2024(search);
		settle(100);
		ListView recorders = search.findViewById(R.id.lvLive);
		recorders.getChildAt(0).findViewById(R.id.tv_playbackdev_id).performClick();
		settle(100);
		((ListView) recorders.getChildAt(0).findViewById(R.id.lv_devlist)).getChildAt(0).performClick();
		// A channel is chosen for the several-channel search, and then a search broadcast for the
		// device "nowhere" arrives; the result still holds one entry in listsize.
		tap(search, R.id.btn_have_select_channels);
		app.sendBroadcast(new Intent("SearchPlayBackFile").putExtra("DevId", "nowhere"));
		waitFor("the search result", search::isFinishing);
		settle(200);
		assertEquals(1, shadowOf(search).getResultIntent().getIntExtra("listsize", 0));
		searchScreen.pause().stop().destroy();
		// After destroy, no receiver is left registered for the search action.
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("SearchPlayBackFile")).isEmpty());
	}

	/** Sets the search's start to 2 May 2024, 00:00, and returns the time picker. */
	private static TimePickerView startOn2May2024(AcSearchPlayback search) {
		tap(search, R.id.tv_search_start_time);
		TimePickerView picker = search.findViewById(R.id.timepicker);
		// Wheels are set by index: year 2024 is index 54 on a wheel that starts at 1970, May is
		// index 4, and day 2 is index 1.
		turn(picker, R.id.wheel_year, 2024 - 1970);
		turn(picker, R.id.wheel_month, 4);
		turn(picker, R.id.wheel_day, 1);
		turn(picker, R.id.wheel_hour, 0);
		turn(picker, R.id.wheel_minute, 0);
		return picker;
	}

	private static void turn(TimePickerView picker, int wheelId, int index) {
		NumberPicker wheel = picker.findViewById(wheelId);
		int old = wheel.getValue();
		wheel.setValue(index);
		// NumberPicker.setValue does not notify its listener, so the listener is called by hand
		// with the old and new index.
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, index);
	}

	private static int at(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// clear zeroes seconds and milliseconds, so the result is whole minutes in the default
		// time zone, divided into epoch seconds that fit an int.
		c.clear();
		c.set(2024, Calendar.MAY, 2, hour, minute);
		return (int) (c.getTimeInMillis() / 1000);
	}
}
