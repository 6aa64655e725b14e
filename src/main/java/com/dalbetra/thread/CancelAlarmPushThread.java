package com.dalbetra.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.ui.AcAlertSettings;

/**
 * No thread is started. start() sends one alarmSettings request for the single device and tells
 * the caller's handler NOTIFY_SAVE_OK on success or NOTIFY_SAVE_ERROE otherwise.
 */
public class CancelAlarmPushThread {

	Handler handler;
	String deviceId, parameters;

	public CancelAlarmPushThread(Context context, String deviceId,
								 String parameters, Handler handler) {
		super();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
	}

	public void start() {
		int triggers[] = new int[]{
				1, 2, 3, 4, 5};
		String[] deviceIDs = new String[]{deviceId};
		ClientCore.getInstance().alarmSettings(2, parameters, triggers,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						ResponseCommon response = (ResponseCommon) msg.obj;
						// Only header code 200 is a success.
						if (response != null && response.h != null
								&& response.h.e == 200) {
							handler.sendEmptyMessage(AcAlertSettings.NOTIFY_SAVE_OK);
						} else {
							handler.sendEmptyMessage(AcAlertSettings.NOTIFY_SAVE_ERROE);
						}
					}
				}, deviceIDs);
	}
}
