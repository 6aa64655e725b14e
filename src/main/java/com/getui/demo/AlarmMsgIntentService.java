package com.getui.demo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.service.AlarmService;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.mitavia.receiver.AlarmUtils;

import java.util.List;

/**
 * Gets the push library's client id and its messages. A device alarm, the JSON
 * {"type":"alarm","id","devId","channel","alarmType","time","name","message"}, goes to
 * AlarmService, which tells the user.
 */
public class AlarmMsgIntentService extends GTIntentService {

	private static final String TAG = "AlarmMsgIntentService";

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.i(TAG, "clientid: " + clientid);
		AlarmUtils.GETUI_CID = clientid;
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		JSONObject data;
		try {
			data = JSON.parseObject(new String(msg.getPayload(), "UTF-8"));
		} catch (Exception e) {
			Log.e(TAG, "not a message of the app: " + e);
			return;
		}
		if (data == null || !"alarm".equals(data.getString("type"))) {
			return;
		}
		String devId = data.getString("devId");
		String message = data.getString("message");
		if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.event_alarm);
		}
		MessageInfo info = new MessageInfo(devId, data.getString("id"), data.getString("name"), message,
				data.getString("time"), data.getIntValue("channel"), data.getIntValue("alarmType"), true);
		// The name the user gave the device, when it is in the list
		AppMain appMain = AppMain.getInstance();
		List<PlayNode> nodes = appMain == null ? null : appMain.getNodeList();
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			if (nodes.get(i).getDeviceId() != null && nodes.get(i).getDeviceId().equalsIgnoreCase(devId)) {
				info.setName(nodes.get(i).getName());
				break;
			}
		}
		context.startService(new Intent(context, AlarmService.class).putExtra("msg", info));
	}
}
