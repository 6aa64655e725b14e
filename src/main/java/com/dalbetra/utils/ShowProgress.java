package com.dalbetra.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The busy dialog shown while a request runs: a spinner with an optional title and message.
 */
public class ShowProgress extends ProgressDialog {

	public ShowProgress(Context context) {
		super(context);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}
}
