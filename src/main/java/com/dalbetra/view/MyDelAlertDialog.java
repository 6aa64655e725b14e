package com.dalbetra.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalbetra.R;

/**
 * 删除确认对话框：提示和确定、取消两个按钮。
 * A button calls its listener (if any) and then closes the dialog.
 */
public class MyDelAlertDialog extends Dialog {

	public View view = null;
	private TextView tvMessage;

	public MyDelAlertDialog(Context context) {
		super(context, R.style.Dialogstyle);
		view = LayoutInflater.from(context).inflate(R.layout.dialog_my, null);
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

	private void setButton(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
		Button button = (Button) view.findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(MyDelAlertDialog.this, which);
				}
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (view != null) {
			setContentView(view);
		}
	}
}
