/*
 * Collects registration fields from a form, checks them locally and sends a registration request
 * through the shared websocket client core, reporting the outcome with toasts and an activity
 * result. onCreate binds the form views and the two buttons. onClick validates the input in order
 * before showing a progress dialog and calling regist, whose Handler receives the server response
 * and branches on its header code. A nested AsyncTask offers a second path that re-initialises the
 * native player client and registers using the values stored in the shared string fields.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.Show;
import com.dalbetra.service.PushService;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.StreamData;
import com.dalbetra.utils.Utility;

public class AcRegister extends Activity implements OnClickListener {
	public EditText userName, password, phone, confirm, email;

	/**
	 * Copies of the form values, filled on each OK click; RegisterThread reads name, pass and ema
	 * from here, not from the views.
	 */
	public String name, pass, pho, con, ema;
	/**
	 * Created on the first valid submission and reused; the response handler dismisses it, so it
	 * must exist before regist is called.
	 */
	private ShowProgress  pd;
	private PlayerClient playerclient;
	AppMain appMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);

		appMain= (AppMain) getApplication();
		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.passwd);
		confirm = (EditText) findViewById(R.id.surepwd);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.email);
		playerclient=new PlayerClient();
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.ok_btn:
			name = userName.getText().toString();
			pass = password.getText().toString();
			pho = phone.getText().toString();
			ema = email.getText().toString();
			con = confirm.getText().toString();
			// The email check runs first, so an empty email is reported even when the username or
			// password is also empty.
			if (TextUtils.isEmpty(ema)) {
				Show.toast(this, R.string.email_error);
				return;
			}
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pass)
					&& !TextUtils.isEmpty(con)) {
				if (!con.equals(pass)) {
					confirm.setError(getResources().getString(
							R.string.password_error1));
					confirm.requestFocus();
					return;
				}
				// Checks only for an at sign, so a value such as a@ passes.
				if (!ema.contains("@")) {
					email.setError(getString(R.string.email_error));
					email.requestFocus();
					return;
				}
				if (pd == null)
					pd = new ShowProgress(this);

				pd.show();
				// Sends an empty string for both the display name and the company name, and the
				// phone field as the mobile number.
				regist(name, pass, ema,"", pho, "");

			} else {
				Show.toast(this, R.string.noempty_username);
			}
			break;
		}

	}

	/**
	 * 注册用户
	 */
	public void regist(final String userId, String psw,final String mail, String name,
			String mobile, String Companyname) {
		ClientCore.getInstance().registeredUser(userId, psw, mail,
				name, mobile, Companyname, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Dismissed before the response is inspected, so the dialog closes on every
				// outcome, including a null message object.
				pd.dismiss();
				ResponseCommon res=null;
				res=(ResponseCommon)msg.obj;
				// Code 200 finishes with RESULT_OK and the user id under the extra "name"; 409
				// reports a taken name; any other code or a missing response shows a generic
				// failure.
				if (res != null && res.h != null) {
					if (res.h.e == 200) {
						// 注册成功
						Show.toast(AcRegister.this,
								R.string.register_success);
						Intent intent = new Intent();
						intent.putExtra("name", userId);
						setResult(RESULT_OK, intent);
						finish();
					}else if(res.h.e==409){
						Show.toast(AcRegister.this,
								R.string.user_name_already_exists);
					} else {
						Log.e("registeredUser",
								"\u6ce8\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7!code="+res.h.e);
						Show.toast(AcRegister.this,
								R.string.register_unsuccess);
					}
				} else {
					Log.e("registeredUser",
							"\u6ce8\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7! error="+msg.what);
					Show.toast(AcRegister.this,
							R.string.register_unsuccess);
				}
			}
		});
	}

	/**
	 * onPreExecute shows its own progress dialog, doInBackground returns the native register
	 * result, and onPostExecute treats any positive value as success.
	 */
	public class RegisterThread extends AsyncTask<Void, Void, Integer> {
		private ShowProgress pd;
        private int erro;
		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (result > 0) {
				Show.toast(AcRegister.this, R.string.Register_Success);
				finish();
			} else {
				// 117: user name already taken
				if (erro == 117) {
					Show.toast(AcRegister.this, R.string.user_name_already_exists);
				} else {
					Show.toast(AcRegister.this, R.string.registration_f);
				}
			}
			
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			if (pd==null) {
				pd=new ShowProgress(AcRegister.this);
			}
			pd.show();
			 super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			String ServerAddress = StreamData.ServerAddress;
			int Port = StreamData.Port;
			
			TLoginParam loginParam = new TLoginParam();
			loginParam.iClientType = 3;
			loginParam.sDevModel = "Android";
			loginParam.sDevVersion = "v1.0.1";
			loginParam.sClientCustomFlag = StreamData.CustomName;
			loginParam.sClientOwner = "umeye";
			loginParam.sClientLanguage = Utility.isZh(AcRegister.this)?"SimpChinese":"English";
			// An active session is logged out and its push service stopped before the client is
			// released and re-initialised with the new credentials.
			if (playerclient != null) {
				if(playerclient.IsLogin()){
					playerclient.Logout();
					stopService(new Intent(AcRegister.this, PushService.class));
				}
				playerclient.RealseClient();
			}
			
			String imsi = appMain.userInfo.imsi;
			
			playerclient.InitParam(ServerAddress, Port, name, pass, imsi,loginParam);
			playerclient.SetSaveMode(0);
			int registerRet = playerclient.RegisterAccountByNoActive(imsi, NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE,
					name, pass, ema, "", "");
			
			Log.e("registerRet", "registerRet : " + registerRet);
			// The error code is read only for results of zero or less; after a success erro stays
			// 0.
			if (registerRet <= 0) {
				erro = playerclient.GetLastErrorEx();
				Log.e("erro", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u606f : " + erro);
			}
			return registerRet;
		}
	}
	
	/**
	 * Client type passed to RegisterAccountByNoActive; it has the same value as iClientType in the
	 * login parameters.
	 */
	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE= 3;

}
