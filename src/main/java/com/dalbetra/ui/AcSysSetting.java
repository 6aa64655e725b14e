/*
 * Holds the app-wide settings: the PTZ step count and two alarm toggles. The step count is stored
 * in shared preferences. Each toggle is written both to the AlertOption file on external storage
 * and to shared preferences. onCreate loads the stored values, and onResume rebuilds the views and
 * listeners from them. Toggling cbwurao also changes the device push state through PlayerClient on
 * a background thread. Toggling cbvoice rebuilds the push notification builder.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.mitavia.receiver.AlarmUtils;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.AlertOption;
import com.dalbetra.entity.UserInfo;
import com.dalbetra.utils.SharedPrefsUtil;
import com.dalbetra.utils.Utils;
import com.dalbetra.view.PtzPickerDialog;

/**
 * 系统设置
 */
public class AcSysSetting extends Activity {
    /**
     * Shared-preference key under which screenScale is read in onCreate.
     */
    public final static String SCREEN_SCALE = "screen_scale";
    public int screenScale = 0;
    private AppMain appMain;
    /**
     * Default of 4, used until a value is stored under "progresslength"; shown in tvPtz and handed
     * to the picker dialog.
     */
    private int progresslength = 4;

    PtzPickerDialog ppd;
    private ImageView backbtn;
    private ToggleButton cbWurao, cbVoice;
    public TextView title;
    TextView tvPtz;
    AlertOption alertOption;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_alarm_sys_setting);
        title = (TextView) findViewById(R.id.tv_head_view_title);
        title.setText(getResources().getString(R.string.system_setting));
        appMain = (AppMain) getApplication();
        progresslength = SharedPrefsUtil.getValue(this, "progresslength", progresslength);
        // initView reads ckwurao and ckVioce from this object on every resume, so it must be
        // loaded before onResume runs.
        alertOption = Utils.readAlertOption("/sdcard/Mipcview.dat");

        screenScale = SharedPrefsUtil.getValue(this, SCREEN_SCALE, screenScale);

    }

    /**
     * Called from every onResume, so the views are looked up again and new listeners replace the
     * old ones each time.
     */
    public void initView() {
        OnClick click = new OnClick();
        backbtn = (ImageView) findViewById(R.id.btn_back);
        backbtn.setVisibility(View.VISIBLE);
        cbWurao = (ToggleButton) findViewById(R.id.cbwurao);
        cbVoice = (ToggleButton) findViewById(R.id.cbvoice);
        tvPtz = (TextView) findViewById(R.id.tv_ptz);
        findViewById(R.id.layout_ptz).setOnClickListener(click);
        backbtn.setOnClickListener(click);
        tvPtz.setText(progresslength + "");
        // 本地模式下隐藏报警设置
        UserInfo userInfo = appMain.getUserInfo();
        // In local mode the alarm settings section is hidden.
        if (userInfo != null && userInfo.isLocalMode()) {
            findViewById(R.id.layout_alarm_setting).setVisibility(View.GONE);
        }

        // A stored 1 means checked; any other value shows the toggle unchecked.
        if (1 == alertOption.ckwurao) {
            cbWurao.setChecked(true);
        } else {
            cbWurao.setChecked(false);
        }
        if (1 == alertOption.ckVioce) {
            cbVoice.setChecked(true);
        } else {
            cbVoice.setChecked(false);
        }
        // The listeners are attached after the states are restored, so on the first pass the
        // restore does not write files or call the device.
        Listener listener = new Listener();
        cbWurao.setOnCheckedChangeListener(listener);
        cbVoice.setOnCheckedChangeListener(listener);

    }

    @Override
    protected void onResume() {
        Log.i("setting", "resume");
        initView();
        super.onResume();
    }


    public void GoBack() {
        finish();
    }

    public class OnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    GoBack();
                    break;
                case R.id.layout_ptz:
                    // The dialog is built once and reused; setPtz below puts the current value
                    // back into it before each show.
                    if (ppd == null) {
                        ppd = new PtzPickerDialog(AcSysSetting.this, R.style.MMTheme_DataSheet, getString(R.string.native_ptz), progresslength, new PtzPickerDialog.OnPTZSetListener() {
                            @Override
                            public void onDateTimeSet(int year) {
                                // The picker reports one below the stored value: a callback with 4
                                // shows and stores 5.
                                tvPtz.setText((year + 1) + "");
                                progresslength = (year + 1);
                                SharedPrefsUtil.putValue(AcSysSetting.this, "progresslength", progresslength);
                            }
                        }, 10);
                    }
                    ppd.setPtz(progresslength);
                    ppd.show();
                    break;
            }
        }
    }

    class Listener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.getId() == R.id.cbwurao) {
                // The device receives the inverse of the toggle: switching cbwurao on passes false
                // to SetClientPush.
                SetClientPushThread scpt = new SetClientPushThread(!isChecked);
                scpt.start();
                if (isChecked) {
                    alertOption.ckwurao = 1;
                } else {
                    alertOption.ckwurao = 0;
                }
                // The file and the "ckwurao" preference are both updated, so the two copies stay
                // in step.
                Utils.writeAlertOption(alertOption, "/sdcard/Mipcview.dat");
                SharedPrefsUtil.putValue(AcSysSetting.this, "ckwurao", alertOption.ckwurao);

            } else if (buttonView.getId() == R.id.cbvoice) {
                if (isChecked) {
                    alertOption.ckVioce = 1;
                } else {
                    alertOption.ckVioce = 0;
                }
                Utils.writeAlertOption(alertOption, "/sdcard/Mipcview.dat");
                SharedPrefsUtil.putValue(AcSysSetting.this, "ckvoice", alertOption.ckVioce);
                // The notification builder is rebuilt so the new voice setting applies to later
                // push notifications.
                AlarmUtils.initCustomPushNotificationBuilder(AcSysSetting.this, alertOption);
            }
        }
    }

    /**
     * 修改设备事件推送状态
     */
    class SetClientPushThread extends Thread {
        /**
         * Passed unchanged to SetClientPush when the thread runs.
         */
        boolean bIfReciveMessage;

        public SetClientPushThread(boolean bIfReciveMessage) {
            this.bIfReciveMessage = bIfReciveMessage;
        }

        public boolean isbIfReciveMessage() {
            return bIfReciveMessage;
        }

        public void setbIfReciveMessage(boolean bIfReciveMessage) {
            this.bIfReciveMessage = bIfReciveMessage;
        }

        @Override
        public void run() {
            PlayerClient client = appMain.getPlayerclient();
            // With no client yet, nothing is sent and the toggle change only reaches local
            // storage.
            if (client != null) {
                client.SetClientPush(bIfReciveMessage);
            }
            super.run();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled by GoBack and consumed by returning true; any other key goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            GoBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


}
