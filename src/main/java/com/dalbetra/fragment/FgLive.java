/*
 * Shows live video from chosen channels in a PlayLayout grid and wires its control buttons.
 * Channels arrive either as the result of the channel-list activity (request 32) or as a
 * "selectNode" broadcast. Both paths hand a PlayNode list to the PlayLayout and turn on the
 * pause-all control. PlayLayout reports back through StateChange, which repaints the play, record,
 * sound, talk and stream indicators. Clicks and the push-to-talk touch go through this fragment's
 * onClick and onTouch. The grid size kept in totalViews drives both the layout's per-page window
 * count and the page dots, while lifecycle and rotation callbacks pause, restart or go full
 * screen.
 */
package com.dalbetra.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.PlayLayout;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.entity.StateChangeListener;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.ui.AcDevChannelList;
import com.dalbetra.ui.AcMain;
import com.dalbetra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance is both the click listener and the touch listener for its buttons, so onClick and
 * onTouch dispatch on the view id.
 */
public class FgLive extends Fragment implements View.OnTouchListener, View.OnClickListener {

    /**
     * Written by StateChange.isPlaying whenever the layout reports a window's play state.
     */
    private boolean totalViewIsPlaying;
    /**
     * Windows shown per page, one of 1, 4, 9 or 16, and read by setBtnViewState, setPageViewState
     * and the page dots.
     */
    private int totalViews; // 默认显示宫格数
    /**
     * Static, so every instance shares this list of channels; onActivityResult clears and refills
     * it in place before passing it to the layout.
     */
    public static List<PlayNode> childList = new ArrayList<PlayNode>();
    private PlayLayout playLayout;

    /**
     * Becomes true once a channel list has been handed to the layout; until then pause-all only
     * shows a toast.
     */
    private boolean havePlayerCore = false;
    /**
     * Passed unchanged to each playLayout.initData call that takes four arguments.
     */
    int nodeID = 0;
    private ImageView rb1;
    private ImageView rb2;
    private ImageView rb3;
    private ImageView rb4;
    /**
     * Built from the rb fields while they are still null, so every slot starts null; initView
     * fills the slots from rbIds, index by index.
     */
    private ImageView[] rbs = { rb1, rb2, rb3, rb4 };
    /**
     * Parallel to rbs: rbIds[i] is the view id loaded into rbs[i].
     */
    private int[] rbIds = { R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4 };// ViewPager切换下的小圆点
    private LinearLayout llStream;// 主子码流显示框
    private TextView tvHd;
    private TextView tvSd;
    private TextView tvViews16;
    /**
     * True while the fragment is resumed; isMainStream ignores stream-type reports while it is
     * false.
     */
    private boolean onShow;
    /**
     * Set only when a talk press actually starts talk, so checkTalkingDialogStatus can tell
     * whether there is anything to stop.
     */
    private boolean isTalking = false;
    private AppMain appMain;
    View view;
    private View ptzView;// 点阵view

    public SlidingMenu getSm() {
        return sm;
    }

    /**
     * Set in onCreate, which runs before onCreateView, so onCreateView can already read the
     * application from it.
     */
    private Activity con;
    private SlidingMenu sm;

    public void setSm(SlidingMenu sm) {
        this.sm = sm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every onCreateView, even when the cached view is reused.
        appMain = (AppMain) con.getApplication();
        //判断view是否为空，为空才进行初始化，避免资源浪费
        if(view == null) {
            // Views, data, the talk dialog and the receiver are set up only the first time, so the
            // receiver is registered once per cached view.
            initView(inflater, container);
            initData();
            intDialog();
            con.registerReceiver(mReceiver, new IntentFilter("selectNode"));
        }
        //缓存的rootView需要判断是否已经被加过parent
        //如果有parent需要从parent删除，防止发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) view.getParent();
        // Needed because the cached view may still sit in the container of an earlier
        // onCreateView, and adding a view that has a parent throws.
        if(parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        con = getActivity();
        // Lets the sensor rotate the screen; configuration then switches full-screen mode on each
        // change.
        con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }


    void initView(LayoutInflater inflater, ViewGroup container) {
        //1，初始化好视图
        view = inflater.inflate(R.layout.fragment_live, container, false);

        // Every button below is looked up and given this fragment as its listener; only btnTalk
        // gets a touch listener, for push-to-talk.
        playLayout = (PlayLayout) view.findViewById(R.id.play_layout);

        btnMenu = (ImageButton) view.findViewById(R.id.fragment_live_menu_btn);
        btnMenu.setOnClickListener(this);

        btnDevChannelList = (ImageButton) view.findViewById(R.id.fragment_live_dev_btn);
        btnDevChannelList.setOnClickListener(this);

        btnStop = (ImageButton) view.findViewById(R.id.btn_play);
        btnSound = (ImageButton) view.findViewById(R.id.btn_voice);
        btnRecord = (ImageButton) view.findViewById(R.id.btn_record);
        btnSnap = (ImageButton) view.findViewById(R.id.btn_capture);
        btnStream = (ImageButton) view.findViewById(R.id.btn_stream);
        btnTalk = (ImageButton) view.findViewById(R.id.btn_talk);
        btnPauseAll = (ImageButton) view.findViewById(R.id.btn_pause_all);
        btnPauseAll.setOnClickListener(this);
        btnTalk.setOnTouchListener(this);
        btnStop.setOnClickListener(this);
        btnSound.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnSnap.setOnClickListener(this);

        // Lets isMainStream update the stream labels right after the view is built.
        onShow = true;
        btnStream.setOnClickListener(this);
        btnView1 = (ImageView) view.findViewById(R.id.ib_view_num1);
        btnView4 = (ImageView) view.findViewById(R.id.ib_view_num4);
        btnView9 = (ImageView) view.findViewById(R.id.ib_view_num9);
        btnView16 = (ImageView) view.findViewById(R.id.ib_view_num16);
        btnView1.setOnClickListener(this);
        btnView4.setOnClickListener(this);
        btnView9.setOnClickListener(this);
        btnView16.setOnClickListener(this);
        // Ordered to match the grid sizes 1, 4, 9 and 16, which setBtnViewState relies on by
        // index.
        btnViews = new ImageView[]{btnView1, btnView4, btnView9, btnView16};

        llStream = (LinearLayout) view.findViewById(R.id.ll_stream);
        llStream.setOnClickListener(this);
        // The HD and SD labels live inside llStream, the panel that the stream button shows and
        // hides.
        tvHd = (TextView) llStream.findViewById(R.id.tv_hd);
        tvSd = (TextView) llStream.findViewById(R.id.tv_sd);
        tvSd.setOnClickListener(this);
        tvHd.setOnClickListener(this);

        // The pager listener only moves the page dots; it changes no playback.
        playLayout.setOnPageChangeListener(new MyPageChangeListener());// 设置pager滚动监听
        for (int i = 0; i < rbs.length; i++) {
            rbs[i] = (ImageView) view.findViewById(rbIds[i]);
        }
        // 点阵view
        ptzView = view.findViewById(R.id.ptz_dots_view);
        // 单视窗时显示的页码
        tvViews16 = (TextView) view.findViewById(R.id.tv_views16);

        // Starts the layout with the shared childList, which may still be empty on first launch.
        initPlayLayout(childList);
    }


    public void initPlayLayout(List<PlayNode> list) {
        // A fresh StateChange is attached each time, so layout callbacks reach this fragment's
        // current buttons.
        playLayout.setStateChangeListener(new StateChange());// 视频状态监听
        playLayout.initData(con, list, false, nodeID);// 初始化播放通道
        // Only marks the 4-window button; it sets no window count, which initData leaves at 4 for
        // totalViews.
        btnView4.setSelected(true);// 默认选中4视窗
    }

    private ImageButton btnStream;// 码流按钮
    private ImageButton btnPauseAll;// 全部暂停、开始
    private ImageButton btnStop;// 停止
    private ImageButton btnSound;// 声音
    private ImageButton btnTalk;// 对讲
    private ImageButton btnRecord;// 录像
    private ImageButton btnSnap;// 截屏
    private ImageButton btnMenu;// 弹出菜单
    private ImageButton btnDevChannelList;// 弹出设备列表

    private ImageView btnView1;
    private ImageView btnView4;
    private ImageView btnView9;
    private ImageView btnView16;
    private ImageView[] btnViews;


    /**
     * Holds the latest volume-animation thread; a new one is started on each talk press.
     */
    private Thread mRecordThread;

    /**
     * 接收选中节点的广播。
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Flow: optionally switch AcMain to page 0, turn the resultNode string into nodes,
            // load them into the layout, mark pause-all as playing, start state polling and enable
            // pause-all.
            if (intent.getAction().equals("selectNode")) {
                boolean isNotMainPage = intent.getBooleanExtra("isNotMainPage", false);
                if(isNotMainPage) {
                    ((AcMain) con).fragmentTransaction(0);//切换到第一个页面
                }
                String result = intent.getStringExtra("resultNode");
                // Utils.getSelectNode decodes the broadcast string against the application's data
                // into the nodes to play.
                List<PlayNode> list = Utils.getSelectNode(result, appMain);
                playLayout.initData(list, true);
                btnPauseAll.setImageResource(R.drawable.liveview_stop);
                btnPauseAll.setSelected(true);
                // Polling starts here so the StateChange callbacks begin to report on the new
                // channels.
                playLayout.startGetState();// 启动获取状态
                havePlayerCore = true;
            }
        }
    };

    private Dialog mRecordDialog;
    private ImageView dialogImg;

    /**
     * Volatile because the UI thread writes it and the animation thread reads it as its loop
     * condition.
     */
    private volatile boolean runFlag = false;

    /**
     * Written only by the animation thread, then boxed into each message it posts.
     */
    private double voiceValue = 0.0;
    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Double voiceDouble = (Double) msg.obj;
            setDialogImage(voiceDouble);
        }
    };

    // 对讲时每100毫秒生成一个随机音量值用于动画
    private Runnable recordThread = new Runnable() {

        @Override
        public void run() {
            // Loops until showVoiceDialog(false) clears runFlag; a thread already sleeping then
            // still posts one more value before it exits.
            while (runFlag) {
                try {
                    Thread.sleep(100);
                    // Gives a value in [0, 12000); for example 4500 falls in the 3000 to 5000 band
                    // and shows record_animate_03.
                    voiceValue = Math.random() * 12000;
                    Message msg = new Message();
                    msg.obj = voiceValue;
                    recordHandler.sendMessage(msg);
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on while runFlag is still true.
                    e.printStackTrace();
                }
            }
        }
    };

    private void initData() {
        totalViewIsPlaying = false;
        // Starts at 4 windows, the same grid that initPlayLayout marks as selected.
        totalViews = 4;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout and window flags change before the superclass call.
        configuration(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @SuppressWarnings("static-access")
    public void configuration(Configuration newConfig) {
        // Landscape: one full-screen player, pause-all shown as playing, all windows refreshed and
        // state polling restarted, with the title and bottom bars hidden.
        if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {
            playLayout.setScreenScale(false);// 全屏
            fullScreenChange(true);// 窗口全屏
            playLayout.setLand(true);
            btnPauseAll.setSelected(true);
            // 修改按钮图标
            btnPauseAll.setImageResource(R.drawable.liveview_stop);
            playLayout.RefreshAll();// 刷新播放
            playLayout.startGetState();
            view.findViewById(R.id.title).setVisibility(View.GONE);
            view.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
            Log.i("configuration", "configuration: ORIENTATION_LANDSCAPE-->");
        } else {
            // Portrait undoes full screen and shows the bars again; it neither refreshes playback
            // nor changes pause-all, and it resets the sound icon to its off image.
            fullScreenChange(false);// 非全屏
            playLayout.setLand(false);
            Log.i("configuration", "configuration: ORIENTATION_PORTRAIT-->");
            view.findViewById(R.id.title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
            btnSound.setImageResource(R.drawable.playview_cloud_sound);
        }
    }

    @Override
    public void onResume() {
        // Skipped when no view has been built yet; otherwise it clears the delayed stop set in
        // onPause, then refreshes and polls again.
        if(playLayout != null) {
            onShow = true;
            playLayout.stopDelayed(false);
            playLayout.RefreshAll();// 刷新播放
            playLayout.startGetState();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Cleared first so isMainStream stops updating the labels while the fragment is hidden.
        onShow = false;
        if(playLayout != null) {
            // stopDelayed(true) here and stopDelayed(false) in onResume form the pause and resume
            // pair for the layout.
            playLayout.stopDelayed(true);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        playLayout.stopDelayed(true);
        // The receiver stays while AcMain lives, since AcMain shows this instance again and taps
        // on other pages send selectNode to it; it goes when the activity finishes here.
        if (con.isFinishing()) {
            con.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * 全屏设置
     *
     * @param enable true --> 全屏
     */
    public void fullScreenChange(boolean enable) {
        // The same attributes object is changed and written back, so only the FLAG_FULLSCREEN bit
        // changes; FLAG_LAYOUT_NO_LIMITS is switched to match.
        final WindowManager.LayoutParams attrs = con
                .getWindow().getAttributes();
        if (!enable) {
            // AND with the complement clears only the full-screen bit and keeps every other flag,
            // for example 0x400 | 0x80 becomes 0x80.
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            con.getWindow().setAttributes(attrs);
            con.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            con.getWindow().setAttributes(attrs);
            con.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 only refreshes playback; request 32 is the channel list opened by
        // fragment_live_dev_btn.
        if (requestCode == 1) {
            Log.d("onActivityResult", "onActivityResult---------->refresh");
            playLayout.RefreshAll();// 刷新播放
        } else if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            @SuppressWarnings("unchecked")
            ArrayList<PlayNode> resultList = (ArrayList<PlayNode>) data.getSerializableExtra("resultNodeList");
            // Cleared before the check, so a missing or empty result leaves childList empty while
            // the layout keeps its old channels and havePlayerCore stays as it was.
            childList.clear();
            if (resultList != null && resultList.size() > 0) {
                for (int i = 0; i < resultList.size(); i++) {
                    PlayNode node = resultList.get(i);
                    childList.add(node);
                }
                btnPauseAll.setImageResource(R.drawable.liveview_stop);
                btnPauseAll.setSelected(true);
                // Restarts the layout on the refilled list and marks pause-all as playing, the
                // same as the broadcast path.
                playLayout.initData(con, childList, false, nodeID);
                havePlayerCore = true;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pause_all:
                // The selected state of btnPauseAll stands for all windows playing; each press
                // flips it and either stops all or refreshes and polls again.
                if (havePlayerCore) {
                    if (btnPauseAll.isSelected()) {
                        playLayout.StopAll();
                        btnPauseAll.setSelected(false);
                        // 修改按钮图标,表示未播放
                        btnPauseAll.setImageResource(R.drawable.liveview_play);
                    } else {
                        btnPauseAll.setSelected(true);
                        // 修改按钮图标， 表示已播放
                        btnPauseAll.setImageResource(R.drawable.liveview_stop);
                        playLayout.RefreshAll();// 刷新播放
                        playLayout.startGetState();
                    }
                } else {
                    Show.toast(con, getString(R.string.only_play_set_stream));
                }
                break;
            case R.id.btn_capture:
                try {
                    // Snapshot and record failures are only logged, so a failed call leaves the
                    // buttons unchanged.
                    playLayout.snap();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //录像
            case R.id.btn_record:
                try {
                    playLayout.record();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //播放/停止
            case R.id.btn_play:
                // Toggles only the current window; polling restarts so its play icon catches up
                // through StateChange.isPlaying.
                playLayout.playAndStop();// 播放目前视窗
                playLayout.startGetState();
                break;
            //声音
            case R.id.btn_voice:
                playLayout.setAudio();
                break;
            // 码流
            case R.id.btn_stream:
                // 码流
                if (playLayout.isPrepared()) {
                    if (btnStream.isSelected()) {
                        btnStream.setSelected(false);
                        llStream.setVisibility(View.INVISIBLE);
                    } else {
                        btnStream.setSelected(true);
                        llStream.setVisibility(View.VISIBLE);
                    }
                } else {
                    Show.toast(con, getString(R.string.only_play_set_stream));
                }
                break;
            case R.id.tv_hd:
                // HD and SD do the same thing here: close the panel, clear the stream button and
                // call setMediaStreamType.
                llStream.setVisibility(View.INVISIBLE);
                btnStream.setSelected(false);
                playLayout.setMediaStreamType();
                break;
            case R.id.tv_sd:
                llStream.setVisibility(View.INVISIBLE);
                btnStream.setSelected(false);
                playLayout.setMediaStreamType();
                break;
            case R.id.fragment_live_menu_btn:
                // 弹出菜单
                if (sm != null) {
                    // The static AcMain.isChooseToPlay flag picks between going back to page 0 and
                    // opening the sliding menu; nothing happens while sm is unset.
                    if(AcMain.isChooseToPlay) {//已选择播放时切换到第一个页面，否则弹出菜单
                        ((AcMain) con).fragmentTransaction(0);
                    } else {
                        sm.showMenu();
                    }
                }
                break;
            case R.id.fragment_live_dev_btn:
                // 弹出设备列表
                Intent intent = new Intent();
                intent.setClass(con, AcDevChannelList.class);
                // Request code 32 must match the branch in onActivityResult that reads
                // resultNodeList.
                this.startActivityForResult(intent, 32);
                break;
            case R.id.ib_view_num16:
                // 16收窗
                totalViews = 16;
                playLayout.setOnePageNum(totalViews);// 设置单页播放视窗数
                setPageViewState();
                setBtnViewState();
                break;
            case R.id.ib_view_num4:
                // 4收窗
                totalViews = 4;
                playLayout.setOnePageNum(totalViews);// 设置单页播放视窗数
                setPageViewState();
                setBtnViewState();
                break;
            case R.id.ib_view_num9:
                // 9收窗
                totalViews = 9;
                // Calling setBtnViewState first in this case does not change the result, since it
                // reads only totalViews.
                setBtnViewState();
                playLayout.setOnePageNum(totalViews);// 设置单页播放视窗数
                setPageViewState();
                break;
            case R.id.ib_view_num1:
                // 单窗口
                totalViews = 1;
                playLayout.setOnePageNum(totalViews);// 设置单页播放视窗数
                setPageViewState();
                setBtnViewState();
                break;
            default:
                break;
        }
    }


    /**
     * 对讲功能触屏操作
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int state = event.getAction();
        switch (v.getId()) {
            case R.id.btn_talk:
                if (state == MotionEvent.ACTION_DOWN) {
                    // The pressed image is shown on every press, even when the layout is not ready
                    // and talk does not start.
                    btnTalk.setImageResource(R.drawable.tab_talk_pre);
                    if (playLayout.isPrepared()) {
                        playLayout.setPPT(true);
                        showVoiceDialog(true);
                        isTalking = true;
                    } else {
                        Show.toast(con, con.getString(R.string.only_play_set_stream));
                    }
                } else if (state == MotionEvent.ACTION_UP || state == MotionEvent.ACTION_CANCEL) {
                    // Release, or a press the system cancels, always stops talk and closes the
                    // dialog, even if talk never started.
                    btnTalk.setImageResource(R.drawable.tab_talk_nor);
                    playLayout.setPPT(false);
                    showVoiceDialog(false);
                    isTalking = false;
                }
                break;
            default:
                break;
        }
        // Every touch is consumed, so btnTalk never gets click events. Only DOWN, UP and CANCEL
        // change state.
        return true;
    }

    /**
     * 停止对讲
     */
    private void checkTalkingDialogStatus() {
        // Does the same as releasing the talk button, but only if a talk is in progress.
        if (isTalking) {
            btnTalk.setImageResource(R.drawable.tab_talk_nor);
            playLayout.setPPT(false);
            showVoiceDialog(false);
            isTalking = false;
        }
    }

    /**
     * 设置按钮视窗状态
     */
    private void setBtnViewState() {
        // Clears all four highlights, then selects the one matching totalViews: 1, 4, 9 and 16 map
        // to indices 0 to 3; any other value leaves none selected.
        for (int i = 0; i < btnViews.length; i++) {
            btnViews[i].setSelected(false);
        }
        switch (totalViews) {
            case 1:
                btnViews[0].setSelected(true);
                break;
            case 4:
                btnViews[1].setSelected(true);
                break;
            case 9:
                btnViews[2].setSelected(true);
                break;
            case 16:
                btnViews[3].setSelected(true);
                break;
        }
    }

    /**
     * 设置相应视窗的底部PageView状态
     */
    private void setPageViewState() {
        // In single-window mode the page text replaces the dots; otherwise the dots show and
        // rbs[0] keeps whatever visibility it already had.
        switch (totalViews) {
            case 1:
                ptzView.setVisibility(View.GONE);
                tvViews16.setVisibility(View.VISIBLE);
                break;
            case 4:
                tvViews16.setVisibility(View.GONE);
                ptzView.setVisibility(View.VISIBLE);
                // The counts fit the fixed total of 16 in the single-window page text: 16 windows
                // at 4 per page give 4 dots, at 9 per page 2 dots, at 16 per page 1 dot.
                rbs[1].setVisibility(View.VISIBLE);
                rbs[2].setVisibility(View.VISIBLE);
                rbs[3].setVisibility(View.VISIBLE);
                break;
            case 9:
                tvViews16.setVisibility(View.GONE);
                ptzView.setVisibility(View.VISIBLE);
                rbs[1].setVisibility(View.VISIBLE);
                rbs[2].setVisibility(View.GONE);
                rbs[3].setVisibility(View.GONE);
                break;
            case 16:
                tvViews16.setVisibility(View.GONE);
                ptzView.setVisibility(View.VISIBLE);
                rbs[1].setVisibility(View.GONE);
                rbs[2].setVisibility(View.GONE);
                rbs[3].setVisibility(View.GONE);
                // With one page there are no page changes to set the dot, so it is marked here.
                rbs[0].setImageResource(R.drawable.dot_selected_red);
                break;

        }
    }

    /**
     * 显示或隐藏图音录入音量动画
     *
     * @param isShow
     */
    private void showVoiceDialog(boolean isShow) {
        // runFlag is set before the thread starts, so its loop condition is already true on the
        // first check.
        runFlag = isShow;
        if (isShow) {
            mRecordThread = new Thread(recordThread);
            mRecordThread.start();
            mRecordDialog.show();
        } else {
            mRecordDialog.dismiss();
        }
    }

    private void intDialog() {
        // Built once and reused; dialogImg belongs to this dialog and is what setDialogImage
        // changes.
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(con, R.style.Dialogstyle);
            mRecordDialog.setContentView(R.layout.dialog_record);
            dialogImg = (ImageView) mRecordDialog.findViewById(R.id.record_dialog_img);
        }
    }

    /**
     * 根据值画音量动画
     */
    private void setDialogImage(double value) {
        // Maps the sample to one of six images in rising bands: below 600, up to 3000, 5000, 8000,
        // 10000 and above 10000.
        if (value < 600) {
            dialogImg.setImageResource(R.drawable.record_animate_01);
        } else if (value > 600 && value < 3000) {
            dialogImg.setImageResource(R.drawable.record_animate_02);
        } else if (value > 3000 && value < 5000) {
            dialogImg.setImageResource(R.drawable.record_animate_03);
        } else if (value > 5000 && value < 8000) {
            dialogImg.setImageResource(R.drawable.record_animate_04);
        } else if (value > 8000 && value < 10000) {
            dialogImg.setImageResource(R.drawable.record_animate_05);
        } else if (value > 10000) {
            dialogImg.setImageResource(R.drawable.record_animate_06);
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int currentPage) {
            // Only page selection matters here; the scroll callbacks are left empty.
            setCurrentDot(currentPage);// 滚动页面后，显示当前圆点位置
        }


        private void setCurrentDot(int positon) {
            // 显示当前点点
            Log.e("MyPageChangeListener", "MyPageChangeListener:" + positon);
            if (totalViews == 1) {
                // Page numbers are shown from 1, for example position 0 shows "1/16".
                tvViews16.setText((positon + 1) + "/" + 16);
            } else if (totalViews == 16) {
                rbs[0].setImageResource(R.drawable.dot_selected_red);
            } else {
                // For 4 or 9 windows, the dot whose index equals the page turns red and the others
                // gray; a position past 3 leaves all four gray.
                for (int i = 0; i < rbs.length; i++) {
                    if (i == positon) {
                        rbs[i].setImageResource(R.drawable.dot_selected_red);
                    } else {
                        rbs[i].setImageResource(R.drawable.dot_nor_gray);
                    }
                }
            }

        }
    }

    class StateChange implements StateChangeListener {

        public StateChange() {
        }

        @Override
        public void isPlaying(int position, boolean isPlaying) {
            // Receives callbacks from PlayLayout through setStateChangeListener; each one repaints
            // the matching button.
            if (isPlaying) {
                btnStop.setImageResource(R.drawable.playview_play);
                totalViewIsPlaying = true;
            } else {
                btnStop.setImageResource(R.drawable.playview_puase);
                totalViewIsPlaying = false;
            }

        }

        @Override
        public void isRecord(int position, boolean isRec) {
            if (isRec) {
                btnRecord.setImageResource(R.drawable.tab_record_pre);
            } else {
                btnRecord.setImageResource(R.drawable.tab_record_nor);
            }
        }

        @Override
        public void isAudio(int position, boolean isAudio) {
            if (isAudio) {
                btnSound.setImageResource(R.drawable.playview_cloud_sound_h);
            } else {
                btnSound.setImageResource(R.drawable.playview_cloud_sound);
            }
        }

        @Override
        public void stateChange(int position, int state, String error_info) {
        }

        @Override
        public void isTalk(int position, boolean isTalk) {
            if (isTalk) {
                btnTalk.setImageResource(R.drawable.tab_talk_pre);
            } else {
                btnTalk.setImageResource(R.drawable.tab_talk_nor);
            }
        }

        @Override
        public void showControlBtn(int p, boolean showBtn) {
            playLayout.isPrepared();
        }

        @Override
        public void isMainStream(int position, int streamType) {
            if (!onShow) {
                return;
            }
            // Stream type 1 colors SD with the theme color and greys HD; any other type does the
            // reverse.
            if (streamType == 1) {
                tvHd.setTextColor(getResources().getColor(R.color.front_gray));
                tvSd.setTextColor(getResources().getColor(R.color.maintheme));
            } else {
                tvHd.setTextColor(getResources().getColor(R.color.maintheme));
                tvSd.setTextColor(getResources().getColor(R.color.front_gray));
            }
        }
    }
}
