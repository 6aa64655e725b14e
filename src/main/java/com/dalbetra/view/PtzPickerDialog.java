/*
 * Modal dialog with one number wheel of speeds 1 to max and OK and Cancel buttons. The constructor
 * inflates the layout, fills the wheel through NumericWheelAdapter and wires both buttons, and
 * onCreate installs the view. OK reports the wheel position to the listener and closes the dialog;
 * Cancel only closes it.
 */
package com.dalbetra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dalbetra.R;

/**
 * 云台速度选择：滚轮上是 1 到 max，确定后把所选的序号（从 0 起）交给监听。
 */
public class PtzPickerDialog extends Dialog {

	public View view = null;
	private NumberPicker wheel;
	private NumericWheelAdapter adapter;
	private OnPTZSetListener listener;

	public interface OnPTZSetListener {
		void onDateTimeSet(int year);
	}

	/**
	 * ptz is the speed shown first, from 1 to max.
	 */
	public PtzPickerDialog(Context context, int theme, String title, int ptz, OnPTZSetListener listener, int max) {
		super(context, theme);
		this.listener = listener;
		view = LayoutInflater.from(context).inflate(R.layout.dialog_ptz_picker, null);
		((TextView) view.findViewById(R.id.ptz_title)).setText(title);
		wheel = (NumberPicker) view.findViewById(R.id.ptz_wheel);
		adapter = new NumericWheelAdapter(1, max, "%d");
		// The wheel value is a 0-based index, so speed ptz sits at ptz - 1. bind clamps it, so ptz
		// 0 shows speed 1.
		adapter.bind(wheel, ptz - 1);
		view.findViewById(R.id.ptz_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PtzPickerDialog.this.listener != null) {
					PtzPickerDialog.this.listener.onDateTimeSet(wheel.getValue());
				}
				dismiss();
			}
		});
		view.findViewById(R.id.ptz_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** Shows the speed ptz (1 to max) on the wheel. */
	public void setPtz(int ptz) {
		// Same clamp as bind: with max 10, ptz 15 gives index 9, which shows 10.
		wheel.setValue(Math.max(0, Math.min(adapter.getItemsCount() - 1, ptz - 1)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (view != null) {
			setContentView(view);
		}
	}
}
