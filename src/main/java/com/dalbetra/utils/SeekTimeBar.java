/*
 * A playback time bar that maps the span from start to end onto its width, colours the recorded
 * stretches and draws the current-time cursor. Touch does nothing until setPlayCoreAndParameters
 * has set a player and a span. While a drag is under way the dragging flag keeps setTime from
 * moving the cursor, so the cursor follows the finger. On release the cursor's time goes to seek,
 * which restarts the player from there. The player, the span, the recorded areas and currentSec
 * are shared by the setters, touch handling and drawing.
 */
package com.dalbetra.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.dalbetra.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 录像回放时间条：从左到右是 start 到 end 的时间段，有录像的时段着色，竖线是当前播放时间。
 * Dragging moves the line and shows the chosen time; on release the PlayerCore plays from it.
 * Times are seconds since 1970 in local time, as PlayerCore.GetCurrentTime_Int gives them.
 */
public class SeekTimeBar extends View {

	private PlayerCore playerCore;
	private TDateTime endTime;
	private int playType;
	/**
	 * All 0 until setPlayCoreAndParameters runs, so endSec <= startSec and both drawing and touch
	 * stop early.
	 */
	private long startSec, endSec, currentSec;
	/** Start and end second of each recording. */
	private List<long[]> areas = new ArrayList<long[]>();
	private String date = "";
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
	 */
	private boolean dragging = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;
	/**
	 * Both formats use the default time zone, as toSeconds does, so the labels show the same
	 * wall-clock times that were passed in.
	 */
	private SimpleDateFormat hourMinute = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat hourMinuteSecond = new SimpleDateFormat("HH:mm:ss");

	public SeekTimeBar(Context context) {
		this(context, null);
	}

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(12 * density);
	}

	/**
	 * The bar spans start to end; a seek plays from the chosen time to end with playType.
	 */
	public void setPlayCoreAndParameters(PlayerCore playerCore, TDateTime start, TDateTime end, int playType) {
		this.playerCore = playerCore;
		this.endTime = end;
		this.playType = playType;
		startSec = toSeconds(start.iYear, start.iMonth, start.iDay, start.iHour, start.iMinute, start.iSecond);
		endSec = toSeconds(end.iYear, end.iMonth, end.iDay, end.iHour, end.iMinute, end.iSecond);
		currentSec = startSec;
		invalidate();
	}

	/** 标出有录像的时段 */
	public void setTimeArea(List<TVideoFile> files) {
		areas.clear();
		if (files != null) {
			for (TVideoFile f : files) {
				areas.add(new long[] { toSeconds(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond),
						toSeconds(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond) });
			}
		}
		invalidate();
	}

	public void setDate(String date) {
		this.date = date;
		invalidate();
	}

	/** The time being played; ignored while the user drags. */
	public void setTime(long time) {
		if (!dragging) {
			currentSec = time;
			invalidate();
		}
	}

	/** The time at x pixels from the view's left, kept within the span. */
	long getTimeAt(float x) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		if (right <= left) {
			return startSec;
		}
		// Example: no padding, width 200, span 3600 s; x = 50 gives part 0.25 and startSec + 900.
		// Touches past either edge clamp to startSec or endSec.
		float part = Math.max(0, Math.min(1, (x - left) / (right - left)));
		return startSec + Math.round(part * (endSec - startSec));
	}

	private float getXOf(long time) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		if (endSec <= startSec) {
			return left;
		}
		// The float cast avoids integer division; times outside the span pin to the left or right
		// edge.
		float part = Math.max(0, Math.min(1, (float) (time - startSec) / (endSec - startSec)));
		return left + part * (right - left);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false on ACTION_DOWN means the rest of that gesture is not delivered here.
		if (playerCore == null || endSec <= startSec) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			// 拖动时不让外层（侧拉菜单）抢走触摸
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			currentSec = getTimeAt(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			currentSec = getTimeAt(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			dragging = false;
			currentSec = getTimeAt(event.getX());
			seek(currentSec);
			break;
		case MotionEvent.ACTION_CANCEL:
			// currentSec keeps the dragged time and no seek is made; the next setTime puts the
			// cursor back on the playing time.
			dragging = false;
			break;
		}
		invalidate();
		return true;
	}

	/** 从 time 开始播放到结束时间 */
	private void seek(long time) {
		Calendar c = Calendar.getInstance();
		// Converts seconds back to milliseconds in the default zone, the reverse of toSeconds.
		c.setTimeInMillis(time * 1000);
		TDateTime from = new TDateTime();
		from.iYear = (short) c.get(Calendar.YEAR);
		// Calendar months count from 0; TDateTime months count from 1.
		from.iMonth = (short) (c.get(Calendar.MONTH) + 1);
		from.iDay = (byte) c.get(Calendar.DAY_OF_MONTH);
		from.iHour = (byte) c.get(Calendar.HOUR_OF_DAY);
		from.iMinute = (byte) c.get(Calendar.MINUTE);
		from.iSecond = (byte) c.get(Calendar.SECOND);
		int state = playerCore.PlayCoreGetCameraPlayerState();
		// 1 and 2 are the connecting and playing states, so a running stream is stopped before the
		// new time range is played.
		if (state == 1 || state == 2) {
			playerCore.Stop();
		}
		playerCore.PlayTimeFile(from, endTime, playType);
	}

	private static long toSeconds(int year, int month, int day, int hour, int minute, int second) {
		Calendar c = Calendar.getInstance();
		// clear drops the current milliseconds and fields left by getInstance, so equal dates give
		// equal seconds.
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis() / 1000;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 48 dp plus vertical padding; resolveSize lets an exact or at-most height from the parent
		// win.
		int height = (int) (48 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		// The bar fills the middle 30% of the height; the labels go in the bands above and below
		// it.
		float barTop = top + (bottom - top) * 0.35f;
		float barBottom = top + (bottom - top) * 0.65f;
		paint.setColor(getResources().getColor(R.color.seek_time_bar_bg));
		canvas.drawRect(left, barTop, right, barBottom, paint);
		if (endSec <= startSec) {
			return;
		}
		paint.setColor(getResources().getColor(R.color.seek_time_bar_file));
		for (long[] area : areas) {
			float x1 = getXOf(area[0]);
			float x2 = getXOf(area[1]);
			// A file wholly outside the span clamps both ends to one edge and is skipped.
			if (x2 > x1) {
				canvas.drawRect(x1, barTop, x2, barBottom, paint);
			}
		}
		paint.setColor(getResources().getColor(R.color.seek_time_bar_text));
		float textTop = barTop - 4 * density;
		// ascent is negative, so subtracting it puts the baseline one text height below the bar.
		float textBottom = barBottom - paint.ascent() + 2 * density;
		paint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(date, left, textTop, paint);
		canvas.drawText(hourMinute.format(startSec * 1000), left, textBottom, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(hourMinuteSecond.format(currentSec * 1000), right, textTop, paint);
		canvas.drawText(hourMinute.format(endSec * 1000), right, textBottom, paint);
		paint.setColor(getResources().getColor(R.color.seek_time_bar_cursor));
		float x = getXOf(currentSec);
		// The cursor is 2 dp wide and spans the full padded height.
		canvas.drawRect(x - density, top, x + density, bottom, paint);
	}
}
