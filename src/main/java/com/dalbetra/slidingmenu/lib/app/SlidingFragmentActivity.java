/*
 * Builds every screen of this FragmentActivity inside a SlidingMenu. onCreate makes the menu the
 * window's only view, and each setContentView form then places the view in the menu's content
 * layer, so subclasses must call super.onCreate before setting their layout.
 */
package com.dalbetra.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dalbetra.slidingmenu.lib.SlidingMenu;

/**
 * 带侧拉菜单的 FragmentActivity：setContentView 放进菜单的内容层，
 * setBehindContentView 放进菜单层。
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating against the menu without attaching the view gives the layout's root its
		// FrameLayout parameters.
		setContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		slidingMenu.setContent(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		slidingMenu.setContent(view);
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public void showContent() {
		slidingMenu.showContent();
	}
}
