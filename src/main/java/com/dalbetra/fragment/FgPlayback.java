/*
 * Runs a four-window playback screen for recorded device video. Files are picked in
 * AcSearchPlayback: each window's add button asks for one file list for that window (request 33),
 * and the device button asks for several that fill windows from the first one (request 32). Each
 * filled window gets a PlayerCore, a SeekTimeBar and a StateThread that polls the core every 500
 * ms and posts messages to handler, which updates that window's labels on the thread that created
 * the fragment. The static totalView holds the selected window index. The creation methods, the
 * bottom buttons and the handler all read it, so it must point at the target window before a core
 * is built for it.
 */
package com.dalbetra.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.SearchPlayBackFileBean;
import com.dalbetra.entity.Show;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.ui.AcMain;
import com.dalbetra.ui.AcSearchPlayback;
import com.dalbetra.utils.LocalFile;
import com.dalbetra.utils.SeekTimeBar;
import com.dalbetra.utils.Utility;
import com.dalbetra.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every view array and map in this class is indexed by window number 0 to 3, in the order first,
 * second, third, fourth.
 */
public class FgPlayback extends Fragment implements View.OnClickListener {

	/**
	 * When this is null, the menu button does nothing.
	 */
	private SlidingMenu sm;
	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	/**
	 * Set in onCreateView. The handler, the polling threads and the toasts all rely on it.
	 */
	private Activity con;//上下文
	ImageButton btnMenu;
	ImageButton btnDevChannelList;//设备通道列表按钮

	SeekTimeBar seekTimeBar;
	SeekTimeBar seekTimeBar1;
	SeekTimeBar seekTimeBar2;
	SeekTimeBar seekTimeBar3;
	/**
	 * Element i belongs to window i. setSeekTimeBarWhichShow keeps exactly one of them visible.
	 */
	private SeekTimeBar[] seekTimeBars;//播放进度条

	ImageView ivSnop;//截图按钮
	ImageView ivCut;//录像按钮
	ImageView ivPlay;//播放暂停按钮
	ImageView ivSound;//声音按钮
	ImageView ivPlayAll;//一键播放
	//播放窗体对应的点击事件判断
	RelativeLayout rlFirst;
	RelativeLayout rlSecond;
	RelativeLayout rlThird;
	RelativeLayout rlFourth;
	private RelativeLayout[] relativeLayouts;
	//显示进度条的ImageView
	ProgressBar pbFirst;
	ProgressBar pbSecond;
	ProgressBar pbThird;
	ProgressBar pbFourth;
	private ProgressBar[] progressBars;

	//未播放视频时的添加按钮
	ImageView ivFirstAdd;
	ImageView ivSecondAdd;
	ImageView ivThirdAdd;
	ImageView ivFourthAdd;
	private ImageView[] addImageViews;
	//播放标志
	ImageView ivFirstPlayView;
	ImageView ivSecondPlayView;
	ImageView ivThirdPlayView;
	ImageView ivFourthPlayView;
	private ImageView[] playImageViews;
	//视频播放窗口各自状态显示
	private TextView tvFirstState;
	private TextView tvSecondState;
	private TextView tvThirdState;
	private TextView tvFourthState;
	/**
	 * Receives the per-window status line from the handler, or the ready text when a window is
	 * cleared.
	 */
	private TextView tvState[];

	/**
	 * STATE is the message code the handler acts on. NET_STATE evaluates to 0 + 153 = 153. PLAYING
	 * is compared with PlayCoreGetCameraPlayerState results throughout the class.
	 */
	public static final int STATE = 0;
	public static final int NET_STATE = STATE + 153;// 网络状态通知
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;

	/**
	 * The selected window, 0 to 3. Because it is static, its value survives the fragment view
	 * being recreated. It also becomes the array index in many places, so it must stay inside that
	 * range.
	 */
	private static int totalView = 0;
	/**
	 * viewUpdate sets this to true, and every StateThread loops only while it is true.
	 */
	boolean isRun = true;//用于控制线程开启关闭
	/**
	 * The polling thread of each window. A thread ends when its window gets a new one, or when
	 * the activity is gone.
	 */
	private StateThread[] stateThreads = new StateThread[4];

	/**
	 * A Handler built with no argument uses the looper of the thread that constructs the fragment.
	 * The polling threads therefore never touch views directly; they only send messages here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == STATE) {
				String showState = Utils.getPlayerCoreShowState(con, msg.arg2);

				Bundle bundle = msg.getData();
				// These keys match the ones StateThread puts into its bundle.
				int sendMsgPosition = bundle.getInt("SendMsgPosition");
				long seekbarTime = bundle.getLong("SeekbarTime");
				Boolean isRunning = isRunningThreadMap.get(sendMsgPosition);

				// isRunningThreadMap holds false for windows cleared in the request 32 path. Late
				// messages from their old threads are dropped, so the ready text set there stays
				// on screen.
				if (isRunning) {
					if (msg.arg2 == PLAYING) {
						tvState[sendMsgPosition].setText(showState + " " + msg.obj);
						progressBars[sendMsgPosition].setVisibility(View.GONE);
						// Every window gets its status text. Only the selected window also moves
						// its seek bar and switches the shared play button icon.
						if (totalView == sendMsgPosition) {
							seekTimeBars[totalView].setTime(seekbarTime);
							ivPlay.setImageResource(R.drawable.playview_play);
						}						
					} else {
						tvState[sendMsgPosition].setText(showState);
					}
				}
			}
		}
	};
	View view;
	private AppMain appMain;

	/**
	 * These maps are keyed by window index, and a missing key means the window has never been
	 * filled. The device button uses the absence of a seekBarDatas entry to find the first free
	 * window.
	 */
	private HashMap<Integer, PlayerCore> playerCores;
	private HashMap<Integer, List<TVideoFile>> seekBarDatas;
	private HashMap<Integer, String> videoDirMap;
	private HashMap<Integer, String> imageDirMap;
	private HashMap<Integer, Boolean> isRunningThreadMap;
	/**
	 * Overwritten each time a window is set up. The per-window copies live in imageDirMap and
	 * videoDirMap.
	 */
	private String imageDir;//录像回放截图目录
	private String videoDir;//录像回放视频存放目录

	TextView tvCutVideo1;
	TextView tvCutVideo2;
	TextView tvCutVideo3;
	TextView tvCutVideo4;

	/**
	 * This array is built while the four fields are still null. initView replaces each element
	 * with the view whose id sits at the same index in tvCuVideoViewsId, and the separate fields
	 * stay null.
	 */
	private TextView[] tvCutVideoViews={tvCutVideo1,tvCutVideo2,tvCutVideo3,tvCutVideo4};
	private int[] tvCuVideoViewsId=new int[]{R.id.tv_cutvideo1,R.id.tv_cutvideo2,R.id.tv_cutvideo3,R.id.tv_cutvideo4};

	/**
	 * Windows whose recording opened audio, so stopping the recording closes it again.
	 */
	private HashMap<Integer, Boolean> forceOpenVoice = new HashMap<Integer, Boolean>();//用于判断第一个窗口是否试剪切操作

	/**
	 * Passed unchanged to both setPlayCoreAndParameters and PlayTimeFile.
	 */
	public static final int playType=0;//回放视频的类型
	public static long timeMills;//录像播放的回调时时间

	/**
	 * The inflated view and the maps are created only on the first call. Later calls reuse them,
	 * so players and windows outlive view recreation. The view is detached from any old parent
	 * first, because a view that still has a parent cannot be added to another one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		con = getActivity();
		appMain=(AppMain) con.getApplication();
		if (view == null) {
			initView(inflater, container);
			initData();
		}
		ViewGroup parnet=(ViewGroup) view.getParent();
		if (parnet!=null) {
			parnet.removeView(view);
		}
		return view;
	}

	/**
	 * Runs only together with the first inflation. Recreating the maps later would drop the
	 * references to existing players.
	 */
	private void initData() {
		playerCores=new HashMap<Integer, PlayerCore>();
		seekBarDatas=new HashMap<Integer, List<TVideoFile>>();
		videoDirMap=new HashMap<Integer, String>();
		imageDirMap=new HashMap<Integer, String>();
		isRunningThreadMap=new HashMap<Integer, Boolean>();
	}

	/**
	 * Wires every button and window layout to onClick and fills the parallel arrays in window
	 * order.
	 */
	private void initView(LayoutInflater inflater,
			@Nullable ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_playback, container, false);

		btnMenu = (ImageButton) view
				.findViewById(R.id.fragment_playback_menu_btn);
		btnMenu.setOnClickListener(this);
		btnDevChannelList = (ImageButton) view
				.findViewById(R.id.fragment_playback_dev_btn);
		btnDevChannelList.setOnClickListener(this);

		seekTimeBar = (SeekTimeBar) view.findViewById(R.id.seektimebar);
		seekTimeBar1 = (SeekTimeBar) view.findViewById(R.id.seektimebar1);
		seekTimeBar2 = (SeekTimeBar) view.findViewById(R.id.seektimebar2);
		seekTimeBar3 = (SeekTimeBar) view.findViewById(R.id.seektimebar3);
		seekTimeBars=new SeekTimeBar[]{seekTimeBar,seekTimeBar1,seekTimeBar2,seekTimeBar3};

		ivSnop = (ImageView) view.findViewById(R.id.btn_pb_snop);
		ivCut = (ImageView) view.findViewById(R.id.btn_pb_cut);
		ivPlay = (ImageView) view.findViewById(R.id.btn_pb_pause);
		ivSound = (ImageView) view.findViewById(R.id.btn_pb_sound);
		ivPlayAll=(ImageView) view.findViewById(R.id.btn_pb_allplay);
		ivSnop.setOnClickListener(this);
		ivCut.setOnClickListener(this);
		ivPlay.setOnClickListener(this);
		ivSound.setOnClickListener(this);
		ivPlayAll.setOnClickListener(this);

		rlFirst = (RelativeLayout) view.findViewById(R.id.rl_first_view);
		rlSecond = (RelativeLayout) view.findViewById(R.id.rl_second_view);
		rlThird = (RelativeLayout) view.findViewById(R.id.rl_third_view);
		rlFourth = (RelativeLayout) view.findViewById(R.id.rl_fourth_view);
		rlFirst.setOnClickListener(this);
		rlSecond.setOnClickListener(this);
		rlThird.setOnClickListener(this);
		rlFourth.setOnClickListener(this);
		relativeLayouts=new RelativeLayout[]{rlFirst,rlSecond,rlThird,rlFourth};

		pbFirst=(ProgressBar) view.findViewById(R.id.video_firstview_press);
		pbSecond=(ProgressBar) view.findViewById(R.id.video_secondview_press);
		pbThird=(ProgressBar) view.findViewById(R.id.video_thirdview_press);
		pbFourth=(ProgressBar) view.findViewById(R.id.video_fourthview_press);
		progressBars=new ProgressBar[]{pbFirst,pbSecond,pbThird,pbFourth};

		ivFirstAdd=(ImageView) view.findViewById(R.id.iv_firstview_playback_add);
		ivSecondAdd=(ImageView) view.findViewById(R.id.iv_secondview_playback_add);
		ivThirdAdd=(ImageView) view.findViewById(R.id.iv_thirdview_playback_add);
		ivFourthAdd=(ImageView) view.findViewById(R.id.iv_fourthview_playback_add);
		addImageViews=new ImageView[]{ivFirstAdd,ivSecondAdd,ivThirdAdd,ivFourthAdd};
		ivFirstAdd.setOnClickListener(this);
		ivSecondAdd.setOnClickListener(this);
		ivThirdAdd.setOnClickListener(this);
		ivFourthAdd.setOnClickListener(this);

		ivFirstPlayView=(ImageView) view.findViewById(R.id.iv_firstview_playview);
		ivSecondPlayView=(ImageView) view.findViewById(R.id.iv_secondview_playview);
		ivThirdPlayView=(ImageView) view.findViewById(R.id.iv_thirdview_playview);
		ivFourthPlayView=(ImageView) view.findViewById(R.id.iv_fourthview_playview);
		playImageViews=new ImageView[]{ivFirstPlayView,ivSecondPlayView,ivThirdPlayView,ivFourthPlayView};

		tvFirstState=(TextView) view.findViewById(R.id.tv_firstview_state);
		tvSecondState=(TextView) view.findViewById(R.id.tv_secondview_state);
		tvThirdState=(TextView) view.findViewById(R.id.tv_thirdview_state);
		tvFourthState=(TextView) view.findViewById(R.id.tv_fourthview_state);
		tvState=new TextView[]{tvFirstState,tvSecondState,tvThirdState,tvFourthState};

		// Looks up each recording indicator by the id at the same index.
		for (int i = 0; i < tvCutVideoViews.length; i++) {
			tvCutVideoViews[i]=(TextView) view.findViewById(tvCuVideoViewsId[i]);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The parameter shadows the static field. Every bar is hidden first and then the requested one
	 * is shown, so exactly one stays visible. An index outside 0 to 3 throws.
	 */
	private void setSeekTimeBarWhichShow(int totalView){
		for (int i = 0; i < seekTimeBars.length; i++) {
			seekTimeBars[i].setVisibility(View.GONE);
		}
		seekTimeBars[totalView].setVisibility(View.VISIBLE);
	}

	/**
	 * 窗体点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_playback_menu_btn:
			if (sm != null) {
				if (AcMain.isChooseToPlay) {
					((AcMain) con).fragmentTransaction(0);
				} else {
					sm.showMenu();
				}
			}
			break;
		case R.id.fragment_playback_dev_btn://在多窗体模式下，点击添加设备，添加播放路径
			// Picks the first window that has no file list. If all four are filled, the loop
			// leaves totalView as it was. The request 32 result path sets it back to 0 before
			// filling windows anyway.
			for (int i = 0; i < 4; i++) {
				if (seekBarDatas.get(i)==null) {
					totalView=i;
					break;
				}
			}
			Intent intent = new Intent();
			intent.setClass(con, AcSearchPlayback.class);
			startActivityForResult(intent, 32);
			break;
		// Each window tap selects that window and then refreshes the bottom buttons and the seek
		// bar from that window's core.
		case R.id.rl_first_view:
			totalView=0;
			rlFirst.setSelected(true);
			rlSecond.setSelected(false);
			rlThird.setSelected(false);
			rlFourth.setSelected(false);		
			setBottomState();
			setSeekTimeBarWhichShow(totalView);
			break;
		case R.id.rl_second_view:
			totalView=1;
			rlFirst.setSelected(false);
			rlSecond.setSelected(true);
			rlThird.setSelected(false);
			rlFourth.setSelected(false);
			setBottomState();
			setSeekTimeBarWhichShow(totalView);
			break;
		case R.id.rl_third_view:
			totalView=2;
			rlFirst.setSelected(false);
			rlSecond.setSelected(false);
			rlThird.setSelected(true);
			rlFourth.setSelected(false);
			setBottomState();
			setSeekTimeBarWhichShow(totalView);
			break;
		case R.id.rl_fourth_view:
			totalView=3;
			rlFirst.setSelected(false);
			rlSecond.setSelected(false);
			rlThird.setSelected(false);
			rlFourth.setSelected(true);
			setBottomState();
			setSeekTimeBarWhichShow(totalView);
			break;
		case R.id.btn_pb_snop://截图
			try {
				// A null core for the selected window is handled inside setSnap with a toast.
				setSnap(playerCores.get(totalView));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_pb_cut://录像
			try {
				recordVideo(playerCores.get(totalView));						
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_pb_pause://播放或暂停
			// The button acts only on the selected window. A playing core is paused and released.
			// A core in state 3 is stopped, released and reset to the ready look with its add
			// button shown. Any other state is resumed.
			PlayerCore playCore = playerCores.get(totalView);
			if (playCore!=null) {
				int playerState = playCore.PlayCoreGetCameraPlayerState();
				if (playerState==PLAYING) {
					ivPlay.setImageResource(R.drawable.playview_puase);
					playCore.Pause();
					playCore.Realse();
				}else if (playerState==3) {
					playCore.Stop();
					playCore.Realse();
					tvState[totalView].setText(getString(R.string.ready));
					addImageViews[totalView].setVisibility(View.VISIBLE);
					progressBars[totalView].setVisibility(View.GONE);
				}else{
					ivPlay.setImageResource(R.drawable.playview_play);
					playCore.Resume();
				}
			}
			break;
		case R.id.btn_pb_sound://声音
			setIsAudio(playerCores.get(totalView));
			break;
		case R.id.btn_pb_allplay://一键播放
			// Each core is toggled on its own. If window 0 is playing and window 1 is paused, one
			// press pauses window 0 and resumes window 1. The play button icon is not changed
			// here.
			for (Map.Entry<Integer, PlayerCore> entry : playerCores.entrySet()) {
				PlayerCore playerCore = entry.getValue();
				if (playerCore!=null) {
					if (playerCore.PlayCoreGetCameraPlayerState()==PLAYING) {
						playerCore.Pause();
						playerCore.Realse();
					}else {
						playerCore.Resume();
					}
				}
			}
			break;
		case R.id.iv_firstview_playback_add://添加视频进入窗口
			// totalView is set before the search screen opens, so the request 33 result fills this
			// window.
			totalView=0;
			Intent intentS = new Intent();
			intentS.setClass(con, AcSearchPlayback.class);
			intentS.putExtra("isSingleSelect", true);
			startActivityForResult(intentS, 33);
			setSeekTimeBarWhichShow(totalView);
			break;
		case R.id.iv_secondview_playback_add:
			totalView=1;
			Intent intent2 =new Intent();
			intent2.setClass(con, AcSearchPlayback.class);
			intent2.putExtra("isSingleSelect", true);
			startActivityForResult(intent2, 33);
			setSeekTimeBarWhichShow(totalView);
			break;
		case R.id.iv_thirdview_playback_add:
			totalView=2;
			Intent intent3 =new Intent();
			intent3.setClass(con, AcSearchPlayback.class);
			intent3.putExtra("isSingleSelect", true);
			startActivityForResult(intent3, 33);
			setSeekTimeBarWhichShow(totalView);
			break;
		case R.id.iv_fourthview_playback_add:
			totalView=3;
			Intent intent4 =new Intent();
			intent4.setClass(con, AcSearchPlayback.class);
			intent4.putExtra("isSingleSelect", true);
			startActivityForResult(intent4, 33);
			setSeekTimeBarWhichShow(totalView);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 33 fills the single window at totalView. If reading the bundle throws, the catch
		// skips the two visibility changes that follow.
		if (requestCode==33) {
			if (resultCode==con.RESULT_OK) {
				try {
					setTotalRlViewSelected();
					Bundle bundle = data.getExtras();
					getBundleDataAndCreatePlayerCore(bundle);
					addImageViews[totalView].setVisibility(View.GONE);
					progressBars[totalView].setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if (requestCode==32) {
			// Request 32 fills windows from 0 upward, one per result entry. seekTimeBars[i] and
			// totalView advance together, so each entry gets its own window's bar.
			if (resultCode==con.RESULT_OK) {
				try {
					int intExtra = data.getIntExtra("listsize", 0);
					totalView=0;
					// A listsize of 0 returns here. The windows keep their previous content, but
					// the selection index is already 0.
					if (intExtra==0) {
						return;
					}
					Bundle bundle=data.getExtras();
					TDateTime startTime = (TDateTime) bundle.getSerializable("startTime");
					TDateTime endTime = (TDateTime) bundle.getSerializable("endTime");
					HashMap<String, List<TVideoFile>> files = (HashMap<String, List<TVideoFile>>) bundle.getSerializable("TVideoFileDataList");
					ArrayList<SearchPlayBackFileBean> beans = (ArrayList<SearchPlayBackFileBean>) bundle.getSerializable("PlayBackSearchResultListBean");
					// With listsize 2, windows 0 and 1 are filled and totalView ends at 2. A fifth
					// entry would index past the arrays, and the catch below would then skip the
					// clearing loop.
					for (int i = 0; i < intExtra; i++) {
						setTotalRlViewSelected();
						SearchPlayBackFileBean bean = beans.get(i);
						List<TVideoFile> videoFiles = files.get(bean.getDevId());
						createPlayerCoreForData(seekTimeBars[i], startTime, endTime, videoFiles, bean.getDevId(), bean.getDvrName(), bean.getDevName());
						addImageViews[totalView].setVisibility(View.GONE);
						progressBars[totalView].setVisibility(View.VISIBLE);
						totalView++;
					}
					// Clears the windows not filled this time, counting down from 3 to totalView.
					// Each leftover core is paused and released but kept in playerCores, so the
					// next setup of that window reuses it. The false flag makes the handler drop
					// that window's messages.
					for (int i = 3; i >= totalView; i--) {
						addImageViews[i].setVisibility(View.VISIBLE);
						PlayerCore unusedCore = playerCores.get(i);
						if (unusedCore != null) {
							unusedCore.Pause();//暂停
							unusedCore.Realse();//释放资源
						}
						playImageViews[i].setVisibility(View.GONE);
						tvState[i].setText(getString(R.string.ready));
						isRunningThreadMap.put(i, false);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume, so the screen returns to portrait after any other activity
		// changed the orientation.
		con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	//高亮选择的播放窗口
	private void setTotalRlViewSelected() {
		// Clears every highlight before setting one, so exactly one window appears selected.
		for (int i = 0; i < relativeLayouts.length; i++) {
			relativeLayouts[i].setSelected(false);
		}
		relativeLayouts[totalView].setSelected(true);
	}

	//用于当切换点击的播放窗口时对各个按钮的视觉效果切换
	private void setIvRecordState(PlayerCore playerCore){
		// A window with no core shows the not-recording and sound-off looks.
		if (playerCore ==null) {
			ivCut.setSelected(false);
			ivSound.setImageResource(R.drawable.playview_cloud_sound);
		}else {
			if (playerCore.GetIsSnapVideo()) {
				ivCut.setSelected(true);
			}else {
				ivCut.setSelected(false);
			}
			if (playerCore.GetIsVoicePause()) {
				ivSound.setImageResource(R.drawable.playview_cloud_sound);
			}else {
				ivSound.setImageResource(R.drawable.playview_cloud_sound_h);
			}
		}
	}
	//打开声音
	private void isOpenSound(PlayerCore playerCore) {
		// GetIsVoicePause true means audio is paused, so this opens it. Otherwise it closes it.
		// Each change also updates the sound icon.
		try {
			if (playerCore!=null) {
				if (playerCore.GetIsVoicePause()) {
					playerCore.OpenAudio();
					ivSound.setImageResource(R.drawable.playview_cloud_sound_h);
				}else {
					playerCore.CloseAudio();
					ivSound.setImageResource(R.drawable.playview_cloud_sound);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于创建播放内核
	 * @param seekTimeBar
	 * @param time
	 * @param endTime
	 * @param videoFileDataList
	 * @param DevId
	 * @param DvrName
	 * @param DevName
	 */
	private void createPlayerCoreForData(SeekTimeBar seekTimeBar,TDateTime time,TDateTime endTime,List<TVideoFile> videoFileDataList,String DevId,String DvrName,String DevName){
		
		// The window's existing core is reused when present; otherwise a new one is created.
		// imageDir and videoDir end up holding the last window set up, while imageDirMap and
		// videoDirMap keep the directories of each window.
		seekBarDatas.put(totalView, videoFileDataList);
		// The fetched core is put back into playerCores under the same index, so a new core is
		// stored and a reused one replaces itself.
		PlayerCore playerCore = playerCores.get(totalView);
		if (playerCore==null) {
			playerCore = new PlayerCore(con);
		}
		playImageViews[totalView].setVisibility(View.VISIBLE);
		// The window's play ImageView and the device id are passed to InitParam before the video
		// path is set and playback starts.
		playerCore.InitParam(DevId, -1, playImageViews[totalView]);
		playerCores.put(totalView, playerCore);
		imageDir = Utils.getCurrentImageDir(DvrName, DevName);
		videoDir = Utils.getCurrentVideoDir(DvrName, DevName);
		imageDirMap.put(totalView, imageDir);
		videoDirMap.put(totalView, videoDir);
		playerCore.SetVideoPath(videoDir);
		// The seek bar passed in should belong to totalView, since viewUpdate files the thread and
		// running flag under totalView.
		viewUpdate(seekTimeBar, playerCore, time, endTime, videoFileDataList,DevId);
	}

	/**
	 * 收集各种用于创建播放内核初始化参数的数据
	 * @param bundle
	 */
	private void getBundleDataAndCreatePlayerCore(Bundle bundle) {

		// These are the same steps as createPlayerCoreForData, except that the data comes from the
		// single-select result bundle and the seek bar is taken from totalView.
		TDateTime startTime = (TDateTime) bundle.getSerializable("startTime");
		TDateTime endTime = (TDateTime) bundle.getSerializable("endTime");
		List<TVideoFile> TVideoFiles = (List<TVideoFile>) bundle.getSerializable("TVideoFileDataList");
		seekBarDatas.put(totalView, TVideoFiles);
		String DevId = bundle.getString("DevId");
		String DvrName = bundle.getString("DvrName");
		String DevName = bundle.getString("DevName ");

		PlayerCore playerCore = playerCores.get(totalView);
		if (playerCore==null) {
			playerCore = new PlayerCore(con);
		}
		playImageViews[totalView].setVisibility(View.VISIBLE);
		playerCore.InitParam(DevId, -1, playImageViews[totalView]);
		playerCores.put(totalView, playerCore);
		imageDir = Utils.getCurrentImageDir(DvrName, DevName);
		videoDir = Utils.getCurrentVideoDir(DvrName, DevName);
		imageDirMap.put(totalView, imageDir);
		videoDirMap.put(totalView, videoDir);
		playerCore.SetVideoPath(videoDir);
		viewUpdate(seekTimeBars[totalView], playerCore, startTime, endTime, TVideoFiles,DevId);

	}

	/**
	 * 播放路径
	 * @param TVideoFileDataList 
	 */
	public void viewUpdate(SeekTimeBar seekTimeBar,PlayerCore playerCore,TDateTime time,TDateTime endTime, List<TVideoFile> TVideoFileDataList,String DevId) {
		// Playback starts first. Then the window is marked running and a fresh polling thread is
		// stored in its slot. The previous thread for that slot fails its loop check and exits
		// after its current sleep.
		Play(seekTimeBar, playerCore, time, endTime);
		isRun=true;
		seekTimeBar.setTimeArea(TVideoFileDataList);
		isRunningThreadMap.put(totalView, true);
		StateThread stateThread = new StateThread(seekTimeBar, totalView,DevId,playerCore);
		stateThreads[totalView] = stateThread;
		stateThread.start();
	}

	/**
	 * 播放
	 * @param time 
	 * @param endTime 
	 */
	public void Play(SeekTimeBar seekTimeBar,PlayerCore playerCore,TDateTime time, TDateTime endTime) {

		// Player state 6 only resumes, without touching the time range. In other cases an active
		// connection is stopped first. Playback is set up only when the player state is 2, 0, 3 or
		// -10; any other state leaves the core untouched.
		if (playerCore.GetPlayerState() == 6) {
			playerCore.Resume();
		} else {
			// 1:正在连接，2：正在播放
			if (playerCore.PlayCoreGetCameraPlayerState() == 1
					|| playerCore.PlayCoreGetCameraPlayerState() == 2) {
				playerCore.Stop();
			}

			if (playerCore.GetPlayerState() == 2
					|| playerCore.GetPlayerState() == 0
					|| playerCore.GetPlayerState() == 3
					|| playerCore.GetPlayerState() == -10) {
				
				// The seek bar gets its date and the core before the core starts, so the bar can
				// use the core from the first frame.
				seekTimeBar.setDate(TDateTimeToData(time));
				seekTimeBar.setPlayCoreAndParameters(playerCore, time, endTime, playType);//第一步:播放设备进行各种参数设置
				playerCore.PlayTimeFile(time, endTime,playType);//第二步:播放设备进行播放录像调用
				playerCore.CloseAudio();//第三步:播放设备关闭声音,如果需要打开,调用OpenAudio()
			}
		}
	}


	public String TDateTimeToData(TDateTime time) {
		// Joins the fields with hyphens and no zero padding, so month 3 and day 7 end in "-3-7".
		return time.iYear + "-" + time.iMonth + "-" + time.iDay;
	}

	/**
	 * 实时帧率等获取
	 */
	public String getPlayFrameRate(PlayerCore playerCore) {
		// Returns an empty string unless the core has a device number and reports PLAYING. The
		// bit-rate value divided by 8 is what gets labelled kbps.
		String rate = "";
		if (isPrepared(playerCore)) {
			if (isPlayed(playerCore)) {
				rate = playerCore.GetPlayFrameRate() + "fps "
						+ playerCore.GetFrameBitRate() / 8 + "kbps "
						+ playerCore.GetConnectedType();
			}
		}
		return rate;
	}

	public boolean isPrepared(PlayerCore playerCore) {
		// A core counts as prepared only when it is non-null and its DeviceNo is non-empty.
		return playerCore != null && !TextUtils.isEmpty(playerCore.DeviceNo);
	}

	public boolean isPlayed(PlayerCore playerCore) {
		return isPrepared(playerCore)
				&& playerCore.PlayCoreGetCameraPlayerState() == PLAYING;
	}

	/**
	 * 状态线程,每隔500毫秒调用一次(视频回放使用)
	 *
	 */
	class StateThread extends Thread {
		/**
		 * The window index, device id, core and seek bar are fixed when the thread is built, so a
		 * thread always reports on the same window.
		 */
		private int position;
		private String devId;
		private PlayerCore playerCore;
		private SeekTimeBar totalSeekBar;

		public StateThread(SeekTimeBar totalSeekBar,int position,String devId,PlayerCore playerCore) {
			this.devId=devId;
			this.position=position;
			this.playerCore=playerCore;
			this.totalSeekBar=totalSeekBar;
		}

		@Override
		public void run() {

			String playInfo;
			// The loop stops when isRun is false, when a newer thread has taken this window's
			// slot, or when the activity is destroyed.
			while (isRun && stateThreads[position] == this && !con.isDestroyed()) {
				// Any exception in one poll is swallowed. The thread still sleeps and tries again
				// on the next cycle.
				try {
					playInfo = getPlayFrameRate(playerCore);// 获取实时帧率等信息
					int playerState = playerCore.PlayCoreGetCameraPlayerState();//获取设备当前的状态
					Log.i("fg", playerState+"");
					// Sent along so the handler can move the seek bar if this window is selected.
					long seekbarTime = playerCore.GetCurrentTime_Int();//获取播放到的当前时间
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("DevId", devId);
					bundle.putInt("SendMsgPosition", position);
					bundle.putLong("SeekbarTime", seekbarTime);
					msg.what = STATE;
					msg.arg2 = playerState;
					msg.setData(bundle);
					msg.obj = playInfo;
					handler.sendMessage(msg);
					// Sent on every cycle, separately from the state message.
					int netType = Utils.GetNetype(con);
					Message msgs = new Message();
					msgs.what = NET_STATE;
					msgs.obj = netType;
					handler.sendMessage(msgs);
				} catch (Exception e) {

				}
				try {
					// Sets the 500 ms polling period. An interrupt is only printed, and the loop
					// goes on.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}
	//设置截图参数并调用截图
	public void setSnap(PlayerCore playerCore) throws Exception{
		// The snapshot needs a core in the selected window, an available SD card and that window's
		// image directory. Each missing requirement shows its own toast and stops.
		if (playerCore==null) {
			Show.toast(con, R.string.only_play_snap);
			return;
		}
		if(!Utility.isSDCardAvaible()){
			Show.toast(con, R.string.sdcard_unavaible);
			return;
		}
		// Uses the image directory of the selected window.
		if (!LocalFile.CreateDirectory(imageDirMap.get(totalView))) {
			Show.toast(con, R.string.snap_fail);
			return;
		}
		// Only the album path and the snap flag are set here. The confirmation toast appears right
		// after the request is made.
		playerCore.SetAlbumPath(imageDirMap.get(totalView));
		playerCore.SetSnapPicture(true);
		Show.toast(con, getString(R.string.image_save_in)+imageDirMap.get(totalView));
	}
	//设置录制参数并开始录制视频
	private void recordVideo(PlayerCore playerCore){
		// Recording toggles on GetIsSnapVideo. It needs a core, an SD card and that window's video
		// directory.
		if(playerCore == null){
			Show.toast(con, R.string.only_play_snap);
			return;
		}
		if(!Utility.isSDCardAvaible()){
			Toast.makeText(con, R.string.sdcard_unavaible, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!LocalFile.CreateDirectory(videoDirMap.get(totalView))) {
			Toast.makeText(con, R.string.snap_fail,Toast.LENGTH_SHORT).show();
			return ;
		}
		// Stopping hides the window's recording label and shows where the video was saved.
		if (playerCore.GetIsSnapVideo()) {
			tvCutVideoViews[totalView].setVisibility(View.GONE);
			ivCut.setSelected(false);
			playerCore.SetSnapVideo(false);
			Show.toast(con, getString(R.string.video_save_in)+videoDirMap.get(totalView));
			// getAudio returns true while voice is paused. Audio is closed only when this window's
			// start of recording opened it and it is still open.
			if (forceOpenVoice.remove(totalView) != null && !getAudio(playerCore)) {
				setIsAudio(playerCore, false);
			}
		}else {
			// Starting marks the button and shows the recording label. If audio is paused, audio
			// is opened and the window is remembered in forceOpenVoice, so that stopping can close
			// it again.
			ivCut.setSelected(true);
			tvCutVideoViews[totalView].setVisibility(View.VISIBLE);
			playerCore.SetSnapVideo(true);
			if (getAudio(playerCore)) {
				setIsAudio(playerCore, true);//对应上一个if判断
				forceOpenVoice.put(totalView, true);//对应上一个if判断
			}
		}
	}

	/**
	 * Returns the paused flag. An unprepared core gives false, so recording on it never opens
	 * audio.
	 */
	public boolean getAudio(PlayerCore playerCore){
		if (isPrepared(playerCore)) {
			return playerCore.GetIsVoicePause();
		}
		return false;
	}

	/**
	 * Returns the paused flag after the change. An unprepared core is left alone and reports true.
	 */
	public boolean setIsAudio(PlayerCore playerCore,boolean isOpen) {
		if (isPrepared(playerCore)) {
			if(isOpen){
				playerCore.OpenAudio();
			}else {
				playerCore.CloseAudio();
			}
			return playerCore.GetIsVoicePause();
		}
		return true;
	}
	//获得声音状态和设置声音
	public boolean setIsAudio(PlayerCore playerCore) {
		if (isPrepared(playerCore)) {
			boolean audio = IsAudio(playerCore);
			if (audio) {
				playerCore.CloseAudio();
				ivSound.setImageResource(R.drawable.playview_cloud_sound);
			} else {
				playerCore.OpenAudio();
				ivSound.setImageResource(R.drawable.playview_cloud_sound_h);
			}
			return playerCore.GetIsVoicePause();
		}
		return true;
	}

	/**
	 * True only for a prepared core whose voice is not paused.
	 */
	public boolean IsAudio(PlayerCore playerCore) {
		if (isPrepared(playerCore)) {
			return !playerCore.GetIsVoicePause();
		}
		return false;

	}
	//根据播放信息来刷新底部菜单
	private void setBottomState(){
		PlayerCore playerCore = playerCores.get(totalView);
		setIvRecordState(playerCore);
		if (playerCore !=null) {
			if (playerCore.PlayCoreGetCameraPlayerState()==PLAYING) {
				ivPlay.setImageResource(R.drawable.playview_play);
				if (playerCore.GetIsVoicePause()) {
					ivSound.setImageResource(R.drawable.playview_cloud_sound);
				} else {
					ivSound.setImageResource(R.drawable.playview_cloud_sound_h);
				}
			} else{
				ivPlay.setImageResource(R.drawable.playview_puase);
			} 
			if (playerCore.GetIsSnapVideo()) {
				ivCut.setSelected(true);
			}else {
				ivCut.setSelected(false);
			}
		} else {
			ivPlay.setImageResource(R.drawable.playview_puase);
			ivSound.setImageResource(R.drawable.playview_cloud_sound);
		}
	}


}
