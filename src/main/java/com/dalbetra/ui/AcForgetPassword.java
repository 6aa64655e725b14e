/*
 * Lets a user ask the server to reset the password for an account name. The name field is
 * prefilled from the "user" extra, and the find button sends the typed name through ClientCore
 * with a Handler that receives the reply. On success the Handler shows a confirmation dialog that
 * closes the screen. On failure it dismisses the progress dialog and shows a toast. The
 * ShowProgress opened before the request is dismissed on every reply path, and onDestroy releases
 * the reset handle held by the shared PlayerClient.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.Show;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.Utility;

public class AcForgetPassword extends Activity implements View.OnClickListener{
    private AppMain appMain;
    EditText etUser;
    String user;
    private PlayerClient playerclient;
    private ShowProgress pd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ac_forget_password);
        // The extra may be absent; the field then stays empty and the user types the name.
        user = getIntent().getStringExtra("user");
        etUser = (EditText) findViewById(R.id.et_user);
        if (!TextUtils.isEmpty(user)){
            etUser.setText(user + "");
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_find_pass).setOnClickListener(this);
        
        appMain = (AppMain) getApplicationContext();
        // The PlayerClient is shared through the application object rather than created here, so
        // releasing its handle in onDestroy affects that shared instance.
        playerclient = appMain.getPlayerclient();
        pd = new ShowProgress(this);
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        
    }
 
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_find_pass:
            // The name is read at press time, so an edited field wins over the name passed in by
            // the caller.
            final String userName = etUser.getText().toString();
            if(TextUtils.isEmpty(userName)){
                Show.toast(this, R.string.UserNameEmpty);
            }else{
                pd.setMessage(R.string.Retrieve_Password);
                pd.show();

                // Stored in the field because resetSuccess runs later, from the reply Handler, and
                // formats this name into its message.
                user = userName;

                // The second argument is 2 when Utility.isZh reports true and 1 otherwise. The
                // anonymous Handler is created on the main thread, so handleMessage runs there and
                // may touch the dialogs and toasts.
                ClientCore.getInstance().resetUserPassword(userName, Utility.isZh(this) ? 2 : 1,new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseCommon result = (ResponseCommon) msg.obj;
                        // A reply counts as success only when the response and its header both
                        // exist and header code e is 200. Any other code, or a null response or
                        // header, dismisses the progress dialog and shows the same failure toast;
                        // only the log line differs.
                        if (result != null && result.h != null) {
                            if (result.h.e == 200) {
                                resetSuccess();
                            }else{
                                if (pd != null) {
                                    pd.dismiss();
                                }
                                Log.e("resetUserPassword", "发送重置密码失败!code="+result.h.e);
                                Show.toast(AcForgetPassword.this, R.string.find_pwd_failed);
                            }
                        } else {
                            if (pd != null) {
                                pd.dismiss();
                            }
                            Log.e("resetUserPassword", "发送重置密码失败! error="+msg.what);
                            Show.toast(AcForgetPassword.this, R.string.find_pwd_failed);
                        }
                        super.handleMessage(msg);
                    }
                });

            }
        default:
            break;
        }
    }
    /**
     * Dismisses the progress dialog, then shows the send_email text formatted with the stored
     * name. The positive button closes the dialog and finishes the activity, returning to
     * whichever screen started it.
     */
    void resetSuccess(){
        pd.dismiss();
        String log_rfpw = String.format(getString(R.string.send_email),user);
        new AlertDialog.Builder(AcForgetPassword.this)
                .setMessage(log_rfpw)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();

                    }
                })
                .show();
    }
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            pd.dismiss();

            if (msg.what == 1) {
                String log_rfpw = String.format(getString(R.string.send_email),etUser.getText().toString());
                new AlertDialog.Builder(AcForgetPassword.this)
                .setMessage(log_rfpw)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        
                    }
                })
                .show();

            } else {
                Log.d("GetLastErrorEx", "GetLastErrorEx:"+playerclient.GetLastErrorEx());
                Show.toast(AcForgetPassword.this, R.string.find_pwd_failed);

            }
        }
    };


    @Override
    protected void onDestroy() {
        // Releases the reset-password handle held by the shared PlayerClient before the activity
        // is torn down.
        playerclient.destroySendResetPWDHandle();
        super.onDestroy();
    }
    
}
