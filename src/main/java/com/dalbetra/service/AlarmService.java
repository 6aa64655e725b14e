package com.dalbetra.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;

import com.dalbetra.R;
import com.dalbetra.entity.AlertOption;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.ui.AcMain;
import com.dalbetra.utils.Utils;
import com.mitavia.receiver.AlarmUtils;

/**
 * Tells the user of a device alarm that the push library delivered (AlarmMsgIntentService starts
 * this service with the alarm as "msg"): a notification, a vibration and the alarm sound, as the
 * settings of AcSysSetting allow: do-not-disturb shows nothing, mute leaves out the sound.
 * Logging out (ExitThread) stops the service and a sound still playing.
 */
public class AlarmService extends Service {

	/** The id of PushService's alarm notification: a new alarm replaces the last one */
	private static final int NOTIFY_ID = 1;
	private static final String CHANNEL_ID = "alarm";

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MessageInfo msg = intent == null ? null : (MessageInfo) intent.getSerializableExtra("msg");
		if (msg != null) {
			AlertOption option = Utils.readAlertOption(AlarmUtils.SETTING_PATH);
			if (option.ckwurao != 1) {
				notify(msg);
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(1000);
				if (option.ckVioce != 1) {
					playSound();
				}
			}
		}
		if (player == null || !player.isPlaying()) {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	private void notify(MessageInfo msg) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.alarm_channel_name), NotificationManager.IMPORTANCE_HIGH);
			// The sound is played here, as the mute setting allows
			channel.setSound(null, null);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent intent = new Intent(this, AcMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.alarm)
				.setContentTitle(msg.getName())
				.setContentText(msg.getMessage() + "  " + msg.getTime())
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		nm.notify(NOTIFY_ID, builder.build());
	}

	private void playSound() {
		if (player == null) {
			player = MediaPlayer.create(this, R.raw.alarm);
			if (player == null) {
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopSelf();
				}
			});
		}
		player.start();
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}
}
