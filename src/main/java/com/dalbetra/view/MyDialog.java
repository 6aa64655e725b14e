/*
 * Custom-styled confirmation dialog whose content is a view built from dialog_my rather than the
 * platform alert layout. The view is filled before the dialog is shown, either by the nested
 * Builder or by a subclass constructor, and onCreate installs it. setButton binds each button to a
 * DialogInterface listener with the matching BUTTON_POSITIVE or BUTTON_NEGATIVE code.
 */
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
 * 确认对话框：一段提示和确定、取消两个按钮，用 Builder 搭建。
 * A button calls its listener (if any) and then closes the dialog.
 */
public class MyDialog extends Dialog {

	/**
	 * Set by Builder.create or a subclass constructor before the dialog is shown. onCreate leaves
	 * the content empty while it is still null, and setButton needs it to be non-null.
	 */
	public View view = null;

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (view != null) {
			setContentView(view);
		}
	}

	/**
	 * Puts the text on the button of view; the button calls its listener (if any) and then closes
	 * the dialog.
	 */
	void setButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
		Button button = (Button) view.findViewById(id);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The listener runs before dismiss, so it sees the dialog still showing and
					// receives this dialog with the button's which code.
					listener.onClick(MyDialog.this, which);
				}
				dismiss();
			}
		});
	}

	public static class Builder {
		private Context context;
		private String message;
		/**
		 * Zero, the default, marks a button that was never set, and create hides that button.
		 */
		private int positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveText = textId;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeText = textId;
			negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.Dialogstyle);
			// Inflated with the dialog's themed context and without a parent, because
			// setContentView attaches it later in onCreate.
			dialog.view = LayoutInflater.from(dialog.getContext()).inflate(R.layout.dialog_my, null);
			((TextView) dialog.view.findViewById(R.id.dialog_message)).setText(message);
			setButton(dialog, R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/** A button without text is hidden. */
		private void setButton(MyDialog dialog, int id, int textId, DialogInterface.OnClickListener listener, int which) {
			if (textId == 0) {
				dialog.view.findViewById(id).setVisibility(View.GONE);
			} else {
				dialog.setButton(id, context.getText(textId), listener, which);
			}
		}
	}
}
