/*
 * Shows the account's device list in a ListView and reloads it from the server each time the
 * fragment resumes. onResume calls reGetDevList, which asks ClientCore for the node list; the
 * reply reaches getDevList through GetDevListhandler. On a 200 reply, getDevList converts each
 * non-null DevItemInfo to a PlayNode and stores the result in AppMain. It then filters that list
 * through CommonData.GetAllDvr and binds a new DvrAdapter. Long-pressing a row asks for
 * confirmation and then runs DeleteNodeThread on that node, passing this fragment along.
 */
package com.dalbetra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.adapter.DvrAdapter;
import com.dalbetra.entity.OnClickItemToAddListener;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.thread.DeleteNodeThread;
import com.dalbetra.ui.AcAddDevice;
import com.dalbetra.ui.AcMain;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the two header buttons itself, and long clicks on list rows.
 */
public class FgListManagerNew extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private Activity con;
    private View view;
    private ImageButton btnMenu;
    private ImageButton btnAdd;
    private ListView listView;
    /**
     * Supplied from outside through setSm; while it is null the menu button does nothing.
     */
    private SlidingMenu sm;
    public AppMain appMain;
    private DvrAdapter dvrAdapter;
    /**
     * Starts as an empty ArrayList so the first adapter has a list to bind. getDevList replaces it
     * with a new list, and long-press deletion indexes into it by row position, so it must be the
     * list the adapter is showing.
     */
    public List<PlayNode> nodeList = new ArrayList<PlayNode>();
    OnClickItemToAddListener onClickItemToAddListener;
    private ShowProgress progressDialog;
    public SlidingMenu getSm() {
        return sm;
    }
    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("slide", "liveFragment-onCreateView");
        con = getActivity();
        appMain = (AppMain) con.getApplication();
        // The inflated view is kept across onCreateView calls, so the buttons, list and first
        // adapter are set up only once per fragment instance.
        if (view == null) {
            initeView(inflater, container);
        }
        // A cached view may still be attached to a previous container
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() {
        // A fetch starts on every resume while nodeList is non-null, so coming back from
        // AcAddDevice or any other screen reloads the list.
        if (nodeList != null ) {
               reGetDevList();
        }
        super.onResume();
        con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    public OnClickItemToAddListener getOnClickItemToAddListener() {
        return onClickItemToAddListener;
    }
    public void setOnClickItemToAddListener(OnClickItemToAddListener onClickItemToAddListener) {
        this.onClickItemToAddListener = onClickItemToAddListener;
    }
    public void initeView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.fragment_list_manager, container, false);
        btnMenu = (ImageButton) view.findViewById(R.id.menu_btn);
        btnAdd = (ImageButton) view.findViewById(R.id.btn_add);
        btnMenu.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.lvLive);
        listView.setOnItemLongClickListener(this);
        // The cast holds here because nodeList still has its initial ArrayList value when the view
        // is first inflated.
        dvrAdapter = new DvrAdapter(con, (ArrayList<PlayNode>)nodeList);
        listView.setAdapter(dvrAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("slide", "liveFragment--onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("slide", "liveFragment--onStop");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_btn:
                if (sm != null) {
                    // While AcMain.isChooseToPlay is set, the button switches AcMain to fragment 0
                    // instead of opening the sliding menu; the cast needs the host activity to be
                    // an AcMain.
                    if (AcMain.isChooseToPlay) {
                        ((AcMain)con).fragmentTransaction(0);
                    } else {
                        sm.showMenu();
                    }
                }
                break;
            case R.id.btn_add:
                Intent intent = new Intent(con, AcAddDevice.class);
                // Request code 0 is the one onActivityResult checks; the list itself is reloaded
                // by onResume when this fragment returns.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Log.d("onActivityResult", "onActivityResult-------->");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        MyDialog.Builder builder = new MyDialog.Builder(con);
        builder.setMessage(con.getString(R.string.Delete_selected2));
        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // position is captured when the dialog opens and read from nodeList on
                // confirmation, so it picks whatever node sits at that index in the current list.
                new DeleteNodeThread(con, nodeList.get(position), FgListManagerNew.this).execute();
            }
        });
        builder.setNegativeButton(R.string.negative, null);
        MyDialog dialog = builder.create();
        dialog.show();
        return true;
    }
    /**
     * A Handler built with no Looper binds to the thread that constructs the fragment, so
     * getDevList runs on that thread's looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler GetDevListhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            getDevList(msg);
        }
    };
    public void reGetDevList(){
        // Only the first call creates and shows the dialog; each reply path in getDevList
        // dismisses it.
        if (progressDialog == null) {
            progressDialog = new ShowProgress(con);
            progressDialog.show();
        }
        // The request is asynchronous; reGetDevList returns at once and the result arrives later
        // as a Message.
        ClientCore.getInstance().getNodeList("0", 0, 0, GetDevListhandler);
    }

    void getDevList(Message msg) {
        ResponseDevList rspDevList = (ResponseDevList) msg.obj;
        if (rspDevList != null && rspDevList.h != null) {
            // Only code 200 updates the list. Any other code is logged; the progress dialog
            // closes either way.
            if (rspDevList.h.e == 200) {
                List<DevItemInfo> nodes = rspDevList.b.nodes;
                List<PlayNode> list = new ArrayList<PlayNode>();
                // Null entries are skipped, so three nodes with one null among them yield a
                // two-element list.
                for (int i = 0; i < nodes.size(); i++) {
                    DevItemInfo node = nodes.get(i);
                    if (node != null) {
                        PlayNode playNode = PlayNode.ChangeData(node);
                        list.add(playNode);
                    }
                }
                // GetChildrenRoute runs over the converted list before it is stored, and GetAllDvr
                // then picks the rows to show from what AppMain returns.
                CommonData.GetChildrenRoute(list);
                appMain.setNodeList(list);
                progressDialog.dismiss();
                List<PlayNode> array = CommonData.GetAllDvr(appMain.getNodeList());
                nodeList = array;
                // A new adapter is built instead of notifying the old one, because the old adapter
                // was built with the previous list object.
                dvrAdapter = new DvrAdapter(con, (ArrayList<PlayNode>) nodeList);
                listView.setAdapter(dvrAdapter);
            } else {
                Log.e("getNodeList", "????\u8c78?\u0431????!code=" + rspDevList.h.e);
                progressDialog.dismiss();
            }
        } else {
            // Reached when the reply carries no object or no header; msg.what is logged in place
            // of a response code.
            Log.e("getNodeList", "????\u8c78?\u0431????! error=" + msg.what);
            progressDialog.dismiss();
        }
    }
}
