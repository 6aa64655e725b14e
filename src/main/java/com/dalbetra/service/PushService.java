/*
 * Keeps a PlayerClient logged in and polls it for push messages, turning device alarms into
 * broadcasts, alarm-list entries, notifications, vibration and sound. The first onStart launches a
 * background thread that checks the client once per second, rebuilds it through recreateClient
 * when it is not logged in, and drains every pending push. Alarms and log-in errors go from that
 * thread to the main-thread Handler hander, which updates AppMain's alarm list or stops the
 * service. The thread, the handler and onDestroy share isrun, and the client, node list, alarm
 * list and user info live in AppMain. Node update and delete pushes are batched, so one list
 * refresh runs two seconds after the first of them.
 */
package com.dalbetra.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.alibaba.fastjson.JSON;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.Config;
import com.dalbetra.entity.ConfigXml;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.UserInfo;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcMain;
import com.dalbetra.utils.ApplicationUtils;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.LocalFile;
import com.dalbetra.utils.SharedPrefsUtil;
import com.dalbetra.utils.StreamData;
import com.dalbetra.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class PushService extends Service {

    /**
     * Cleared by onDestroy or a log-in error; the polling loop tests it before each pass, so it
     * ends at most one sleep after the flag drops.
     */
    public boolean isrun = false;
    /**
     * updataAndSendBroadcast fetches and broadcasts only while this is true; each onStart sets it
     * back to true.
     */
    public static boolean isRefreshList = true;
    public String devName;
    MediaPlayer mediaPlayerAlarm;
    /**
     * Handler code for an alarm; it must differ from RELOGIN_PASS_ERROR (1) and
     * RELOGIN_USERID_ERROR (2) because handleMessage tells the three apart by msg.what alone.
     */
    public static int HaveData = 0;
    long reconnectTime = 0;
    public boolean netOK;
    private AppMain appMain;

    /**
     * Cached do-not-disturb and mute settings; vibrateAndSound reloads both on every alarm,
     * passing the previous value as the default.
     */
    private int ckwurao = 0;
    private int ckVioce = 0;

    public static final int DEVLIST_DEL_NODE = 7;
    public static final int ALARMLIST_UPDATA_NODE = 8; //报警list的更新；
    public static final int SERVICE_ALARM = 9;
    int reconnectTimes = 0;
    NotificationManager nm;
    public static int RELOGIN_PASS_ERROR = 1;
    public static int RELOGIN_USERID_ERROR = 2;

    /**
     * Last code returned by GetPushMsg; the inner loop keeps reading while it is zero or more.
     */
    public static int ret = 0;


    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service can be started but not bound.
        return null;
    }

    public void onCreate() {
        super.onCreate();

        Log.i("message", "service start playerclient:");

        // Loaded once and released in onDestroy; with looping off, each alarm plays the sound a
        // single time.
        mediaPlayerAlarm = MediaPlayer.create(this, R.raw.alarm);
        mediaPlayerAlarm.setLooping(false);
        // The application context is expected to be AppMain, which holds the client and lists this
        // service reads and replaces.
        appMain = (AppMain) getApplicationContext();
    }

    int m;
    int n;

    public void onStart(Intent intent, int startId) {
        // isRefreshList is static and is set again on every start. Only the first start of this
        // service starts its polling thread, which runs while isrun is set.
        isRefreshList = true;
        if (isrun) {
            super.onStart(intent, startId);
            return;
        }
        isrun = true;
        new Thread() {
            public void run() {

                // Zero means no refresh is pending; otherwise it is the time in milliseconds of
                // the first node update or delete push of the current batch.
                long lFirstTime = 0;

                try {
                    while (isrun) {
                        PlayerClient playerclient = appMain.getPlayerclient();
                        if (playerclient != null) {

                            // The network state is read and passed to the client as 1 or 0 on
                            // every pass.
                            netOK = ApplicationUtils.netState(PushService.this);
                            playerclient.CLTSetNetState(netOK ? 1 : 0);
                            Log.i("PushServiceWhile", "PushServiceWhile~~~~~~~~~~~~~~~~~~~~~~~~网络: " + netOK + ",服务：" + playerclient.IsLogin());
                            // A client that is not logged in is released and rebuilt; the rebuilt
                            // one is used for the rest of this pass even if its login failed.
                            if (!playerclient.IsLogin()) {
                                playerclient.RealseClient();
                                playerclient = recreateClient(appMain);
                            }

                            // The timer is checked before the queue is drained. Example: an update
                            // push at t=10000 sets lFirstTime=10000; pushes at 10500 and 11200
                            // leave it unchanged; the first pass at t>=12000 refreshes once and
                            // resets it to 0.
                            if (lFirstTime > 0 && System.currentTimeMillis() - lFirstTime >= 2000) {
                                updataAndSendBroadcast();
                                lFirstTime = 0;
                            }

                            // Every pending push is drained in one pass; a negative return ends
                            // the inner loop until the next second.
                            while ((ret = playerclient.GetPushMsg()) >= 0) {
                                if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM) {
                                    //报警
                                    MessageInfo msg = CommonData.getAlarmMsg(PushService.this, playerclient);
                                    if (msg != null) {
                                        List<PlayNode> dataList = appMain.getNodeList();
                                        // The alarm takes the display name of the node whose
                                        // device id matches; with no match the name stays as
                                        // getAlarmMsg set it.
                                        for (int i = 0; i < dataList.size(); i++) {
                                            PlayNode node = dataList.get(i);
                                            if (msg.getId().equals(node.getDeviceId())) {
                                                msg.setName(node.getName());
                                                break;
                                            }
                                        }
                                        // Receivers are told first, then the handler adds the
                                        // alarm to the list and raises the notification on the
                                        // main thread.
                                        send(msg);
                                        hander.sendMessage(Message.obtain(hander, HaveData, msg));
                                        Log.e("messagepush", "name:" + msg.getName() + ",message:" + msg.getMessage());
                                    }
                                } else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE || ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE) {
                                    // Only the first push of a batch starts the timer, so further
                                    // pushes do not delay the refresh.
                                    if (lFirstTime == 0) //如果延时不存在则启动
                                        lFirstTime = System.currentTimeMillis();

                                } else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST) {
                                    // An explicit refresh request runs at once, separate from the
                                    // batching timer.
                                    updataAndSendBroadcast();
                                } else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED) {//密码被修改了；通知用户重新登录；
                                    // Posted through the handler because releasing the client and
                                    // stopping the service happen on the main thread.
                                    hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
                                }
                            }

                        }
                        // Sets the pace of both polling and rebuild attempts; an interrupt leaves
                        // the loop and ends the thread.
                        Thread.sleep(1000);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        super.onStart(intent, startId);
    }

    //处理推送的数据以及重新登录的UI交互
    @SuppressLint("HandlerLeak")
    public Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The new alarm goes first in a fresh list, so the list stays newest first: three
            // stored alarms become a new list of four with this one at index 0. A null list is
            // left null, but the alert still fires.
            if (msg.what == HaveData) {
                MessageInfo obj = (MessageInfo) msg.obj;
                devName = obj.getName();
                String mssage = obj.getMessage();
                if (appMain.getAlarmList() != null) {
                    ArrayList<MessageInfo> list = new ArrayList<MessageInfo>(appMain.getAlarmList().size() + 1);
                    list.add(obj);
                    list.addAll(appMain.getAlarmList());
                    appMain.setAlarmList(list);
                }
                vibrateAndSound(devName, mssage, obj);
            } else if (msg.what == RELOGIN_PASS_ERROR) {
                // The client is released, the polling stops and the service stops itself; with
                // isrun cleared, onDestroy leaves the notice to log in again.
                appMain.getPlayerclient().RealseClient();//清空登录状态信息
                isrun = false;
                stopSelf();//停止服务
                reLoginPassErrorNotify();
            } else if (msg.what == RELOGIN_USERID_ERROR) {
                isrun = false;
                stopSelf();
                reLoginPassErrorNotify();
            }
        }
    };

    /**
     * @function 更新列表，并且发送广播通知UI
     */
    public void updataAndSendBroadcast() {
        if (isRefreshList) {
            // Reloads the device list into appMain, then the MY_RECEIVER broadcast tells the UI to
            // redraw.
            CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MY_RECEIVER");
            sendBroadcast(intent);
        }
    }

    /**
     * Rebuilds the client from the saved config: the node list is cleared, then user info is
     * reloaded. getUserInfo() must not be null here. The new client is stored even when login
     * fails, so the next pass sees IsLogin false, releases it and rebuilds again, once per second.
     */
    public PlayerClient recreateClient(AppMain appMain) {
        PlayerClient playerclient = new PlayerClient();
        appMain.setNodeList(new ArrayList<PlayNode>());
        // Must run before getUserInfo and before SetSaveDirName, since it loads the user info and
        // sets StreamData.NodelistXmlname.
        initeDate(this, appMain);
        UserInfo userInfo = appMain.getUserInfo();
        playerclient.InitParam(userInfo.getAddress(), userInfo.getPort(), userInfo.getUserName(),
                userInfo.getPassword(), userInfo.getImsi(), initeLogin(this));
        boolean isLocalMode = appMain.getUserInfo().isLocalMode();
        playerclient.SetSaveMode(isLocalMode ? 1 : 0);
        playerclient.SetVendorClientFlag("def", getString(R.string.custom_name)); // 主要为厂商名称
        playerclient.SetSaveDirName(StreamData.NodelistXmlname);//设置本地下载地址
        if (playerclient.LoginEx() > 0) {
            CommonData.GetDataFromServer(playerclient, appMain);
        } else {
            int errorCode = playerclient.GetLastErrorEx();
            // Error 101 maps to RELOGIN_USERID_ERROR and 102 to RELOGIN_PASS_ERROR; any other code
            // sends nothing, so the loop keeps retrying.
            if (errorCode == 101) {
                hander.sendEmptyMessage(RELOGIN_USERID_ERROR);
            } else if (errorCode == 102) {
                hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
            }
        }
        appMain.setPlayerclient(playerclient);
        return playerclient;
    }

    public void reconnetClient(PlayerClient mp){
        // Rebuilds only when AppMain holds no user info; initeDate inside recreateClient then
        // tries to load it from config.xml.
        if(appMain.getUserInfo()==null){
            recreateClient(appMain);
        }
    }
    public TLoginParam initeLogin(Context context) {
        TLoginParam login = new TLoginParam();
        login.iClientType = 3;
        login.sDevModel = "Android";
        login.sDevVersion = "v1.0.1";
        login.sClientOwner = StreamData.CustomName;
        login.sClientCustomFlag = StreamData.CustomName;//手机APP自定制标志：厂商管理平台自己管理
        // The language string depends on Utility.isZh; every other field is fixed.
        login.sClientLanguage = Utility.isZh(context) ? "SimpChinese" : "English";
        return login;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public void onDestroy() {
        // Clearing the flag stops the polling loop after its current sleep. The notifications go
        // unless the loop had already stopped for a log-in error, whose notice stays.
        if (nm != null && isrun) {
            nm.cancelAll();
        }
        isrun = false;
        if (mediaPlayerAlarm != null) {
            mediaPlayerAlarm.release();
        }

        Log.e("message", "service stop");
        super.onDestroy();
    }

    void initeDate(Context context, AppMain mAppMain) {
        // Sets the static file paths under the app's data directory that later code reads.
        StreamData.CustomName = getString(R.string.custom_name);
        StreamData.ConfigXmlname = "//data//data//" + getPackageName() + "//config.xml";
        StreamData.NodelistXmlname = "//data//data//" + getPackageName() + "//list.xml";
        String data = LocalFile.readFile(StreamData.ConfigXmlname);
        // An empty or missing config leaves AppMain's user info as it was; otherwise a UserInfo is
        // built with StreamData.Port and local mode off.
        if (!TextUtils.isEmpty(data)) {
            ConfigXml xml = new ConfigXml();
            xml.parseXml(data);
            UserInfo info = new UserInfo(xml.server, xml.username, xml.password, xml.imsi, StreamData.Port, false);
            Log.d("parseArray", "parseArray size:" + info);
            if (info != null) {
                mAppMain.setUserInfo(info);
                Config.InitUserDir(info.address, info.userName, "");
            }
        }
    }

    /* 震动 */
    public void Vibrate(Service act, long milliseconds) {
        // The vibrator comes from the service passed in, not necessarily this one.
        Vibrator vibrator = (Vibrator) act
                .getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /* 发送广播 */
    public void send(MessageInfo msg) {
        Intent intent = new Intent("android.intent.action.MY_BROADCAST");
        // Receivers read the alarm from the extra named msg.
        intent.putExtra("msg", msg);
        sendBroadcast(intent);
    }

    public void vibrateAndSound(String devName, String mssage, MessageInfo obj) {
        // A value of 1 switches the feature off. Do-not-disturb suppresses notification, vibration
        // and sound; mute suppresses only the sound. Example: ckwurao=0, ckvoice=1 gives a
        // notification and a one-second vibration with no sound.
        ckwurao = SharedPrefsUtil.getValue(this, "ckwurao", ckwurao);
        ckVioce = SharedPrefsUtil.getValue(this, "ckvoice", ckVioce);

        // ckwurao=1 免打扰，ckvoice=1 静音

        if (1 != ckwurao) {
            /* 通知栏提醒 */
            myNotify(devName, mssage, obj);

            Vibrate(this, 1000);

            if (1 != ckVioce) {
                try {
                    if (null != mediaPlayerAlarm) {
                        mediaPlayerAlarm.start();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* 通知栏提醒 */
    public void myNotify(String devName, String mssage, MessageInfo obj) {
        // reLoginPassErrorNotify also posts id 1, so each new alarm replaces the previous one and
        // a log-in notice replaces them both.
        final int NOTIFY_ID = 1;

        if (nm == null) {
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        /*
         * Notification(int icon, CharSequence tickerText, long when)
		 * icon：状态栏显示的通知图标。可以是android.R.drawable下边的系统默认图标，也可以是自定义的资源。
		 * tickerText：状态栏下拉提示。 when:发生时间。
		 */
        Notification notify = new Notification(R.drawable.alarm, mssage,
                System.currentTimeMillis());

        notify.flags = notify.flags | Notification.FLAG_AUTO_CANCEL;

        // 后门指示灯
        notify.ledARGB = Color.YELLOW;
        notify.ledOnMS = 300;
        notify.ledOffMS = 1000;
        notify.flags |= Notification.FLAG_SHOW_LIGHTS;

        // Tapping opens AcMain, reusing an existing instance; request code 1 with
        // FLAG_UPDATE_CURRENT keeps one PendingIntent and refreshes its extras.
        Intent intent = new Intent(this, AcMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify2 = new Notification.Builder(this)
                .setSmallIcon(notify.icon).setTicker(notify.tickerText)
                .setLights(notify.ledARGB, notify.ledOnMS, notify.ledOffMS)
                .setContentTitle("")
                .setContentText(devName + ":" + mssage)
                .setContentIntent(pendingIntent).getNotification(); // need to
        // specify
        // the
        // contentIntent
        notify2.flags |= notify.flags;

        nm.notify(NOTIFY_ID, notify2);
    }

    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // True only when the top activity of the most recent task is AcMain.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks.size() > 0) {
            Log.i("top Activity", "top Activity = " + tasks.get(0).topActivity.getClassName());
            if (AcMain.class.getName().equals(tasks.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /*
     * 原来的登录已经失效，需提醒用户重新登陆，使用通知来完成。
     */
    public void reLoginPassErrorNotify() {
        // Same build as myNotify but with a red light and the default sound, and tapping opens
        // AcLogin.
        String message = getString(R.string.re_login_error);
        if (nm == null) {
            nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification notify = new Notification(R.drawable.alarm, message, System.currentTimeMillis());
        notify.flags = notify.flags | Notification.FLAG_AUTO_CANCEL;
        notify.defaults = Notification.DEFAULT_SOUND;
        notify.flags |= Notification.FLAG_SHOW_LIGHTS;
        notify.ledARGB = Color.RED;
        notify.ledOnMS = 300;
        notify.ledOffMS = 1000;
        notify.flags |= Notification.FLAG_SHOW_LIGHTS;
        Intent intent = new Intent(this, AcLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify2 = new Notification.Builder(this).setSmallIcon(notify.icon).setTicker(notify.tickerText)
                .setDefaults(notify.defaults).setLights(notify.ledARGB, notify.ledOnMS, notify.ledOffMS)
                .setContentTitle("").setContentText(message)
                .setContentIntent(pendingIntent).getNotification(); // need to specify the contentIntent
        notify2.flags |= notify.flags;
        nm.notify(1, notify2);
    }
}
