/*
 * Logs a user in. The saved server, name and password are restored from an XML file under the app
 * data directory. The user presses login, or an automatic login starts, optionally gated by a
 * fingerprint check. LoginServer validates input and network, shows a progress dialog and calls
 * LoginThread. LoginThread either fetches the local node list directly or logs in through
 * ClientCore, and then saves the login info. LoginUihandler hands the login reply to loginResult,
 * which requests the device list and registers push. GetDevListhandler hands the list to
 * getDevList, which stores nodes and user info on AppMain, starts PushService and opens AcMain.
 * Shared state lives in static StreamData fields and the AcAccountManage preferences.
 */
package com.dalbetra.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.Config;
import com.dalbetra.entity.ConfigXml;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.entity.UserInfo;
import com.dalbetra.service.PushService;
import com.dalbetra.utils.ApplicationUtils;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.StreamData;
import com.dalbetra.utils.Utility;
import com.dalbetra.utils.Utils;
import com.dalbetra.view.FingerprintDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class AcLogin extends Activity implements View.OnClickListener
{
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_ALL = 5;

    /**
     * With isLocal true, LoginServer uses these fixed values in place of the typed fields, so
     * mUserID becomes this name and CheckInput skips the empty-field checks.
     */
    private static final String LOCALUSER = "nologinuser";
    private static final String LOCALPASSWORD = "nologinuser";

    private AppMain appMain;

    private static final String LOGININFO = "loginInfo";
    protected static final int PUSHSERVICE_ISRUN = 1;
    protected static final int OK = -555;
    protected static final int UPDATA = 0;
    public static final String LOGIN_isLocal = "LOGIN_isLocal";

    private boolean isHidden = true;
    private String mUserID;
    private String mPassword;

    public EditText editUser;
    public EditText editPassword;
    private ShowProgress progressDialog;

    public ClientCore clientCore;
    public TextView tvRetrievePwd;
    public ToggleButton cbRemeber;
    private Button btnRegister;
    Button btnCheck;
    protected Dialog dialog;

    boolean isAutoLogin;

    /**
     * Refilled by getAllPermission with those entries of permissions that are not yet granted.
     */
    List<String> mPermissionList = new ArrayList<String>();
    String[] permissions =new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private KeyguardManager keyguardManager;
    private FingerprintManagerCompat manager;
    private FingerprintDialog fingerprintDialog;
    /**
     * Set true only on JELLY_BEAN or later when fingerprint hardware exists and the keyguard is
     * secure. havdFringerPrint records whether any fingerprint is enrolled. initeDate reads both,
     * so they must be set before it runs.
     */
    private boolean needCheckFingerPrint = false;
    private boolean havdFringerPrint = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        manager=FingerprintManagerCompat.from(this);
        havdFringerPrint = manager.hasEnrolledFingerprints();

        fingerprintDialog = new FingerprintDialog(this);
        // The dialog's cancel button reports to this activity's onClick with id
        // btn_fingerprint_cancel.
        fingerprintDialog.setBtnCancelListener(this);
        //初始化keyguardManager对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            needCheckFingerPrint = manager.isHardwareDetected() && keyguardManager.isKeyguardSecure();//判断手机是否开启锁屏密码
        }
        appMain = (AppMain) getApplicationContext();
        editUser = (EditText) findViewById(R.id.et_user);
        editPassword = (EditText) findViewById(R.id.et_password);

        tvRetrievePwd = (TextView) findViewById(R.id.tv_aclogin_retrieve_pwd);
        cbRemeber = (ToggleButton) findViewById(R.id.ck_login_remenber);
        tvRetrievePwd.setOnClickListener(this);

        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        findViewById(R.id.btn_login).setOnClickListener(this);

        // Must run after the views and fingerprint flags are ready, because it fills the fields
        // and may start an automatic login.
        initeDate();
        Utility.isDayOrMonthFirstStart(this);

        if (StreamData.ServerAddress.split(":").length == 0){
            StreamData.ServerAddress = "app.server.example:8300";
        }
        
        // Runs after initeDate, so an automatic login may already be in progress while the
        // permission prompt is shown.
        getAllPermission();

    }

    @SuppressWarnings("unused")
    void initeDate()
    {
        // Both paths are built from the package name. writeToXML writes to ConfigXmlname later, so
        // this assignment must come before any save.
        StreamData.ConfigXmlname = "//data//data//"+ getPackageName() + "//" + StreamData.ConfigXmlname_1;
        StreamData.NodelistXmlname = "//data//data//"+ getPackageName() + "//" + StreamData.NodelistXmlname_1;
        ConfigXml tmpXml = new ConfigXml();

        try
        {
            File this_file = new File(StreamData.ConfigXmlname);
            // Without a saved file, StreamData keeps its current values. A parse failure is only
            // printed, and the fields are then filled from whatever StreamData holds.
            if (this_file.exists())
            {
                tmpXml.parseXml(tmpXml.getXml(StreamData.ConfigXmlname));
                Log.d("tmpXml.username", tmpXml.username);
                StreamData.ServerAddress = tmpXml.server;
                StreamData.UserName = tmpXml.username;
                StreamData.Password = tmpXml.password;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        mUserID = StreamData.UserName;
        mPassword = StreamData.Password;

        editUser.setText(mUserID);
        CharSequence charSequence = editUser.getText();
        if (charSequence instanceof Spannable) {
            Spannable spanText = (Spannable) charSequence;
            Selection.setSelection(spanText, charSequence.length());
        }
        // Here the toggle still has its layout state. The auto-login branch below sets it and
        // fills the password regardless.
        if (cbRemeber.isChecked()){
            editPassword.setText(mPassword);
        }
        
        // 获取imsi 所需权限android.permission.READ_PHONE_STATE
        imsi = Utils.getImsi(this);
        StreamData.imsi = imsi;

        try
        {
            StreamData.Version = Utils.getVersionName(this);
            Log.i(LOGININFO, "versionName:" + StreamData.Version + ",imsi:"
                    + imsi);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Skipped when arriving from a logout, so returning to this screen does not log straight
        // back in.
        if (!getIntent().getBooleanExtra("isFromLogout", false)) {
            SharedPreferences p = getSharedPreferences(AcAccountManage.class.getSimpleName(), MODE_PRIVATE);
            int auto = p.getInt("auto", 0); // 是否自动登录
            int fingerLogin = p.getInt("finger_login",0);

            // With auto 1 and no fingerprint check needed, login starts at once. With a check
            // needed, enrolled prints and finger_login 1, the dialog opens and login waits for
            // authentication. With finger_login other than 1, login starts at once. When a check
            // is needed but nothing is enrolled, nothing starts and the user must press login.
            if(auto == 1){
                isAutoLogin = true;
                cbRemeber.setChecked(true);
                editPassword.setText(mPassword);
                if (!needCheckFingerPrint){
                    LoginServer(false);
                }else {
                    if(havdFringerPrint){

                        if(fingerLogin == 1){ //指纹功能已经打开

                            fingerprintDialog.show();

                            // No crypto object, cancellation signal or handler is passed; each
                            // result arrives in MyFingerprintManagerCompatCallBack.
                            manager.authenticate(null, 0, null, new MyFingerprintManagerCompatCallBack(), null);
                        }else {
                            //没开启，正常登录
                            LoginServer(false);
                        }
                    }
                }
            }
        }

    }
    protected String imsi;
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 belongs to AcRegister, started by the register button. The returned
        // "name" is put in the user field, and a missing extra shows as the text null.
        if (requestCode == 1 && data != null){
            String user = data.getStringExtra("name");
            editUser.setText(""+user);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_register:
                startActivityForResult(new Intent(this, AcRegister.class),1);
                break;
            case R.id.tv_aclogin_retrieve_pwd:
                String name = editUser.getText().toString();
                // Passes the current name as "user" so the reset screen opens prefilled.
                startActivity(new Intent(this, AcForgetPassword.class).putExtra("user",name));
                break;
            case R.id.btn_login:
                LoginServer(false);
                break;


            case R.id.btn_fingerprint_cancel:
                fingerprintDialog.dismiss();
                // Clears the password that automatic login put in the field, so the user has to
                // type it before logging in.
                editPassword.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Both handlers are created on the main thread, so login and device-list replies are processed
     * there and may update views.
     */
    @SuppressLint("HandlerLeak")
    private Handler LoginUihandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            loginResult(msg);
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler GetDevListhandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Dismissed on every device-list reply, including failures. On the remote path this is
            // the point where the progress dialog started by LoginServer closes after a successful
            // login.
            progressDialog.dismiss();

            getDevList(msg);
        }
    };

    /**
     * Returns early, without any dialog, when input is invalid or there is no network. The
     * progress dialog is created once and reused on later attempts.
     */
    public void LoginServer(boolean isLocal){

        if (!CheckInput(isLocal) ){
            return;
        }

        if (!ApplicationUtils.netState(this)){
            Show.toast(this, R.string.net_error);
            return;
        }

        if (null == progressDialog) {
            progressDialog = new ShowProgress(this);
            progressDialog.setMessage(R.string.Logining);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();

        // "host:8300" gives ip "host" and port 8300. A value without a colon keeps the default
        // port 8300. A non-numeric port makes Integer.parseInt throw NumberFormatException.
        String serverAddress[] = StreamData.ServerAddress.split(":");
        String ip = serverAddress[0];
        int port = 8300;
        if (serverAddress.length >= 2) {
            port = Integer.parseInt(serverAddress[1]);
        }

        final String userId = isLocal?LOCALUSER:editUser.getText().toString();
        final String password = isLocal?LOCALPASSWORD:editPassword.getText().toString();
        mUserID = userId;
        LoginThread(ip, port, userId, password,isLocal);
    }

    void LoginThread(String serverAddress, int port,
                     String name, String password,final boolean isLocal)
    {
        ClientCore clientCore = ClientCore.getInstance();

        if (isLocal){
            // Local mode skips login and asks straight for the node list with first argument true;
            // the reply goes to GetDevListhandler.
            clientCore.getNodeList(true,"0", 0, 0, GetDevListhandler);
        }else {
            // The remote path first clears the local-list flag, then logs in. The reply goes to
            // LoginUihandler and then loginResult.
            clientCore.setLocalList(false);
            clientCore.loginServerAtUserId(AcLogin.this,name, password, LoginUihandler);
        }

        // Runs before any reply arrives, so the user name, a remembered password and the auto flag
        // are stored even when the login then fails.
        SaveLoginInfotoXml(isLocal);

    }


    /**
     * Local mode always passes. Otherwise the name is checked before the password, and the first
     * empty field shows its toast and returns false.
     */
    public boolean CheckInput(boolean isLocal)
    {
        if (!isLocal) {
            String name = editUser.getText().toString();
            if (TextUtils.isEmpty(name))
            {
                Show.toast(this, R.string.enter_user_name);
                return false;
            }
            String password = editPassword.getText().toString();
            if (TextUtils.isEmpty(password))
            {
                Show.toast(this, R.string.enter_password);
                return false;
            }

        }

        return true;

    }

    private void SaveLoginInfotoXml(boolean isLocal)
    {
        // The typed fields are stored even in local mode. The "auto" preference follows the
        // remember toggle, and LOGIN_isLocal records which path was taken.
        StreamData.UserName = editUser.getText().toString();
        StreamData.Password = editPassword.getText().toString();
        StreamData.isRemenber = cbRemeber.isChecked();
        SharedPreferences config = getSharedPreferences(AcAccountManage.class.getSimpleName(), Context.MODE_PRIVATE);
        Editor edit = config.edit();
        edit.putInt("auto",cbRemeber.isChecked() ? 1:0);
        edit.putBoolean(LOGIN_isLocal,isLocal);
        // commit writes synchronously, so the preferences are on disk before the XML file is
        // rewritten.
        edit.commit();
        writeToXML();
    }
    /**
     * Static, and reads only StreamData. ConfigXmlname must already point at the file path set in
     * initeDate.
     */
    public static void writeToXML() {
        // Values sit inside double-quoted attributes, so each is escaped. "remember" is a boolean
        // and is written as true or false. The password is kept only when the user asked to be
        // remembered or switched auto login on, for the next start's auto-login.
        String xmldata = "<root>\n" + "<Item server=\""
                + escapeXmlAttr(StreamData.ServerAddress) + "\" username=\"" + escapeXmlAttr(StreamData.UserName)
                + "\" password=\"" + escapeXmlAttr(StreamData.isRemenber ? StreamData.Password : "") + "\" imsi=\"" + escapeXmlAttr(StreamData.imsi)
                + "\" remember=\"" + StreamData.isRemenber + "\"/>\n" + "</root>";

        try
        {
            File this_file = new File(StreamData.ConfigXmlname);
            if (this_file.exists())
            {
                // Deleting and recreating the file matters because RandomAccessFile writes from
                // offset 0 and would otherwise leave the tail of a longer earlier file behind.
                this_file.delete();
            }
            this_file.createNewFile();
            RandomAccessFile mm = null;
            mm = new RandomAccessFile(this_file, "rw");
            // getBytes uses the platform default charset, and the whole encoded text is written in
            // one call.
            mm.write(xmldata.getBytes(), 0, xmldata.getBytes().length);
            mm.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * "a<b&c" becomes "a&lt;b&amp;c". A null value becomes the text "null" through String.valueOf.
     */
    private static String escapeXmlAttr(Object value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    public void loginResult(Message msg) {

        // The client core comes from AppMain here, while LoginThread uses ClientCore.getInstance.
        ClientCore clientCore = appMain.getClientCore();
        ResponseCommon result = (ResponseCommon) msg.obj;
        if (result != null && result.h != null) {

            if (result.h.e == 200) {

                // On code 200 the progress dialog stays open; GetDevListhandler dismisses it when
                // the device list arrives.
                clientCore.getNodeList(false,"0", 0, 0, GetDevListhandler);

                // Push registration uses the client id from PushManager. Its result is only logged
                // and does not change the login outcome.
                String cid = PushManager.getInstance().getClientid(this);
                clientCore.setUserPush(1, Utility.isZh(this) ? 2 : 1, cid, 1, 0,new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        ResponseCommon result = (ResponseCommon) msg.obj;
                        if (result != null && result.h != null) {
                            if (result.h.e == 200) {
                                Log.i("setUserPush", "设置用户推送成功");
                            }else{
                                Log.i("setUserPush", "设置用户推送失败");
                            }
                        } else {
                            Log.i("setUserPush", "设置用户推送失败");
                        }
                    }
                });
            }else if (result.h.e == 406){
                progressDialog.dismiss();
                Log.e("loginServerAtUserId", "登录失败! 用户名或者密码错误");
                Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
            } else {
                progressDialog.dismiss();
                Log.e("loginServerAtUserId", "登录失败!code="+result.h.e);
                Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
            }
        } else {
            progressDialog.dismiss();
            Log.e("loginServerAtUserId", "登录失败! error="+msg.what);
            Show.toast(AcLogin.this, R.string.NPC_D_MPI_MON_ERROR_EXEC_ORDER_CALL_FAIL);
        }
    }
    void  getDevList(Message msg){
       ResponseDevList result = (ResponseDevList) msg.obj;
       if (result != null && result.h != null) {
           if (result.h.e == 200) {

               // Null entries are skipped. Each remaining entry is converted with
               // PlayNode.ChangeData, and the list goes through CommonData.GetChildrenRoute before
               // it is stored on AppMain.
               List<DevItemInfo> nodes =result.b.nodes;
               List<PlayNode> nodeList = new ArrayList<PlayNode>();
               for(int i=0; i<nodes.size(); i++){
                   DevItemInfo info = nodes.get(i);
                   if (info != null){
                       PlayNode node = PlayNode.ChangeData(info);
                       nodeList.add(node);
                   }
               }
               CommonData.GetChildrenRoute(nodeList);
               appMain.setNodeList(nodeList);

               // The stored UserInfo uses StreamData.defaultServerAddress, the fixed port 8300 and
               // an empty password field, together with the user id saved by LoginServer.
               UserInfo currentUserInfo = new UserInfo(StreamData.defaultServerAddress, mUserID, "", imsi,8300, false);
               appMain.setUserInfo(currentUserInfo);
               startService(new Intent(AcLogin.this, PushService.class));
               Config.InitUserDir(StreamData.defaultServerAddress, mUserID, "");
               
               startActivity(new Intent(AcLogin.this,AcMain.class));

               // Finishing removes the login screen, so back from AcMain does not return here.
               finish();
           }else{
               // Failures are only logged. The progress dialog is already dismissed, so the user
               // stays on this screen with no message.
               Log.e("getNodeList", "获取设备列表失败!code="+result.h.e);
           }
       } else {
           Log.e("getNodeList", "获取设备列表失败! error="+msg.what);
       }
   }

    /**
     * 授权
     */
    private void getAllPermission() {
        // Cleared first so repeated calls do not accumulate duplicates.
        mPermissionList.clear();//清空没有通过的权限

        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }

        //申请权限
        if (!mPermissionList.isEmpty()) {//有权限没有通过，需要申请
            // Only the missing permissions are requested, in one dialog; the answers come back to
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), MY_PERMISSIONS_REQUEST_ALL);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_ALL) {
            // A toast appears only for a denied permission where the system says a rationale
            // should be shown. Denials without that flag show nothing, and nothing is requested
            // again.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//权限被拒绝
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        Toast.makeText(this,R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS,Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    /**
     * Receives the fingerprint result for the automatic login started in initeDate; only success
     * goes on to LoginServer.
     */
    public class MyFingerprintManagerCompatCallBack extends FingerprintManagerCompat.AuthenticationCallback
    {
        private static final String TAG = "MyCallBack";

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // An error ends authentication. Clearing the password means a later press of login
            // needs the password typed.
            fingerprintDialog.dismiss();
            editPassword.setText("");
            Log.d(TAG, "onAuthenticationError: " + errString);
        }

        @Override
        public void onAuthenticationFailed() {
            //重新弹出指纹对话框
            fingerprintDialog.dismiss();
            // After a failed match the system keeps listening, so the dialog is reopened with an
            // animation and another finger can be tried.
            fingerprintDialog.getWindow().setWindowAnimations(R.style.CustomDialog);
            fingerprintDialog.show();
            Log.d(TAG, "onAuthenticationFailed: 验证失败");
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Log.d(TAG, "onAuthenticationHelp: " + helpString);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Log.d(TAG, "onAuthenticationSucceeded: 验证成功");
            fingerprintDialog.dismiss();
            // Logs in with the remembered password that initeDate put into the field.
            LoginServer(false);
        }
    }

}
