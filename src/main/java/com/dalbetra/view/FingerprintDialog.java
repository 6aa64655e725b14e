/*
 * A fingerprint-login prompt dialog. Its layout is inflated in the constructor, so
 * setBtnCancelListener can be called before the dialog is shown. onCreate attaches that view, and
 * each onStart sets the message for the fingerprint hardware and enrolment state. The caller runs
 * the authentication itself.
 */
package com.dalbetra.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalbetra.R;

/**
 * 指纹登录对话框：提示按指纹，取消按钮(btn_fingerprint_cancel)交给调用者处理。
 * The caller runs the authentication; when shown, this says so instead if the device has no
 * fingerprint sensor or no enrolled fingerprint.
 */
public class FingerprintDialog extends Dialog {

	public Context context;
	public View view = null;
	private TextView tvMessage;

	public FingerprintDialog(Context context) {
		super(context, R.style.fingerprint_Dialog);
		this.context = context;
		// Inflated with a null parent because the dialog becomes its parent only when onCreate
		// calls setContentView.
		view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fingerprint, null);
		tvMessage = (TextView) view.findViewById(R.id.fingerprint_message);
	}

	public void setBtnCancelListener(View.OnClickListener l) {
		view.findViewById(R.id.btn_fingerprint_cancel).setOnClickListener(l);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (view != null) {
			setContentView(view);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Checked on every show, so a fingerprint enrolled while the dialog was hidden is seen the
		// next time it opens.
		FingerprintManagerCompat manager = FingerprintManagerCompat.from(context);
		if (!manager.isHardwareDetected()) {
			tvMessage.setText(R.string.fingerprint_no_hardware);
		} else if (!manager.hasEnrolledFingerprints()) {
			tvMessage.setText(R.string.fingerprint_none_enrolled);
		} else {
			tvMessage.setText(R.string.fingerprint_touch);
		}
	}
}
