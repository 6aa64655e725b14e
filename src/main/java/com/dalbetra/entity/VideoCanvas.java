/*
 * VideoCanvas builds one video tile, a RelativeLayout that stacks the image view the player draws
 * into, a red recording label, a spinner, a status strip and an add icon, and it drives one
 * PlayerCore for one device. Prepare gives the player its device id, stream and snapshot folders,
 * and then Play starts it. Callers poll getState, and the first time it sees state 2 it schedules
 * a thumbnail snapshot. Stop and Reconnect run stop on a background thread guarded by isStoping,
 * and Reconnect then has the handler build a fresh PlayerCore from the saved folders, stream,
 * audio wish and clean-view flag. isPrepared gates most player queries, and stop adds the player's
 * data count to the AppMain total.
 */
package com.dalbetra.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.fragment.FgLocalVideo;
import com.dalbetra.fragment.FgMediaManage;
import com.dalbetra.utils.Imagedeal;
import com.dalbetra.utils.LocalFile;
import com.dalbetra.utils.Utility;
import com.dalbetra.utils.Utils;

import java.io.File;

public class VideoCanvas {

	/**
	 * deleteSameThumb splits file names at this separator and compares the first part with the
	 * given name.
	 */
	private static final String SEPERATER = "-";

	public boolean isShow = false;

	/**
	 * Prepare sets this to true and getHasPrepare reads it; nothing in this class sets it back to
	 * false.
	 */
	public boolean hasPrepare = false;

	public static final int MAX_RECONNECT_COUNT = 10;

	/**
	 * Set by Prepare; getState saves its thumbnail in a subfolder of Config.ThumbDir named after
	 * this value.
	 */
	private int parentID;

	private RelativeLayout rlBackground;

	private Context context;

	// 状态布局
	ProgressBar progressBar;

	private TextView tvState;

	public ImageView ivAdd;

	public PlayerCore player;

	public String Name;

	public String DevId;

	// 重连次数
	private int ReconnectCount = 0;

	private boolean isFullScreen = false;

	private boolean isAutoPlay = false;

	// 是否打开声音
	public boolean IsOpenSound = false;

	public int MediaStreamType;

	public int StreamParserType;
	/**
	 * 物理索引位置
	 */
	int index;

	public ImageView imgVideo;

	public int tag;

	/**
	 * Set while a background stop runs; Play returns at once, and a second Stop or Reconnect
	 * thread quits without doing anything.
	 */
	boolean isStoping = false;

	/**
	 * setImgBtnVisible touches all eight slots, and the constructor fills none of them, so each
	 * slot must be set before that call.
	 */
	public ImageButton[] imgBtn = new ImageButton[8];

	CanvasInfo ci = new CanvasInfo();

	/**
	 * Always 0 or 1; Prepare, setStream and the reconnect handler pass it to InitParam, and
	 * setStream() and setMediaStreamType flip it.
	 */
	public int stream = 1;

	/**
	 * Worked out once by Prepare from ParentPath and reused by the snapshot and recording methods
	 * and by the reconnect handler.
	 */
	private String imageDir;
	private String videoDir;
	/**
	 * Stops getState from scheduling a second thumbnail capture while one is pending; it is
	 * cleared when the rates are null or both zero, or when the snap flag reads true 100 ms after
	 * the request.
	 */
	boolean isShot = false;
	public Imagedeal deal;
	/**
	 * Stops setMediaStreamType from starting another CameraSwitchChannel thread while one is still
	 * running.
	 */
	boolean isSetStream = false;
	public TextView tvisRecordingStatus;
	/**
	 * Views are added in z order: image, recording label, spinner, state strip, add icon. isScale
	 * picks FIT_CENTER over FIT_XY, and the recording label and the spinner start hidden.
	 */
	public VideoCanvas(int width, int height, Context _context, boolean isScale) {
		context = _context;
		this.isScale = isScale;
		appMain = (AppMain) context.getApplicationContext();
		// 背景色和边框布局
		rlBackground = new RelativeLayout(_context);
		LayoutParams params = new LayoutParams(width, height);
		params.rightMargin = 2;
		params.bottomMargin = 2;
		params.topMargin = 2;
		params.bottomMargin = 2;
		rlBackground.setLayoutParams(params);

		rlBackground.setPadding(2, 2, 2, 2);

		imgVideo = new ImageView(context);
		imgVideo.setScaleType(isScale ? ScaleType.FIT_CENTER
				: ScaleType.FIT_XY);
		imgVideo.setBackgroundResource(R.drawable.video_gray_bg);
		imgVideo.setPadding(2, 2, 2, 2);
		imgVideo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		tvisRecordingStatus = new TextView(context);
		tvisRecordingStatus.setTextColor(ColorStateList.valueOf(Color.RED));
		LayoutParams recparams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		recparams.addRule(RelativeLayout.ALIGN_TOP);
		recparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvisRecordingStatus.setPadding(0, 2, 7, 0);
		tvisRecordingStatus.setText("●REC");
		tvisRecordingStatus.setTextSize(18);
		tvisRecordingStatus.setLayoutParams(recparams);
		// The label is hidden before it is added, so a new tile never shows REC.
		setRecordingState(false);
		// progressBar
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminateDrawable(_context.getResources().getDrawable(R.drawable.progress_large));
		LayoutParams params2 = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);

		tvState = new TextView(context);
		tvState.setTextColor(ColorStateList.valueOf(Color.WHITE));
		tvState.setTextSize(10);
		tvState.setBackgroundColor(_context.getResources().getColor(
				R.color.gray_holo_dark));
		tvState.setSingleLine();
		tvState.setGravity(Gravity.CENTER);
		tvState.setText(getString(R.string.ready));
		LayoutParams tvStateLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		tvStateLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);

		rlBackground.addView(imgVideo);
		ivAdd = new ImageView(_context);
		ivAdd.setImageDrawable(_context.getResources().getDrawable(
				R.drawable.btn_live_add_pre));
		ivAdd.setLayoutParams(params2);
		tvState.setLayoutParams(tvStateLayoutParams);
		// The status strip spans the full width along the bottom edge, with 4 px margins.
		LayoutParams mateLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		mateLayoutParams.setMargins(4, 4, 4, 4);
		rlBackground.addView(tvisRecordingStatus);

		// The spinner and the add icon share the same centred params, so both sit in the middle of
		// the tile.
		rlBackground.addView(progressBar, params2);
		rlBackground.addView(tvState, mateLayoutParams);
		// 画加号
		rlBackground.addView(ivAdd);
		setProgressVisible(false);

		player = new PlayerCore(context);
		player.isQueryDevInfo = true;
	}

	/**
	 * Makes the same FIT_CENTER or FIT_XY choice as the constructor's isScale argument.
	 */
	public void setScreenScale(boolean isScreenScale) {
		imgVideo.setScaleType(isScreenScale ? ScaleType.FIT_CENTER
				: ScaleType.FIT_XY);
		Log.i("isScreenScale", "isScreenScale : " + isScreenScale);
	}

	// 是否播放音频
	public boolean isIsOpenSound() {
		return IsOpenSound;
	}

	public void setIsOpenSound(boolean isIsOpenSound) {
		this.IsOpenSound = isIsOpenSound;
	}

	/**
	 * Stops and releases any earlier session first, then sets up folders, device and stream and
	 * resets the reconnect count. ParentPath must not be null because replace is called on it.
	 * Audio is closed and IsAudio is cleared, so a later reconnect also starts silent until
	 * setIsAudio(true) is called.
	 */
	public void Prepare(int _parentID, String _Name, String _DevId,
			String ParentPath, boolean _isplay) {// 参数设置
		Log.d("playcoreinit", "playcoreinit");
		Name = _Name;
		parentID = _parentID;
		player.SetPPtMode(true);
		player.SetOpenLog(false);
		player.CloseAudio();
		IsAudio = false;
		player.Stop();
		player.Realse();
		progressBar.setVisibility(View.VISIBLE);
		ivAdd.setVisibility(View.GONE);
		imageDir = getCurrentImageDir(ParentPath);
		videoDir = getCurrentVideoDir(ParentPath);
		player.SetAlbumPath(imageDir);
		player.SetVideoPath(videoDir);
		DevId = _DevId;
		player.InitParam(DevId, stream, imgVideo);
		Log.d("clientid", stream + "");
		SetbCleanLastView(false);
		hasPrepare = true;
		ReconnectCount = 0;
		if (_isplay) {
			player.Play();
		}
	}
//	切换高清流，标准流
	int setStream() {
		if (stream == 1) {
			stream = 0;
		} else {
			stream = 1;
		}
		player.InitParam(DevId, stream, imgVideo);
		SetbCleanLastView(false);
		Play();
		return stream;
	}
	/**
	 * InitParam gets newStream at once, but the field is only set after Play, so a later reconnect
	 * also uses newStream.
	 */
	int setStream(int newStream) {
		player.InitParam(DevId, newStream, imgVideo);
		Log.d("clientid", stream + "");
		SetbCleanLastView(false);
		Play();
		stream =newStream;
		return stream;
	}
	/**
	 * 是否显示进度条
	 * 
	 * @param value
	 *            true 显示 flase 隐藏
	 */
	public void setProgressVisible(boolean value) {
		if (value) {
			if (progressBar.getVisibility() != View.VISIBLE) {
				progressBar.setVisibility(View.VISIBLE);
			}
		} else {
			if (progressBar.getVisibility() != View.GONE) {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置状态显示文字
	 * 
	 * @param vi
	 * @param state
	 */
	public void setStateVisible(boolean vi, String state) {
		if (vi) {
			tvState.setVisibility(View.VISIBLE);
			tvState.setText(state);
		} else {
			tvState.setVisibility(View.GONE);
			tvState.setText(state);
		}
	}

	/**
	 * Appends frame rate, bit rate and connection type, for example "state 25fps 512kbps "
	 * followed by the type. With vi false it neither hides the strip nor changes its text.
	 */
	public void setStateVisible(String state, boolean vi) {
		if (vi) {
			tvState.setVisibility(View.VISIBLE);
			tvState.setText(state + " " + player.GetPlayFrameRate() + "fps "
					+ player.GetFrameBitRate() + "kbps " + player.GetConnectedType());
		}
	}

	/**
	 * 规定加是否显示
	 * 
	 * @param vi
	 */
	public void setIvAdd(boolean vi) {
		if (vi) {
			ivAdd.setVisibility(View.VISIBLE);
		} else {
			ivAdd.setVisibility(View.GONE);
		}
	}

	/**
	 * Each "###" becomes a path separator; for example, "a###b" gives Config.UserImageDir +
	 * "a/b/".
	 */
	public String getCurrentImageDir(String ParentPath) {

		String phonename = ParentPath.replace("###", "/");
		String path = Config.UserImageDir + phonename + "/";
		System.out.println("图片地址：" + path);
		return path;
	}

	/**
	 * Builds the same directory as getCurrentImageDir from the same ParentPath.
	 */
	public String getCurrentVideoDir(String ParentPath) {
		String phonename = ParentPath.replace("###", "/");
		String path = Config.UserImageDir + phonename + "/";
		System.out.println("录像地址：" + path);
		return path;
	}

	/**
	 * 设置声音
	 * 
	 * @param vi
	 */
	public boolean setIsAudio(boolean vi) {
		IsAudio = vi;
		if (isPrepared()) {
			if (vi) {
				player.OpenAudio();

			} else {
				player.CloseAudio();
			}

			return player.GetIsVoicePause();
		} else {
			return true;
		}
	}

	/**
	 * Reports the inverse of the player's voice-pause flag, and false before the canvas is
	 * prepared.
	 */
	public boolean IsAudio() {
		if (isPrepared()) {
			return !player.GetIsVoicePause();
		} else {
			return false;
		}

	}

	public boolean IsPPt() {
		if (isPrepared()) {
			return player.GetIsPPT();
		} else {
			return false;
		}
	}

	/**
	 * Does nothing until the canvas is prepared.
	 */
	public void setPPT(boolean start) {
		if (isPrepared()) {
			if (start) {
				player.StartPPTAudio();
			} else {
				player.StopPPTAudio();
			}
		}
	}

	/**
	 * True only when the canvas is prepared and the player state equals 2, the same value getState
	 * waits for before taking a thumbnail.
	 */
	public boolean isPlayed() {
		return isPrepared() && player.PlayCoreGetCameraPlayerState() == 2;
	}

	public boolean getHasPrepare() {
		return hasPrepare;
	}

	/**
	 * Returns an empty string unless isPlayed is true; otherwise it uses the same fps/kbps/type
	 * format as setStateVisible(String, boolean).
	 */
	public String getPlayFrameRate() {
		String rate = "";
		if (isPrepared()) {
			if (isPlayed()) {
				rate = player.GetPlayFrameRate() + "fps "
						+ player.GetFrameBitRate() + "kbps " + player.GetConnectedType();
			}
		}
		return rate;
	}

	/**
	 * Returns null rather than zeros when not played; callers must check for null, as getState
	 * does.
	 */
	public int[] getPlayRate() {
		int[] rate = new int[2];
		if (isPrepared()) {
			if (isPlayed()) {
				rate[0] = player.GetPlayFrameRate();
				rate[1] = player.GetFrameBitRate();
				return rate;
			}
		}
		return null;
	}

	/**
	 * As a side effect, this shows or hides the REC label to match the player's own recording
	 * flag.
	 */
	public boolean getVideoRecordState() {
		if (isPrepared()) {
			boolean isRecord = player.GetIsSnapVideo();
			setRecordingState(isRecord);
			return isRecord;
		}
		return false;
	}

	/**
	 * Returns the raw state, or 0 when unprepared. The first time it sees 2 with isShot clear, it
	 * posts a check 500 ms later. If both rates are 0, isShot is cleared so a later poll tries
	 * again. Otherwise it requests a snapshot into ThumbDir/parentID/ and clears isShot 100 ms
	 * later only if the snap flag then reads true. If the flag reads false, isShot stays set and
	 * no new capture is scheduled.
	 */
	public int getState() {
		if (isPrepared()) {
			int result = player.PlayCoreGetCameraPlayerState();
			if (!isShot && result == 2) {
				isShot = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						int[] rates = getPlayRate();
						if (rates != null) {
							if (rates[0] == 0 && rates[1] == 0) {
								isShot = false;
								return;
							} else {
								try {
									setSnap(Config.ThumbDir + parentID + "/");
									handler.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											boolean isSnap=GetIsSnapPicture();
											Log.e("snapingThumb", "This issnaping thumb is " + isSnap);
											if(isSnap){
											
												isShot = false;
											}
											
										}
									}, 100);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							isShot = false;
						}
					}
				}, 500);
			}
			return result;
		} else {
			return 0;
		}
	}

	/**
	 * The right and bottom margins become minus twice the size; for example, 300×200 gives -600
	 * and -400. setPosition keeps this same rule.
	 */
	public void setSize(int width, int height) {
		deal = Imagedeal.getdeal(imgVideo);
		LayoutParams layoutParams = (LayoutParams) rlBackground
				.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		layoutParams.rightMargin = -2 * width;
		layoutParams.bottomMargin = -2 * height;
		rlBackground.setLayoutParams(layoutParams);
	}

	/**
	 * These getters read the layout params set by setSize and setPosition, not the measured size
	 * of the view.
	 */
	public int getLeft() {
		LayoutParams layoutParams = (LayoutParams) rlBackground
				.getLayoutParams();
		return layoutParams.leftMargin;
	}

	public int getTop() {
		LayoutParams layoutParams = (LayoutParams) rlBackground
				.getLayoutParams();
		return layoutParams.topMargin;
	}

	public int getWidth() {
		LayoutParams layoutParams = (LayoutParams) rlBackground
				.getLayoutParams();
		return layoutParams.width;
	}

	public int getHeight() {
		LayoutParams layoutParams = (LayoutParams) rlBackground
				.getLayoutParams();
		return layoutParams.height;
	}

	/**
	 * Prepared means a player exists and its DeviceNo is not empty.
	 */
	public boolean isPrepared() {
		return player != null && !TextUtils.isEmpty(player.DeviceNo);
	}

	/**
	 * Shows the spinner and the "connecting" text, loads the options file into Config.optionInfos
	 * the first time, and passes its fluency value to SetPlayModel before playing.
	 */
	public synchronized void Play() {
		if (isPrepared()) {
			if (isStoping) {
				return;
			}
			setProgressVisible(true);
			setStateVisible(true, context.getString(R.string.connecting));
			if (Config.optionInfos == null) {
				Config.optionInfos = Utils.readOption("/sdcard/Fseye/setting.dat");
			}
			player.SetPlayModel(Config.optionInfos.fluency);
			Log.d("optionInfos", "optionInfos.fluency 播放模式："
					+ Config.optionInfos.fluency);
			player.Play();
		}
	}
	
	// 重连
	public synchronized void Reconnect() {
		// stop runs off the calling thread and the old player is released. The RECONENT message then
		// builds the new player on the handler's thread; while isStoping is set, Play returns at once.
		new Thread() {
			@Override
			public void run() {
				// If a stop is already running, this reconnect is dropped completely and no
				// RECONENT message is sent.
				if (isStoping) {
					return;
				}
				isStoping = true;
				VideoCanvas.this.stop();
				player.Realse();
				isStoping = false;
				handler.sendEmptyMessage(RECONENT);
			}
		}.start();
	}

	/**
	 * RECONENT is the only message code the handler acts on; STATE and SNAP are ignored.
	 */
	protected static final int RECONENT = 1;

	protected static final int STATE = 0;

	protected static final int SNAP = 2;

	/**
	 * The audio wish, set to false by Prepare and changed by setIsAudio, that the reconnect
	 * handler applies to each new player.
	 */
	private boolean IsAudio;

	public int getReconnectCount() {
		return ReconnectCount;
	}

	/**
	 * A Handler made with no Looper argument binds to the thread that builds the canvas, so
	 * RECONENT runs there. datacount is reset so the next stop adds the new player's whole count.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE:
				break;
			case RECONENT:
				player = new PlayerCore(context);
				datacount = 0;
				player.SetPPtMode(true);
				player.SetOpenLog(false);
				if (IsAudio) {
					player.OpenAudio();
				} else {
					player.CloseAudio();
				}
				player.SetAlbumPath(imageDir);
				player.SetVideoPath(videoDir);
				player.InitParam(DevId, stream, imgVideo);
				SetbCleanLastView(tempbCleanLastView);
				Play();
				break;

			case SNAP:

				break;
			default:
				break;
			}
		};
	};
	/**
	 * The part of the player's data count already added to the AppMain total.
	 */
	long datacount = 0;

	/**
	 * 停止一个视频
	 */
	public synchronized void stop() {
		// Only the bytes the player drew since the last stop are added to the application-wide
		// total before the player is stopped; datacount is the player's count added so far.
		long count = player.getDataCount();
		// For example, a total of 1000, a player count of 300 and a datacount of 100 give 1200,
		// and datacount becomes 300.
		long data = appMain.getDataCount() + count - datacount;
		appMain.setDataCount(data);
		datacount = count;
		// State 1 leads to Realse; any other state leads to Stop. Calling getState here can also
		// schedule a thumbnail check.
		int playerState = getState();
		if (playerState == 1) {
			player.Realse();
		} else {
			player.Stop();
		}
	}

	/**
	 * 停止一个视频
	 */
	public void Stop() throws Exception {
		if (player.GetIsSnapVideo()) {
			player.SetSnapVideo(false);
			setRecordingState(false);
		}
		if (player.GetIsPPT()) {
			player.StopPPTAudio();
		}
		if (!player.GetIsVoicePause()) {
			player.CloseAudio();
		}

		new Thread() {
			public void run() {
				if (isStoping) {
					return;
				}
				isStoping = true;
				VideoCanvas.this.stop();
				isStoping = false;
				handler.sendEmptyMessage(STATE);
			};
		}.start();
	}

	public RelativeLayout getView() {
		return rlBackground;
	}

	/**
	 * setMargins keeps the right and bottom margins at minus twice the current size, so setSize
	 * should run first.
	 */
	public void setPosition(int left, int top) {
		LayoutParams layoutParams = (LayoutParams) rlBackground
				.getLayoutParams();
		layoutParams.leftMargin = left;
		layoutParams.topMargin = top;
		layoutParams.setMargins(left, top, -2 * layoutParams.width,
				-2 * layoutParams.height);
		rlBackground.setLayoutParams(layoutParams);
	}

	/**
	 * Both the tile and its image view are changed, so hiding the tile also hides the video
	 * surface.
	 */
	public void setVisibility(int value) {
		rlBackground.setVisibility(value);
		imgVideo.setVisibility(value);
	}

	/**
	 * A blue background marks the selected tile; gray is the default the constructor sets.
	 */
	public void setHightLight(boolean isHightLight) {
		if (isHightLight) {
			imgVideo.setBackgroundResource(R.drawable.video_blue_bg);
		} else {
			imgVideo.setBackgroundResource(R.drawable.video_gray_bg);
		}
	}

	public void setImgBtnVisible(int vi) {
		for (int i = 0; i < 8; i++) {
			imgBtn[i].setVisibility(vi);
		}
	}

	public boolean isEnable() {
		return rlBackground.getVisibility() == View.VISIBLE;
	}

	/**
	 * Full screen removes the padding; otherwise the padding is 1 px, not the 2 px the constructor
	 * sets.
	 */
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
		if (isFullScreen) {
			rlBackground.setPadding(0, 0, 0, 0);
		} else {
			rlBackground.setPadding(1, 1, 1, 1);
		}
	}

	public boolean IsFullScreen() {
		return isFullScreen;
	}

	public void setAutoPlay(boolean isFullScreen) {
		this.isAutoPlay = isFullScreen;
	}

	public boolean IsAutoPlay() {
		return isAutoPlay;
	}

	/**
	 * The parameter decides only whether the REC label is shown.
	 */
	public void setRecordingState(boolean isFullScreen) {
		if (isFullScreen) {
			tvisRecordingStatus.setVisibility(View.VISIBLE);
		} else {
			tvisRecordingStatus.setVisibility(View.GONE);
		}
	}

	/**
	 * While nothing has been added to the total yet (datacount is 0), this returns the player's
	 * live count.
	 */
	public long getDatacount() {
		if (datacount == 0) {
			return player.getDataCount();
		} else {
			return datacount;
		}
	}

	public void setDatacount(long _datacount) {
		datacount = _datacount;

	}

	/**
	 * Sleeps in one-second steps until the thread is interrupted, then returns -1, so it blocks
	 * the calling thread until then.
	 */
	public int firstLogin() {
		int result = -1;
		try {
			while (true) {
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	boolean isScale = false;

	private AppMain appMain;

	/**
	 * Needs imageDir from Prepare. It checks the SD card and the folder, with a toast on either
	 * failure, then sets the player's snapshot flag and sets FgMediaManage.isSnap.
	 */
	public void setSnap() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(context, R.string.sdcard_unavaible,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (!LocalFile.CreateDirectory(imageDir)) {
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		player.SetAlbumPath(imageDir);

		player.SetSnapPicture(true);

		Toast.makeText(
				context,
				context.getString(R.string.image_save_in)
						+ imageDir, Toast.LENGTH_SHORT).show();
		FgMediaManage.isSnap=true;
	}

	public boolean GetIsSnapPicture() {
		return player.GetIsSnapPicture();
	}

	/**
	 * Silent version used for thumbnails; the file name is always the device number plus ".jpg".
	 */
	public void setSnap(String filePath) throws Exception {
		if (!Utility.isSDCardAvaible()) {
			return;
		}

		if (!LocalFile.CreateDirectory(filePath)) {
			return;
		}
		player.SetAlbumPath(filePath, player.DeviceNo + ".jpg");
		player.SetSnapPicture(true);
	}

	/**
	 * Deletes at most one file: the first whose part before the first "-" equals name. For
	 * example, "cam1-77.jpg" matches "cam1"; names without "-" are skipped.
	 */
	void deleteSameThumb(String dirName, String name) {
		File file = new File(dirName);
		File[] sourceFiles = file.listFiles();

		for (int i = 0; i < sourceFiles.length; i++) {
			File tempFile = sourceFiles[i];
			Log.w("listFile", "listFile:" + tempFile.getName());
			if (tempFile.getName().contains(SEPERATER)) {
				String[] sp = tempFile.getName().split(SEPERATER);
				if (name.equals(sp[0])) {
					tempFile.delete();
					break;
				}
			}
		}
	}

	/**
	 * Toggles recording. It returns false only when the SD card or the folder check fails, and it
	 * sets FgLocalVideo.isRecord whether recording starts or stops.
	 */
	public boolean setVideo() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(context, R.string.sdcard_unavaible,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!LocalFile.CreateDirectory(videoDir)) {
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		boolean is = player.GetIsSnapVideo();
		if (is) {
			player.SetSnapVideo(false);
			setRecordingState(false);
			Toast.makeText(
					context,
					context.getString(R.string.video_save_in)
							+ 
							videoDir, Toast.LENGTH_SHORT).show();
		} else {
			player.SetSnapVideo(true);
			setRecordingState(true);
		}
		FgLocalVideo.isRecord=true;
		return true;
	}

	String getString(int resid) {
		return context.getString(resid);
	}

	public void setClickListenser(View.OnClickListener onClickListener) {
		rlBackground.setOnClickListener(onClickListener);
	}

	public void setOnTouchListener(View.OnTouchListener onTouchListener) {
		rlBackground.setOnTouchListener(onTouchListener);
	}

	/**
	 * Reads the current stream from the device info (1 if there is none), flips it and asks the
	 * player to switch. It returns -1 when isPlayed is false, otherwise the player's result.
	 */
	public int CameraSwitchChannel() {
		  int result  = -1;
	        if (isPlayed()) {
	        	stream = getStreamType();
	        	if(stream==1){
	        		stream = 0;
	        	}else{
	        		stream = 1;
	        	}
	        	Log.d("CameraSwitchChannel","CameraSwitchChannel:"+stream);
	            result = player.CameraSwitchChannel(stream);
	        }
	        return result;
	    }
	/**
	 * While played, the switch runs on a background thread guarded by isSetStream; otherwise the
	 * local stream is flipped, given to the player and played.
	 */
	public void setMediaStreamType() {
		if (isPlayed()) {
			if (!isSetStream) {
				isSetStream = true;
				new Thread() {
					public void run() {
						CameraSwitchChannel();
						isSetStream = false;
					};
				}.start();
			}

		} else {
			if (stream == 1) {
				stream = 0;
			} else {
				stream = 1;
			}
			player.setMediaStreamType(stream);
			Play();
		}
	}

	/**
	 * Defaults to 1 when there is no player or no device node info.
	 */
	public int getStreamType() {
		int result = 1;
		if (player != null && player.tDevNodeInfor != null) {
			result = player.tDevNodeInfor.streamtype;
		}
		return result;
	}
	/**
	 * Keeps the last value sent to the player so the reconnect handler can apply it again; Prepare
	 * sets it to false.
	 */
	public boolean tempbCleanLastView = true;
	// 是否清除最后一帧
	public void SetbCleanLastView(boolean isCleanLastView) {
		tempbCleanLastView = isCleanLastView;
		player.SetbCleanLastView(isCleanLastView);
	}

	public void release() {

	}

	public void SetStreamParserType(int i) {

	}


}
