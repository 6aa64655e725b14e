/*
 * Arranges a fixed set of VideoCanvas windows on the pages of a ViewPager. initData(Activity, …)
 * creates them once, and every other public method returns early until it has. The nodes array
 * marks which windows have a channel. The shared index selected is set by select and read by every
 * play control and by report, which pushes the selected window's flags to the StateChangeListener.
 * PageAdapter groups the windows onePageNum at a time and rebuilds every page on
 * notifyDataSetChanged. startGetState polls window states through the handler; stopDelayed(true)
 * stops that polling and stops all windows after STOP_DELAY ms. The rebuilding flag keeps page
 * changes made by the code from counting as user swipes.
 */
package com.dalbetra.entity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalbetra.R;
import com.dalbetra.utils.Utils;

import java.util.List;

/**
 * 实时预览的播放布局：16 个 VideoCanvas 视窗，每页 1/4/9/16 个，左右翻页。
 * One window is selected; play/stop, record, snapshot, sound, talk and stream act on it, and its
 * state goes to the StateChangeListener. Window i plays node i of the list given to initData.
 */
public class PlayLayout extends ViewPager {

	public static final int MAX_WINDOWS = 16;
	/**
	 * Compared with VideoCanvas.getState in updateStates: CONNECTING shows the progress bar,
	 * PLAYING selects the playing form of the state text.
	 */
	private static final int CONNECTING = 1;
	private static final int PLAYING = 2;
	private static final int STATE_PERIOD = 1000;
	private static final int STOP_DELAY = 1500;

	private Activity activity;
	private VideoCanvas[] canvases;
	/**
	 * nodes[i] is the node in window i or null for an empty window; it is checked before any
	 * window is played, stopped or reported.
	 */
	private PlayNode[] nodes = new PlayNode[MAX_WINDOWS];
	private int onePageNum = 4;
	/**
	 * Keeps the portrait per-page count while landscape forces one window per page.
	 */
	private int pageNumBeforeLand = 4;
	private boolean isLand = false;
	/**
	 * Index 0 to MAX_WINDOWS-1; its page is selected / onePageNum, e.g. window 6 with 4 per page
	 * is on page 1.
	 */
	private int selected = 0;
	/**
	 * Gates stateRunnable: a run already posted does nothing and stops rescheduling itself once
	 * this is false.
	 */
	private boolean getState = false;
	private boolean rebuilding = false;
	private StateChangeListener stateChangeListener;
	private OnPageChangeListener pageChangeListener;
	private Handler handler = new Handler();

	public PlayLayout(Context context) {
		this(context, null);
	}

	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new PageAdapter());
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				// 用户翻页后选中该页第一个视窗
				if (!rebuilding && canvases != null && selected / onePageNum != page) {
					// A swipe to page 2 with 4 windows per page selects window 8; no reselect
					// happens when the page already holds the selected window.
					select(page * onePageNum);
				}
			}
		});
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		// Only one outside listener is kept: setting a new one removes the old one, while the
		// internal listener added in the constructor stays.
		if (pageChangeListener != null) {
			removeOnPageChangeListener(pageChangeListener);
		}
		pageChangeListener = listener;
		addOnPageChangeListener(listener);
	}

	public void setStateChangeListener(StateChangeListener listener) {
		stateChangeListener = listener;
	}

	/**
	 * Builds the windows on the first call. nodeID is the window selected at the start.
	 */
	public void initData(Activity activity, List<PlayNode> list, boolean isPlay, int nodeID) {
		this.activity = activity;
		if (canvases == null) {
			canvases = new VideoCanvas[MAX_WINDOWS];
			for (int i = 0; i < MAX_WINDOWS; i++) {
				canvases[i] = new VideoCanvas(0, 0, activity, false);
				final int index = i;
				canvases[i].setClickListenser(new OnClickListener() {
					@Override
					public void onClick(View v) {
						select(index);
					}
				});
			}
			layoutCanvases();
			rebuilding = true;
			// The page count goes from 0 to real pages here; rebuilding stops that page change
			// from moving the selection.
			getAdapter().notifyDataSetChanged();
			rebuilding = false;
		}
		// Clamped to a valid window, e.g. -1 becomes 0 and 20 becomes 15.
		selected = Math.max(0, Math.min(MAX_WINDOWS - 1, nodeID));
		initData(list, isPlay);
	}

	/**
	 * Puts node i of the list into window i; windows past the list's end are stopped and emptied.
	 */
	public void initData(List<PlayNode> list, boolean isPlay) {
		if (canvases == null) {
			return;
		}
		for (int i = 0; i < MAX_WINDOWS; i++) {
			// A null or short list leaves the remaining windows empty.
			PlayNode node = (list != null && i < list.size()) ? list.get(i) : null;
			VideoCanvas canvas = canvases[i];
			if (node == null) {
				// Only a window that held a node before is stopped; nodes[i] is updated at the end
				// of the loop, so it still holds the old value here.
				if (nodes[i] != null) {
					stop(canvas);
				}
				canvas.setIvAdd(true);
				canvas.setProgressVisible(false);
				canvas.setStateVisible(false, "");
			} else {
				canvas.Prepare(i, node.getName(), node.getDeviceId(), node.getRoute(), isPlay);
				if (!isPlay) {
					canvas.setProgressVisible(false);
					canvas.setStateVisible(true, activity.getString(R.string.ready));
				}
			}
			nodes[i] = node;
		}
		rebuilding = true;
		// Turns to the selected window's page without reselecting; select then highlights it and
		// reports its state.
		setCurrentItem(selected / onePageNum, false);
		rebuilding = false;
		select(selected);
	}

	/**
	 * Shows num windows (1, 4, 9 or 16) on each page and turns to the page of the selected window.
	 */
	public void setOnePageNum(int num) {
		onePageNum = num;
		layoutCanvases();
		// Worked example: 9 windows per page and selected 10 gives page 1.
		int page = selected / onePageNum;
		// 重建页面时 ViewPager 自己换的页不算用户翻页
		rebuilding = true;
		getAdapter().notifyDataSetChanged();
		setCurrentItem(page, false);
		rebuilding = false;
		// Called directly so the outside listener learns the page even when setCurrentItem left
		// the pager on the same item.
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(page);
		}
	}

	/**
	 * Landscape shows the selected window alone and full screen; portrait brings back the earlier
	 * windows per page.
	 */
	public void setLand(boolean land) {
		// Repeating the current orientation does nothing, so pageNumBeforeLand is never
		// overwritten with 1.
		if (canvases == null || land == isLand) {
			return;
		}
		isLand = land;
		for (VideoCanvas canvas : canvases) {
			canvas.setFullScreen(land);
		}
		if (land) {
			// Example: 9 per page becomes 1 in landscape and 9 again when back in portrait.
			pageNumBeforeLand = onePageNum;
			setOnePageNum(1);
		} else {
			setOnePageNum(pageNumBeforeLand);
		}
	}

	public void setScreenScale(boolean isScreenScale) {
		if (canvases == null) {
			return;
		}
		for (VideoCanvas canvas : canvases) {
			canvas.setScreenScale(isScreenScale);
		}
	}

	/** 播放所有有通道、还没在播放的视窗 */
	public void RefreshAll() {
		if (canvases == null) {
			return;
		}
		for (int i = 0; i < MAX_WINDOWS; i++) {
			if (nodes[i] != null && !canvases[i].isPlayed()) {
				canvases[i].Play();
			}
		}
	}

	public void StopAll() {
		if (canvases == null) {
			return;
		}
		for (int i = 0; i < MAX_WINDOWS; i++) {
			if (nodes[i] != null) {
				stop(canvases[i]);
			}
		}
		// Reports after stopping so the controls show the selected window as stopped.
		report();
	}

	/**
	 * true: stops every window after a short delay (the fragment is leaving); false: cancels that
	 * stop (it came back in time).
	 */
	public void stopDelayed(boolean stop) {
		// A pending stop is always cancelled first, so calling true again restarts the delay and
		// false cancels it. Polling stays off until startGetState is called.
		handler.removeCallbacks(stopRunnable);
		if (stop) {
			getState = false;
			handler.removeCallbacks(stateRunnable);
			handler.postDelayed(stopRunnable, STOP_DELAY);
		}
	}

	/** Polls the windows' states every second until stopDelayed(true). */
	public void startGetState() {
		getState = true;
		handler.removeCallbacks(stateRunnable);
		handler.post(stateRunnable);
	}

	/** Whether the selected window has a channel ready to play. */
	public boolean isPrepared() {
		// False before initData and for an empty window.
		return canvases != null && nodes[selected] != null && canvases[selected].isPrepared();
	}

	/** 播放/停止当前视窗 */
	public void playAndStop() {
		if (!isPrepared()) {
			return;
		}
		VideoCanvas canvas = canvases[selected];
		// Stopping reports isPlaying at once; playing leaves the new state to the next polling
		// run.
		if (canvas.isPlayed()) {
			stop(canvas);
			if (stateChangeListener != null) {
				stateChangeListener.isPlaying(selected, false);
			}
		} else {
			canvas.Play();
		}
	}

	public void snap() throws Exception {
		if (!checkPlayed()) {
			return;
		}
		canvases[selected].setSnap();
	}

	/** 当前视窗开始/停止录像 */
	public void record() throws Exception {
		if (!checkPlayed()) {
			return;
		}
		VideoCanvas canvas = canvases[selected];
		canvas.setVideo();
		if (stateChangeListener != null) {
			// Reports the recording state read after the toggle.
			stateChangeListener.isRecord(selected, canvas.getVideoRecordState());
		}
	}

	/** 当前视窗打开/关闭声音 */
	public void setAudio() {
		if (!checkPlayed()) {
			return;
		}
		VideoCanvas canvas = canvases[selected];
		canvas.setIsAudio(!canvas.IsAudio());
		if (stateChangeListener != null) {
			stateChangeListener.isAudio(selected, canvas.IsAudio());
		}
	}

	/** 对讲开始/结束 */
	public void setPPT(boolean start) {
		// Talk needs only a prepared window, not a playing one, unlike the actions that use
		// checkPlayed.
		if (!isPrepared()) {
			return;
		}
		canvases[selected].setPPT(start);
		if (stateChangeListener != null) {
			stateChangeListener.isTalk(selected, canvases[selected].IsPPt());
		}
	}

	/** 当前视窗切换主/子码流 */
	public void setMediaStreamType() {
		if (isPrepared()) {
			canvases[selected].setMediaStreamType();
		}
	}

	/** Whether the selected window plays; if not, says so in a toast. */
	private boolean checkPlayed() {
		if (isPrepared() && canvases[selected].isPlayed()) {
			return true;
		}
		if (activity != null) {
			Show.toast(activity, R.string.only_play_snap);
		}
		return false;
	}

	private void select(int index) {
		if (canvases == null) {
			return;
		}
		selected = index;
		for (int i = 0; i < MAX_WINDOWS; i++) {
			// Only the new index is highlighted; every call also reports, even if the same window
			// is selected again.
			canvases[i].setHightLight(i == selected);
		}
		if (stateChangeListener != null) {
			stateChangeListener.showControlBtn(selected, isPrepared());
		}
		report();
	}

	/** Tells the listener the selected window's state. */
	private void report() {
		if (stateChangeListener == null || canvases == null) {
			return;
		}
		VideoCanvas canvas = canvases[selected];
		// For an empty window each flag reads false; the stream type is read from the canvas
		// either way.
		boolean has = nodes[selected] != null;
		stateChangeListener.isPlaying(selected, has && canvas.isPlayed());
		stateChangeListener.isRecord(selected, has && canvas.getVideoRecordState());
		stateChangeListener.isAudio(selected, has && canvas.IsAudio());
		stateChangeListener.isTalk(selected, has && canvas.IsPPt());
		stateChangeListener.isMainStream(selected, canvas.getStreamType());
	}

	private void stop(VideoCanvas canvas) {
		// Exceptions are logged and swallowed so loops over all windows go on to the rest.
		try {
			canvas.Stop();
		} catch (Exception e) {
			Log.w("PlayLayout", "stop", e);
		}
	}

	private void updateStates() {
		if (canvases == null || activity == null) {
			return;
		}
		for (int i = 0; i < MAX_WINDOWS; i++) {
			if (nodes[i] == null) {
				continue;
			}
			VideoCanvas canvas = canvases[i];
			int state = canvas.getState();
			String text = Utils.getPlayerCoreShowState(activity, state);
			canvas.setProgressVisible(state == CONNECTING);
			if (state == PLAYING) {
				canvas.setStateVisible(text, true);
			} else {
				canvas.setStateVisible(true, text);
			}
			// Every window with a node updates its own overlay, but only the selected one goes to
			// stateChange.
			if (i == selected && stateChangeListener != null) {
				stateChangeListener.stateChange(i, state, text);
			}
		}
		report();
	}

	private Runnable stateRunnable = new Runnable() {
		@Override
		public void run() {
			if (!getState) {
				return;
			}
			updateStates();
			// Reschedules only after a run that passed the getState check; startGetState's first
			// run is immediate, then one every STATE_PERIOD ms.
			handler.postDelayed(this, STATE_PERIOD);
		}
	};

	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			StopAll();
		}
	};

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Layout is redone in a posted task, outside the current layout pass, using the new
		// getWidth and getHeight.
		post(new Runnable() {
			@Override
			public void run() {
				layoutCanvases();
			}
		});
	}

	/** Places each window in its cell of the page grid. */
	private void layoutCanvases() {
		if (canvases == null) {
			return;
		}
		// Square grid: 4 per page on an 800x600 pager gives 2 columns and 400x300 cells; window 6
		// is in cell 2 at (0, 300).
		int cols = (int) Math.round(Math.sqrt(onePageNum));
		int w = getWidth() / cols;
		int h = getHeight() / cols;
		for (int i = 0; i < MAX_WINDOWS; i++) {
			int cell = i % onePageNum;
			canvases[i].setSize(w, h);
			canvases[i].setPosition(cell % cols * w, cell / cols * h);
		}
	}

	/** Page p holds windows p*onePageNum up to the next page's first. */
	class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Pages are MAX_WINDOWS / onePageNum rounded up: 16, 4, 2 or 1 for 1, 4, 9 or 16 per
			// page, and 0 before the windows exist.
			return canvases == null ? 0 : (MAX_WINDOWS + onePageNum - 1) / onePageNum;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, so
			// windows regroup when the per-page count changes.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			RelativeLayout rl = new RelativeLayout(getContext());
			// The last page may be short, e.g. page 1 at 9 per page holds windows 9 to 15.
			int end = Math.min(MAX_WINDOWS, (page + 1) * onePageNum);
			for (int i = page * onePageNum; i < end; i++) {
				View v = canvases[i].getView();
				// A view can have only one parent, so a window still attached to an older page is
				// detached before it is added here.
				if (v.getParent() != null) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				rl.addView(v);
			}
			container.addView(rl);
			return rl;
		}

		@Override
		public void destroyItem(ViewGroup container, int page, Object object) {
			RelativeLayout rl = (RelativeLayout) object;
			// Emptying the page frees its windows to be added to another page.
			rl.removeAllViews();
			container.removeView(rl);
		}
	}
}
