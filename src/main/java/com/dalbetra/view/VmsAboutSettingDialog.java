/*
 * Builds a dialog offering two radio choices under a title, all taken from one inflated layout.
 * The constructor inflates the view and finds both buttons and the title, relabelling them when
 * type is 1. Callers then attach click listeners and mark one button chosen, and onCreate installs
 * the view as the dialog's content.
 */
package com.dalbetra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalbetra.R;

/**
 * 设置自定义的dialog样式
 */
public class VmsAboutSettingDialog extends Dialog {

	public int height;
	public int width;
	public Context context;
	public LayoutInflater layoutInflate;
	public View view = null;
	int layout;
	TextView tvTitle;
	RadioButton rb1;
	RadioButton rb2;

	public VmsAboutSettingDialog(Context context,int type) {
		super(context, R.style.fingerprint_Dialog);
		this.context = context;
		layoutInflate = LayoutInflater.from(context);
		// Inflated in the constructor, so the listener and selection setters can reach the buttons
		// before the dialog is shown.
		view = layoutInflate.inflate(R.layout.layout_vms_about, null);
		rb1 = (RadioButton) view.findViewById(R.id.radioButton1);
		rb2 = (RadioButton) view.findViewById(R.id.radioButton2);
		tvTitle = (TextView) view.findViewById(R.id.tv_message);
		// Any other type keeps the layout's own labels and title.
		if(type == 1)//图像码流清晰度选择
		{
			rb1.setText(context.getString(R.string.stream_type_main));
			rb2.setText(context.getString(R.string.stream_type_seed));
			tvTitle.setText(context.getString(R.string.vms_set_steam));
		}
	}

	public void setRb1OnClickListener(android.view.View.OnClickListener l) {
		rb1.setOnClickListener(l);
	}
	public void setRb2OnClickListener(android.view.View.OnClickListener l) {
		rb2.setOnClickListener(l);
	}
	/**
	 * Sets both checked and selected state on each button, so exactly one appears chosen.
	 */
	public void setRb1Select() {
		rb1.setChecked(true);
		rb1.setSelected(true);
		rb2.setSelected(false);
		rb2.setChecked(false);
	}
	public void setRb2Select() {
		rb2.setChecked(true);
		rb2.setSelected(true);
		rb1.setChecked(false);
		rb1.setSelected(false);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (view != null) {
			setContentView(view);
		}
	}
}
