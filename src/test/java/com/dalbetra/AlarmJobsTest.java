package com.dalbetra;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.adapter.AlarmEventAdapter;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.fragment.FgAlarmEvent;
import com.dalbetra.ui.AcMain;
import com.dalbetra.utils.ReadRecord;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AlarmJobsTest extends AppDriver {

	private File alarmFile() {
		return new File("/data/data/" + app.getPackageName() + "/AlarmList.xml");
	}

	@After
	public void dropAlarmFile() {
		alarmFile().delete();
	}

	// Job 12: the account's alarms; mark one read, pull to refresh keeps it read (AlarmList.xml),
	// delete one, delete all.
	@Test
	public void alarmMessagesListMarkReadRefreshAndDelete() {
		account("alice", "secret1");
		addDevice("alice", "secret1", "Door", "7E2A11B0C3D4", "admin", "", 1);
		addDevice("alice", "secret1", "Yard", "5B9C22D1E4F6", "admin", "123456", 4);
		AcMain main = login("alice", "secret1");
		tap(main, R.id.rb_message);
		waitFor("the alarms", () -> app.getAlarmList() != null);
		settle(200);
		FgAlarmEvent page = (FgAlarmEvent) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		ListView list = (ListView) page.getView().findViewById(R.id.lvLive);
		AlarmEventAdapter rows = (AlarmEventAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(3, rows.getCount());	// types 2 and 5 of the two devices, newest first
		View row = rows.getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.show_name)).getText().toString().endsWith("Yard"));
		assertEquals("2024-05-03 02:40:00", ((TextView) row.findViewById(R.id.show_time)).getText().toString());

		list.performItemClick(null, 1, 0);	// row 0 under the pull header: read
		assertFalse(ReadRecord.readEventRecord(alarmFile().getPath()).get(0).isNew());
		List<MessageInfo> before = app.getAlarmList();
		pull(list);
		waitFor("the refresh", () -> app.getAlarmList() != before);
		assertFalse(app.getAlarmList().get(0).isNew());
		assertTrue(app.getAlarmList().get(1).isNew());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the delete", () -> rows.getCount() == 2);
		assertEquals(main.getString(R.string.delete_success), lastToast());

		tap(main, R.id.menu_btn1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the delete of all", () -> rows.getCount() == 0);
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.rl_no_data).getVisibility());
	}

	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** The account's device, added through the cloud call that AcAddDevice's AddNodeThread makes. */
	static void addDevice(String user, String password, String name, String id, String devUser, String devPassword, int channels) {
		final int[] code = {0, 0};
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				code[code[0] == 0 ? 0 : 1] = ((ResponseCommon) msg.obj).h.e;
			}
		};
		ClientCore.getInstance().loginServerAtUserId(null, user, password, h);
		waitFor("the cloud login", () -> code[0] != 0);
		ClientCore.getInstance().addNodeInfo(name, "0", 1, 2, 0, id, "", 0, devUser, devPassword, channels, channels, 0, 0, 0, h);
		waitFor("the device", () -> code[1] != 0);
		assertEquals(200, code[1]);
	}
}
