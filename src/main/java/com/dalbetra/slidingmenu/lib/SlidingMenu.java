/*
 * A FrameLayout holding two layers: the menu layer (behind) pinned to one edge and the content
 * layer (above) covering it. The open state lives only in the content's translationX, which
 * setOffset keeps between 0 and behindWidth while also hiding and fading the menu. showMenu and
 * showContent animate that offset. A drag sets the offset from the finger and, on release, snaps
 * it to whichever side is nearer. onInterceptTouchEvent records where the gesture started and
 * claims it once a move qualifies, then onTouchEvent moves and settles the content.
 */
package com.dalbetra.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧拉菜单：菜单(behind)在内容(above)下面，显示菜单时内容向旁边滑开 behindWidth。
 * The content is dragged open from its edge (TOUCHMODE_MARGIN) or from anywhere
 * (TOUCHMODE_FULLSCREEN); while the menu shows, a tap on the content closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private FrameLayout behind;
	private FrameLayout above;
	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindWidth;
	private int marginThreshold;
	private float fadeDegree;
	private boolean menuShowing = false;
	/**
	 * The slide in progress; slideTo cancels it first so two animations never write the offset at
	 * once.
	 */
	private ValueAnimator animator;

	private int touchSlop;
	/**
	 * The gesture's start point and the offset at that moment; downX is moved to the point where a
	 * drag begins, so the content starts from under the finger instead of jumping by the slop
	 * distance.
	 */
	private float downX, downY, downOffset;
	private boolean dragging = false;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// The defaults are 240 dp for the menu and 48 dp for the edge zone; at density 2 that is
		// 480 px and 96 px.
		behindWidth = (int) (240 * density);
		marginThreshold = (int) (48 * density);
		behind = new FrameLayout(context);
		addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		above = new FrameLayout(context);
		// 内容层用窗口背景遮住菜单，并吃掉没人处理的触摸，不让它漏到下面的菜单
		TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackground(a.getDrawable(0));
		a.recycle();
		above.setClickable(true);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOffset(0);
	}

	public void setMenu(View v) {
		behind.removeAllViews();
		behind.addView(v);
	}

	public void setContent(View v) {
		above.removeAllViews();
		above.addView(v);
	}

	/**
	 * LEFT puts the menu at the left edge, RIGHT at the right edge.
	 */
	public void setMode(int mode) {
		// Any value other than RIGHT falls back to LEFT.
		this.mode = mode == RIGHT ? RIGHT : LEFT;
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.gravity = this.mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		behind.setLayoutParams(lp);
		// Reapplying the offset flips the sign of the translation to the new side.
		setOffset(menuShowing ? behindWidth : 0);
	}

	/**
	 * How much the menu fades while the content covers it, from 0 (not at all) to 1 (gone when closed).
	 */
	public void setFadeDegree(float degree) {
		fadeDegree = Math.max(0, Math.min(1, degree));
		setOffset(getOffset());
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.width = width;
		behind.setLayoutParams(lp);
		// An open menu follows the new width; a closed one stays at 0.
		setOffset(menuShowing ? behindWidth : 0);
	}

	/**
	 * In TOUCHMODE_MARGIN a drag opens the menu only when it starts this close to the menu's edge.
	 */
	public void setTouchmodeMarginThreshold(int threshold) {
		marginThreshold = threshold;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		// The flag changes before the slide runs, so touch handling already treats the menu as
		// open during the animation.
		menuShowing = true;
		slideTo(behindWidth);
	}

	public void showContent() {
		menuShowing = false;
		slideTo(0);
	}

	private void slideTo(int offset) {
		if (animator != null) {
			animator.cancel();
		}
		// The slide starts from the current offset, so interrupting a slide halfway continues
		// smoothly from there.
		animator = ValueAnimator.ofFloat(getOffset(), offset);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/** How far the content is slid open, 0 to behindWidth. */
	private float getOffset() {
		// The absolute value is needed because RIGHT mode slides the content with a negative
		// translation.
		return Math.abs(above.getTranslationX());
	}

	private void setOffset(float offset) {
		offset = Math.max(0, Math.min(behindWidth, offset));
		above.setTranslationX(mode == RIGHT ? -offset : offset);
		behind.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		// Example: behindWidth 480, fadeDegree 0.5, offset 120 gives open 0.25 and alpha 1 - 0.5 ×
		// 0.75 = 0.625. The check on behindWidth avoids dividing by zero.
		float open = behindWidth > 0 ? offset / behindWidth : 0;
		behind.setAlpha(1 - fadeDegree * (1 - open));
	}

	/** Distance of x from the edge the menu opens from. */
	private float fromEdge(float x) {
		// Example: a view 1080 px wide in RIGHT mode puts x = 1000 at 80 from the edge.
		return mode == RIGHT ? getWidth() - x : x;
	}

	/** Whether x lies on the part of the content that is still on screen while the menu shows. */
	private boolean onContent(float x) {
		// While the menu is open, the visible content begins behindWidth from the edge; a touch
		// nearer the edge is on the menu.
		return fromEdge(x) >= behindWidth;
	}

	private boolean canStartDrag() {
		if (menuShowing) {
			return onContent(downX);
		}
		// A closed menu opens from anywhere in FULLSCREEN mode and only from the edge zone in
		// MARGIN mode; any other mode value never starts a drag.
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return touchModeAbove == TOUCHMODE_MARGIN && fromEdge(downX) <= marginThreshold;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downOffset = getOffset();
			dragging = false;
			// 菜单打开时，点在内容上就由这里处理（关闭菜单）
			return menuShowing && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			// Only a mostly horizontal move past the slop is taken. Example: slop 16, dx 20, dy 5
			// starts a drag. Vertical scrolling stays with the children.
			if (!dragging && canStartDrag() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				dragging = true;
				downX = ev.getX();
			}
			// Returning true takes the rest of the gesture from the children.
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return menuShowing && onContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			// This path runs only for a gesture this view already owns, such as a press on the
			// content of an open menu, so no direction test is made here.
			if (!dragging && canStartDrag() && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				downX = ev.getX();
			}
			if (dragging) {
				float dx = ev.getX() - downX;
				// Example: in LEFT mode with the menu open at 480, moving the finger 100 px left
				// gives an offset of 380.
				setOffset(downOffset + (mode == RIGHT ? -dx : dx));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Example: with behindWidth 480, a release at 250 is past 240, so the menu opens
				// fully.
				if (getOffset() > behindWidth / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (menuShowing) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}
}
