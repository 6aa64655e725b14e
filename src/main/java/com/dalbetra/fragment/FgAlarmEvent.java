/*
 * Shows the alarm list held by AppMain in a pull-to-refresh list, and lets the user mark an alarm
 * as read or delete one or all alarms. A pull runs SearchMsgThread, and its listener redraws
 * through setListData. A tap clears the item's new flag and rewrites the whole list to an XML
 * file. A long press opens a confirmation dialog whose positive button calls deleteAlarm, which
 * sends the request through ClientCore. The reply handler edits the shared list, then posts OK or
 * ERROR to the fragment's handler, which dismisses the progress dialog and refreshes. The view is
 * inflated once and reused.
 */
package com.dalbetra.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.adapter.AlarmEventAdapter;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.entity.Show;
import com.dalbetra.thread.SearchMsgThread;
import com.dalbetra.utils.SaveRecord;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.view.PullListView;

import java.util.List;

public class FgAlarmEvent extends Fragment implements View.OnClickListener {
    List<MessageInfo> nodeList;
    AlarmEventAdapter adapter;
    private View view;
    private Activity con;
    PullListView listview;
    RelativeLayout rlNoData;
    public AppMain appMain;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity and AppMain are captured here because every list operation below reads the
        // alarm list through appMain.
        con = getActivity();
        appMain = (AppMain) con.getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflation happens only on the first call. Later calls return the same view, so the list,
        // adapter and listeners survive the fragment being re-shown.
        if (view == null) {
            initeView(inflater, container);

        }
        // A View can have only one parent, and adding a view that is still attached throws
        // IllegalStateException. So the reused view is detached from its previous container before
        // being returned.
        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
        return view;

    }

    private void initeView(LayoutInflater inflater, ViewGroup contain) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fg_alarm_event, contain, false);
        listview = (PullListView) view.findViewById(R.id.lvLive);
        adapter = new AlarmEventAdapter(con);
        listview.setAdapter(adapter);

        rlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);

        listview.setonRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.d("setonRefreshListener", "setonRefreshListener:onRefresh");

                // Each pull starts a fresh SearchMsgThread. Its callback stops the refresh
                // indicator and re-reads AppMain's list, so new alarms appear only after the
                // search reports back.
                new SearchMsgThread(con, new FgAlertEvent.ShowMsgNumberListener() {

                    @Override
                    public void showNumber(int msgNumber, int alarmNumber) {

                        Log.i("showNumber", "msg:" + msgNumber + ",   alarm=" + alarmNumber);
                        listview.onRefreshComplete();
                        setListData();

                    }
                }).execute();

            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int location, long arg3) {
                int index = location - 1;  // 因为索引多了一个刷新部分

                Log.w("onItemLongClick", "onItemLongClick:" + location + "???????");
                // Example: long-pressing the first alarm row gives location 1, so entry 0 of
                // AppMain's list supplies the alarmId for the dialog.
                showDeleteDialog(appMain.getAlarmList().get(index).getAlarmId());

                return true;
            }


        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int location, long arg3) {
                int index = location - 1; // 因为索引多了一个刷新部分
                appMain.getAlarmList().get(index).setNew(false);
                // ALARM_FILE_PATH is a static field of SearchMsgThread, so assigning it here also
                // changes the path that class uses afterwards. The full list, including the
                // changed flag, is saved before the adapter redraws.
                SearchMsgThread.ALARM_FILE_PATH = "//data//data//" + con.getPackageName() + "//AlarmList.xml";
                SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
                adapter.setNodeList(appMain.getAlarmList());
            }
        });


    }

    public void setListData() {
        // the view may not be created yet
        if (adapter == null) {
            return;
        }
        // A non-empty list is handed to the adapter and the no-data panel is hidden. A null or
        // empty list only calls notifyDataSetChanged, so the adapter keeps whatever list it
        // already holds, and rl_no_data is shown. For example, after a delete-all clears the list,
        // its size is 0 and the else branch runs.
        if (adapter != null && appMain.getAlarmList() != null && appMain.getAlarmList().size() != 0) {
            adapter.setNodeList(appMain.getAlarmList());
            rlNoData.setVisibility(View.GONE);
        } else {
            adapter.notifyDataSetChanged();
            rlNoData.setVisibility(View.VISIBLE);
        }
    }


    /**
     * These are the what codes the delete reply handlers post to handler below.
     */
    protected static final int OK = 1;
    protected static final int ERROR = 2;

    ShowProgress progressDialog;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment.
     * handleMessage then runs on that thread, which lets it touch views after a delete.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed for every message, whatever its code. This relies on
            // deleteAlarm having created and shown progressDialog before any reply could post
            // here.
            progressDialog.dismiss();

            switch (msg.what) {
                case OK:
                    setListData();
                    Show.toast(con, R.string.delete_success);
                    break;
                case ERROR:
                    Show.toast(con,R.string.delete_failed);
                    break;


                default:
                    break;
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        // No view ids are handled, so every click falls through to default.
        switch (v.getId()) {


            default:
                break;
        }
    }

    ShowProgress sp;

    /**
     * 删除一个节点或删除所有的节点
     */
    public void showDeleteDialog(final String alarmId) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(con);
        // A null or empty alarmId selects the delete-all texts. The same id reaches deleteAlarm,
        // which applies the same emptiness test to pick the request, so the dialog text and the
        // action always match.
        if (TextUtils.isEmpty(alarmId)) {
            dialog.setTitle(R.string.delete_all);
            dialog.setMessage(getString(R.string.delete_all_tips));
        } else {
            dialog.setTitle(R.string.delete);
            dialog.setMessage(getString(R.string.delete_tips));
        }

        dialog.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteAlarm(alarmId);
            }
        });
        dialog.setNegativeButton(R.string.negative, null);
        dialog.show();
    }

    void deleteAlarm(final String alarmId) {
        // The progress dialog is created lazily and reused across deletions.
        if (progressDialog == null) {
            progressDialog = new ShowProgress(con);
        }
        progressDialog.show();
        ClientCore clientCore = ClientCore.getInstance();
        if (TextUtils.isEmpty(alarmId)) {
            clientCore.deleteAllAlarm(new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                    // Success is a non-null response whose header code e equals 200. Only then is
                    // the whole local list cleared. A missing response or header is logged with
                    // msg.what and treated as a failure.
                    if (responseCommon != null && responseCommon.h != null) {
                        if (responseCommon.h.e == 200) {
                            appMain.getAlarmList().clear();
                            handler.sendEmptyMessage(OK);
                        } else {
                            Log.e("deleteAllAlarm", "??????\u0431?????????!code=" + responseCommon.h.e);
                            handler.sendEmptyMessage(ERROR);
                        }
                    } else {
                        Log.e("deleteAllAlarm", "??????\u0431?????????! error=" + msg.what);
                        handler.sendEmptyMessage(ERROR);
                    }
                    super.handleMessage(msg);
                }

            });
        } else {
            clientCore.deleteAlarm(alarmId, new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    ResponseCommon responseCommon = (ResponseCommon) msg.obj;
                    if (responseCommon != null && responseCommon.h != null) {
                        if (responseCommon.h.e == 200) {
                            // Only the first entry whose id equals alarmId is removed, and break
                            // stops the scan. If no entry matches, the list is unchanged but OK is
                            // still posted.
                            for (int i = 0; i < appMain.getAlarmList().size(); i++) {
                                if (alarmId.equals(appMain.getAlarmList().get(i).getAlarmId())) {
                                    appMain.getAlarmList().remove(i);
                                    break;
                                }
                            }
                            handler.sendEmptyMessage(OK);
                        } else {
                            Log.e("deleteAllAlarm", "?????????????!code=" + responseCommon.h.e);
                            handler.sendEmptyMessage(ERROR);
                        }
                    } else {
                        Log.e("deleteAllAlarm", "?????????????! error=" + msg.what);
                        handler.sendEmptyMessage(ERROR);
                    }
                    super.handleMessage(msg);
                }
            });
        }
    }


}
