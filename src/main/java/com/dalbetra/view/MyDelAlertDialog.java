/*
 * Same dialog_my dialog as MyDialog's Builder produces, but with setters on the dialog itself that
 * take plain String texts. The constructor inflates the view, and each setter writes straight into
 * it. Unlike the Builder, nothing here hides a button whose setter is never called.
 */
package com.dalbetra.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dalbetra.R;

/**
 * 删除确认对话框：提示和确定、取消两个按钮。
 * A button calls its listener (if any) and then closes the dialog.
 */
public class MyDelAlertDialog extends MyDialog {

	private TextView tvMessage;

	public MyDelAlertDialog(Context context) {
		super(context, R.style.Dialogstyle);
		view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_my, null);
		tvMessage = (TextView) view.findViewById(R.id.dialog_message);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		setButton(R.id.dialog_positive, text, listener, DialogInterface.BUTTON_POSITIVE);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		setButton(R.id.dialog_negative, text, listener, DialogInterface.BUTTON_NEGATIVE);
	}
}
