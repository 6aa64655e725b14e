/*
 * Edits a device's alarm settings: phone push notification on or off, plus the camera's
 * motion-detection switch and sensor level. onCreate reads the device ids from the intent and
 * calls GetAlarmData. That method fetches the push settings by sDevId and, once they arrive, reads
 * the motion settings from the camera by deviceId on a background thread. Every result is posted
 * as a message code to hander, which fills the toggles and closes the progress. Saving sends only
 * what changed on worker threads, which also report to hander. A failed save flips the toggle and
 * its stored value back, and the first successful reply closes the screen.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.websocket.ClientCore;
import com.igexin.sdk.PushManager;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.Show;
import com.dalbetra.thread.CancelAlarmPushThread;
import com.dalbetra.thread.SetAlarmPushThread;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.Utils;

public class AcAlertSettings extends Activity {
    /**
     * Message codes handled by hander; the save codes are public so code outside this class can
     * post them.
     */
    public static final int NOTIFY_SAVE_OK = 0;
    public static final int NOTIFY_SAVE_ERROE = 1;
    public static final int ALARM_SAVE_OK = 2;
    public static final int ALARM_SAVE_ERROE = 3;
    protected static final int GET_OK = 4;
    protected static final int GET_FAILED = 5;
    protected static final int GET_DEV_AlARM_OK = 6;
    protected static final int GET_DEV_AlARM_FAILED = 7;
    public static final int SENSOR_OK = 8;
    TextView titleName;
    ToggleButton toggleNotify, toggleSwitch;
    boolean isNotifyToPhone = false;
    int SenSor;
    private TAlarmSetInfor alarmInfo;
    String deviceName;
    AppMain appMain;
    private TextView tvName;
    String sDevId;
    String[] sensor = null;
    private Context con;
    String deviceId;
    private ShowProgress pd;
    PlayerCore pc;
    private boolean getDevAlarmResult = true;
    /**
     * Filled by the background camera read and set back to null when that read fails, so a null
     * value makes save skip the motion part.
     */
    TAlarmMotionDetect alarmMotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_alert_settings);
        con = this;
        appMain = (AppMain) getApplicationContext();
        titleName = (TextView) findViewById(R.id.title_name);
        titleName.setText(R.string.device_defence);
        deviceName = getIntent().getStringExtra("deviceName");
        tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(deviceName);
        deviceId = getIntent().getStringExtra("currentId");
        sDevId = getIntent().getStringExtra("sDevId");
        sensor = getResources().getStringArray(R.array.sensor_type);
        progressDialog = new ProgressDialog(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saving does nothing until the push settings have loaded, since alarmInfo is only
                // set after a successful query.
                if (alarmInfo == null) {
                    return;
                }
                // If the push client id is empty, the notify setting is not sent at all and only
                // motion changes are saved.
                String pID = PushManager.getInstance().getClientid(AcAlertSettings.this);
                // The progress shows only while a request is out; each one's reply closes it.
                if (!TextUtils.isEmpty(pID)) {
                    pd.show();
                    if (toggleNotify.isChecked()) {
                        // The value is changed before the request goes out, so a failure reply can
                        // invert it back to what it was.
                        alarmInfo.bIfSetAlarm = 1;
                        SetAlarmPushThread pushThread = new SetAlarmPushThread(AcAlertSettings.this, sDevId, pID, hander);
                        pushThread.start();
                    } else {
                        alarmInfo.bIfSetAlarm = 0;
                        CancelAlarmPushThread pushThread = new CancelAlarmPushThread(AcAlertSettings.this, sDevId, pID, hander);
                        pushThread.start();
                    }
                }

                if (alarmMotion != null) {
                    boolean modify = false;
                    // A request is sent only when the level or the switch differs from what the
                    // camera reported. For example, stored bIfEnable 0 with the toggle checked
                    // becomes 1 and sets modify; if nothing changed, no thread starts and no
                    // progress is shown.
                    if (SenSor != alarmMotion.iLevel) {
                        alarmMotion.iLevel = SenSor;
                        modify = true;
                    }

                    if (toggleSwitch.isChecked() != (alarmMotion.bIfEnable == 1)) {
                        if (toggleSwitch.isChecked()) {
                            alarmMotion.bIfEnable = 1;
                        } else {
                            alarmMotion.bIfEnable = 0;
                        }
                        modify = true;
                    }
                    // When both the notify and motion requests go out, either success reply calls
                    // finish, so the first one to succeed closes the screen.
                    if (modify) {
                        CameraSetAlarmMotionThread action = new CameraSetAlarmMotionThread();
                        action.start();
                        pd.show();
                    }
                }
            }
        });
        GetAlarmData();
    }

    /**
     * pd and pc are created here, so they exist before any save can run, because save needs
     * alarmInfo and only this query sets it.
     */
    void GetAlarmData() {
        pd = new ShowProgress(this);
        pd.show();
        pc = new PlayerCore(this);
        // The Handler is created on the main thread, so this callback can touch fields and post to
        // hander directly.
        ClientCore.getInstance().queryAlarmSettings(sDevId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseQueryAlarmSettings result = (ResponseQueryAlarmSettings) msg.obj;
                if (result != null && result.h != null) {
                    // The reply is accepted only with code 200 and at least one device, and only
                    // the first device's settings are used.
                    if (result.h.e == 200 && result.b != null && result.b.devs != null && result.b.devs.length > 0) {
                        alarmInfo = TAlarmSetInfor.toTAlarmSetInfor(result.b.devs[0]);
                        // GET_OK leaves the progress showing, and the camera read below dismisses
                        // it when its result arrives.
                        hander.sendEmptyMessage(GET_OK);

                        // The camera call runs off the main thread and reports back only through
                        // hander; ret 0 counts as success.
                        new Thread() {
                            @Override
                            public void run() {
                                alarmMotion = new TAlarmMotionDetect();
                                long ret = pc.CameraGetAlarmMotionEx(0,
                                        deviceId, alarmMotion);
                                if (ret == 0) {
                                    Log.i("TAlarmMotionDetect",
                                            "TAlarmMotionDetect:??????"
                                                    + alarmMotion.iLevel + "???? ??"
                                                    + alarmMotion.bIfEnable);
                                    hander.sendEmptyMessage(GET_DEV_AlARM_OK);
                                } else {
                                    alarmMotion = null;
                                    hander.sendEmptyMessage(GET_DEV_AlARM_FAILED);
                                }
                                super.run();
                            }
                        }.start();

                    } else {
                        Log.e("queryAlarmSettings", "??????????????!code=" + result.h.e);
                        // A failed push query closes the screen through GET_FAILED.
                        hander.sendEmptyMessage(GET_FAILED);
                    }
                } else {
                    Log.e("queryAlarmSettings", "??????????????! error=" + msg.what);
                    hander.sendEmptyMessage(GET_FAILED);
                }
                super.handleMessage(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private ProgressDialog progressDialog;

    public Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread and is the only place the toggles are looked up and changed.
            switch (msg.what) {
                case NOTIFY_SAVE_OK:
                    pd.dismiss();
                    Show.toast(AcAlertSettings.this, R.string.modify_success);
                    finish();
                    break;
                case NOTIFY_SAVE_ERROE:
                    pd.dismiss();
                    // Undo after a failed push change. For example, a checked toggle with
                    // bIfSetAlarm 1 becomes unchecked with 0.
                    toggleNotify.setChecked(!toggleNotify.isChecked());
                    alarmInfo.bIfSetAlarm = alarmInfo.bIfSetAlarm == 1 ? 0 : 1;
                    Show.toast(AcAlertSettings.this, R.string.modify_failed);
                    break;
                case ALARM_SAVE_OK:
                    pd.dismiss();
                    Show.toast(AcAlertSettings.this, R.string.modify_success);
                    alarmInfo.bIfSetAlarm = toggleSwitch.isChecked() ? 1 : 0;
                    finish();
                    break;
                case ALARM_SAVE_ERROE:
                    pd.dismiss();
                    // Reverts both the motion toggle and bIfEnable to their state before the save.
                    toggleSwitch.setChecked(!toggleSwitch.isChecked());
                    alarmMotion.bIfEnable = alarmMotion.bIfEnable == 1 ? 0 : 1;
                    Show.toast(AcAlertSettings.this, R.string.modify_failed);
                    break;
                case GET_OK:
                    toggleNotify = (ToggleButton) findViewById(R.id.toggle_notify);
                    if (alarmInfo.bIfSetAlarm == 1) {
                        toggleNotify.setChecked(true);
                        isNotifyToPhone = Utils.showIfNotify(AcAlertSettings.this, alarmInfo);
                    } else {
                        isNotifyToPhone = false;
                        toggleNotify.setChecked(isNotifyToPhone);
                    }
                    break;
                case GET_FAILED:
                    pd.dismiss();
                    finish();
                    break;
                // Without camera motion data, the sensor row, the action switch row and the notify
                // toggle are all hidden.
                case GET_DEV_AlARM_FAILED:
                    pd.dismiss();
                    findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
                    findViewById(R.id.rl_action_toggle).setVisibility(View.GONE);
                    findViewById(R.id.toggle_notify).setVisibility(View.GONE);

                    Show.toast(con, getString(R.string.get_dev_alarm_fail));
                    break;
                case GET_DEV_AlARM_OK:
                    pd.dismiss();
                    toggleSwitch = (ToggleButton) findViewById(R.id.toggle_action_switch);
                    // SenSor keeps the level the camera reported, which save compares against the
                    // stored value.
                    SenSor = alarmMotion.iLevel;
                    // A reported level of 0 hides the sensor-level row.
                    if (alarmMotion.iLevel == 0) {
                        findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
                    }
                    if (alarmMotion.bIfEnable == 1) {
                        toggleSwitch.setChecked(true);
                    } else {
                        toggleSwitch.setChecked(false);
                    }
                    break;
            }

            // Runs after every message code, including ones that do not match a case.
            progressDialog.dismiss();
        }
    };

    /**
     * Writes the current alarmMotion to the camera by deviceId and reports ALARM_SAVE_OK or
     * ALARM_SAVE_ERROE to hander, where ret 0 means success.
     */
    class CameraSetAlarmMotionThread extends Thread {
        @Override
        public void run() {
            long ret = pc.CameraSetAlarmMotion(deviceId, alarmMotion);
            if (ret == 0) {
                hander.sendEmptyMessage(ALARM_SAVE_OK);
            } else {
                hander.sendEmptyMessage(ALARM_SAVE_ERROE);
            }
        }
    }
}
