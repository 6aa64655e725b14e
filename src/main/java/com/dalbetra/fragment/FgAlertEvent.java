/*
 * Hosts the alarm screen. It inflates a title bar with badge counters and check boxes, and places
 * a new FgAlarmEvent in R.id.fragment_content. On first view creation it runs SearchMsgThread for
 * counts; the callback then wires the check boxes, updates the badges and asks the embedded
 * FgAlarmEvent to redraw. Any SlidingMenu must be passed to setSm before the view is built,
 * because initeView decides then whether the menu button is wired or hidden. This class also
 * declares ShowMsgNumberListener, the callback both fragments give SearchMsgThread.
 */
package com.dalbetra.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.thread.SearchMsgThread;

public class FgAlertEvent extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    AppMain appMain;
    private SlidingMenu sm;
    private View view;
    private FragmentActivity con;
    CheckBox ckMsg, ckAlarm;
    TextView titleName, tvAlarm, tvMsg;
    boolean isModify;
    PlayNode modifyNode;

    private ProgressDialog progressDialog;

    public static final int SAVE_OK = 2;
    public static final int SAVE_ERROE = 3;

    public SlidingMenu getSm() {
        return sm;
    }

    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    /**
     * This records the last fragment passed to fragmentTransaction. onCheckedChanged and onClick
     * compare it with alarmEvent to decide what to do.
     */
    private Fragment currentFragment;
    FgAlarmEvent alarmEvent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        con = getActivity();
        appMain = (AppMain) con.getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            initeView(inflater, container);
            // The count search runs only when the view is first built. Later onCreateView calls
            // reuse the view and its last counts.
            new SearchMsgThread(con, new ShowMsgNumberListener() {

                @Override
                public void showNumber(int msgNumber, int alarmNumber) {

                    Log.i("showNumber", "msg:" + msgNumber + ",   alarm=" + alarmNumber);
                    // The check-box listeners are attached only once counts arrive, so toggling a
                    // box earlier does not reach onCheckedChanged.
                    ckAlarm.setOnCheckedChangeListener(FgAlertEvent.this);
                    ckMsg.setOnCheckedChangeListener(FgAlertEvent.this);

                    // A count of 0 hides its badge. Any other count is shown as text; for example,
                    // alarmNumber 3 displays "3".
                    if (msgNumber == 0) {
                        tvMsg.setVisibility(View.GONE);
                    } else {
                        tvMsg.setVisibility(View.VISIBLE);
                        tvMsg.setText(String.valueOf(msgNumber));
                    }

                    if (alarmNumber == 0) {
                        tvAlarm.setVisibility(View.GONE);
                    } else {
                        tvAlarm.setVisibility(View.VISIBLE);
                        tvAlarm.setText(String.valueOf(alarmNumber));
                    }
                    // alarmEvent is already set because initeView ran before the thread started.
                    // If the child view is not yet built, setListData simply returns.
                    alarmEvent.setListData();


                }
            }).execute();


        }
        // The reused view is detached from any previous parent before being returned, since a view
        // may have only one parent.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        return view;

    }

    private void initeView(LayoutInflater inflater, ViewGroup contain) {
        view = inflater.inflate(R.layout.ac_alert_event, contain, false);
        view.findViewById(R.id.menu_btn1).setOnClickListener(this);
        // Without a SlidingMenu, the menu button is hidden rather than left without a click
        // listener.
        if (sm != null) {
            view.findViewById(R.id.menu_btn).setOnClickListener(this);
        } else {
            view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
        }


        titleName = (TextView) view.findViewById(R.id.title_name);

        tvAlarm = (TextView) view.findViewById(R.id.tv_alarm);
        tvMsg = (TextView) view.findViewById(R.id.tv_system);

        ckAlarm = (CheckBox) view.findViewById(R.id.rb_alarm);
        ckMsg = (CheckBox) view.findViewById(R.id.rb_system);

        // A new FgAlarmEvent is created only here, so while this fragment's view is reused, the
        // same child instance stays in use.
        alarmEvent = new FgAlarmEvent();
        fragmentTransaction(alarmEvent);
    }

    /**
     * replace removes whatever fragment occupies the container. commit only schedules the change,
     * so the child's view may not exist yet when callbacks arrive. currentFragment is updated
     * immediately, before the transaction runs.
     */
    public void fragmentTransaction(Fragment fragment) {
        currentFragment = fragment;
        FragmentManager fragmentManager = con.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_content, fragment);
        transaction.commit();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the alarm box is handled, and only when it becomes checked. If the alarm list is
        // already current, the box is simply kept checked. Otherwise the badge is cleared, the
        // delete button is shown, the alarm list is swapped in and the other box is unchecked.
        if (buttonView.getId() == R.id.rb_alarm) {
            if (isChecked) {
                titleName.setText(getString(R.string.event_alarm));
                if (currentFragment.equals(alarmEvent)) {
                    ckAlarm.setChecked(true);
                } else {
                    tvAlarm.setVisibility(View.GONE);
                    view.findViewById(R.id.menu_btn1).setVisibility(View.VISIBLE);
                    tvAlarm.setText(String.valueOf(0));
                    fragmentTransaction(alarmEvent);
                    ckMsg.setChecked(false);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.menu_btn:
                if (sm != null) {
                    sm.showMenu();
                }
                break;
            case R.id.menu_btn1:
                // Delete acts only while the alarm list is current. Passing "" makes
                // showDeleteDialog choose delete-all.
                if (currentFragment.equals(alarmEvent)) {
                    alarmEvent.showDeleteDialog("");
                }
                break;

            default:
                break;
        }

    }

    /**
     * SearchMsgThread reports the message count and the alarm count through this callback once its
     * search finishes.
     */
    public interface ShowMsgNumberListener {
        void showNumber(int msgNumber, int alarmNumber);
    }
}
