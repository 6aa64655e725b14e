/*
 * Pull-to-refresh ListView whose header row slides in and out through its top padding.
 * onTouchEvent turns finger travel into one of DONE, PULL, RELEASE or REFRESHING. setState updates
 * the header's label and progress bar, and for DONE and REFRESHING also its padding. Pulling does
 * nothing until a refresh listener is set.
 */
package com.dalbetra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalbetra.R;

/**
 * 下拉刷新列表：在列表顶部下拉到头部全部露出后松手，就调用 OnRefreshListener.onRefresh，
 * 直到 onRefreshComplete。The header is row 0, so the data rows start at position 1.
 */
public class PullListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** Finger travel per pixel of header shown. */
	private static final float RATIO = 2;

	private View header;
	private TextView tvText;
	private ProgressBar progress;
	private int headerHeight;
	private int state = DONE;
	private boolean tracking = false;
	private float startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullListView(Context context) {
		this(context, null);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.view_pull_header, this, false);
		tvText = (TextView) header.findViewById(R.id.pull_text);
		progress = (ProgressBar) header.findViewById(R.id.pull_progress);
		// Measured once with no size limit, so the header's natural height is known before any
		// layout. That height sets both the hidden padding and the release threshold.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		header.measure(unspecified, unspecified);
		headerHeight = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is followed only when the gesture starts with the first row showing.
			// Otherwise tracking begins at the first MOVE after the list has scrolled back to the
			// top, measured from that point.
			tracking = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking && getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking && state != REFRESHING && refreshListener != null) {
				// Example: with a 60 px header, a 160 px drag gives pull 80, so the state is
				// RELEASE and the top padding is 20. A 100 px drag gives 50, so the state is PULL
				// and the padding is -10, still partly hidden.
				float pull = (ev.getY() - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headerHeight ? RELEASE : PULL);
					header.setPadding(0, (int) pull - headerHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			// A refresh starts only when the finger lifts past the threshold. Lifting short of it
			// snaps the header away, and lifting during REFRESHING changes nothing.
			if (state == RELEASE) {
				setState(REFRESHING);
				refreshListener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		// Every event also reaches ListView, so ordinary scrolling keeps working alongside the
		// pull.
		return super.onTouchEvent(ev);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case DONE:
			header.setPadding(0, -headerHeight, 0, 0);
			progress.setVisibility(View.GONE);
			tvText.setText(R.string.pull_to_refresh);
			break;
		case PULL:
			tvText.setText(R.string.pull_to_refresh);
			break;
		case RELEASE:
			tvText.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			progress.setVisibility(View.VISIBLE);
			tvText.setText(R.string.refreshing);
			break;
		}
	}
}
