/*
 * Saves alarm settings for one device through the ClientCore singleton and reports the outcome to
 * the caller's Handler as NOTIFY_SAVE_OK or NOTIFY_SAVE_ERROE. On code 200 it also marks each
 * cached PlayNode with that device id as armed, so the in-memory list matches the server without a
 * refetch.
 */
package com.dalbetra.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.ui.AcAlertSettings;
import com.dalbetra.AppMain;
import com.dalbetra.entity.PlayNode;

import java.util.List;

public class SetAlarmPushThread {
	Handler handler;
	String deviceId;
	String parameters;
	AppMain appMain;

	public SetAlarmPushThread(Context context,String deviceId,String parameters,Handler handler) {
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.appMain = (AppMain) context.getApplicationContext();
	}

	public void start() {
		int[] types = new int[] { 1, 2, 3, 4, 5 };

		// The single device is sent as a one-element id array alongside type codes 1 to 5.
		String devIds[] = new String[] { deviceId };
		ClientCore.getInstance().alarmSettings(1, parameters, types,
				new Handler() {

					@Override
					public void handleMessage(Message msg) {

						ResponseCommon responseCommon = (ResponseCommon) msg.obj;
						if (responseCommon != null && responseCommon.h != null
								&& responseCommon.h.e == 200) {
							List<PlayNode> playNode = appMain.getNodeList();
							PlayNode mPlayNode;
							// The loop has no break, so duplicate entries for the same device are
							// all updated.
							for (int j = 0; j < playNode.size(); j++) {
								mPlayNode = playNode.get(j);
								if (deviceId.equals(playNode.get(j).node.sDevId)) {
									mPlayNode.node.ucIfArming = 1;
								}
							}
							handler.sendEmptyMessage(AcAlertSettings.NOTIFY_SAVE_OK);
							Log.i("modify", "" + responseCommon.h.e);
						} else {
							// Logs the server code when a header exists, otherwise msg.what.
							Log.i("modify", "" + (responseCommon != null && responseCommon.h != null
									? responseCommon.h.e : msg.what));
							handler.sendEmptyMessage(AcAlertSettings.NOTIFY_SAVE_ERROE);
						}

					}
				}, devIds);

	}
}
