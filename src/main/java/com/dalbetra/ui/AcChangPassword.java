/*
 * Lets the user change the account password: changePwd checks the typed fields, sends the change
 * through ClientCore and reports each outcome to handler as SAVE_OK, SAVE_ERROE or PWD_ERROE.
 * handler closes the progress dialog and shows a toast for every code. On success, and only while
 * the app holds user info, it also stores the new password there, opens AcLogin with isFromLogout
 * set, stops PushService, and finishes this screen and AcMain when its static context is set.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.service.PushService;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.StreamData;

public class AcChangPassword extends Activity implements View.OnClickListener,View.OnFocusChangeListener{
	
	/**
	 * Codes for handler, which treats any code other than SAVE_ERROE and PWD_ERROE as success, so
	 * SAVE_OK reaches the success branch by default.
	 */
	public final static int SAVE_OK=2;
	public final static int SAVE_ERROE=3;
	public final static int PWD_ERROE=4;
	AppMain appMain;
	ShowProgress showProgress;
	
	private ImageView btnBack;
	private EditText userName,newPass,againPass,oldPass;
	private Button btnEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appMain = (AppMain)getApplicationContext();
		setContentView(R.layout.ac_change_password);

		btnBack = (ImageView)findViewById(R.id.btn_back);
		userName = (EditText)findViewById(R.id.username);
		oldPass = (EditText)findViewById(R.id.oldpasswd);
		newPass = (EditText)findViewById(R.id.newpasswd);
		againPass = (EditText)findViewById(R.id.surepwd);
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);
		btnEdit = (Button)findViewById(R.id.ok_btn);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		
		// Shown only when a request is actually sent, but handler dismisses it for every code,
		// including PWD_ERROE when it was never shown.
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.Password_changing);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.ok_btn:
			changePwd();
			break;

		default:
			break;
		}
	}
	/**
	 * Sends nothing unless the old password matches StreamData.Password, the new one is not blank
	 * and the two new fields are equal. A new password of "   " is refused by the trim check. A
	 * failed check sends PWD_ERROE.
	 */
	private void changePwd(){
		if(oldPass.getText().toString().equals(StreamData.Password)&&!TextUtils.isEmpty(newPass.getText().toString())&&
				!TextUtils.isEmpty(newPass.getText().toString().trim())&&
				newPass.getText().toString().equals(againPass.getText().toString()))
		{showProgress.show();
		// StreamData.Password is sent as the old password, which the check above proved equal to
		// the typed one, and againPass is sent as the new one, which was proven equal to newPass.
		// The reply Handler is made here on the main thread, so the reply is handled there.
		ClientCore.getInstance().modifyUserPassword( StreamData.Password, againPass.getText().toString(), new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				ResponseCommon rs = (ResponseCommon) msg.obj;
				if (rs != null && rs.h != null)
				{
					// Only header code 200 means success; any other code, a null reply or a
					// missing header becomes SAVE_ERROE.
					if (rs.h.e == 200)
					{
						handler.sendEmptyMessage(SAVE_OK);	// Modify password success!

					}else{
						Log.e("modifyUserPassword","\u951f\u776b\u9769\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7!code="+rs.h.e);
						handler.sendEmptyMessage(SAVE_ERROE);

					}
				}else{
					Log.e("modifyUserPassword","\u951f\u776b\u9769\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7! error="+msg.what);
					handler.sendEmptyMessage(SAVE_ERROE);

				}
				super.handleMessage(msg);
			}
		
		});
		}else handler.sendEmptyMessage(PWD_ERROE);

	}
	
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
		showProgress.dismiss();
				if(msg.what==SAVE_ERROE){
					Toast.makeText(AcChangPassword.this, getResources().getString(R.string.Server_failed), Toast.LENGTH_SHORT).show();
				}else if(msg.what==PWD_ERROE){
					Toast.makeText(AcChangPassword.this, getResources().getString(R.string.Modify_pwd_failed), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(AcChangPassword.this, getResources().getString(R.string.Modify_pwd_success), Toast.LENGTH_SHORT).show();
					appMain = (AppMain) getApplicationContext();
					// Without user info the success toast still shows, but the screen stays open
					// and the stored password, login and service steps below are all skipped.
					if (appMain.getUserInfo() == null)
						return;
					appMain.getUserInfo().setPassword(againPass.getText().toString());

					// ----return to login once
					startActivity(new Intent(AcChangPassword.this, AcLogin.class).putExtra("isFromLogout", true));
					AcChangPassword.this.stopService(new Intent(AcChangPassword.this,PushService.class));
					finish();
					if (AcMain.mContext != null)
						((Activity)AcMain.mContext).finish();
				}

		};
	};


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}

}
