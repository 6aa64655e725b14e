package com.getui.demo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.Player.web.response.AlarmInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbetra.AppMain;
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
 * AlarmService, which tells the user, when PushService's client is not logged in.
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
		// While PushService's client is logged in, PushService tells the user of the alarm
		AppMain appMain = AppMain.getInstance();
		if (data == null || !"alarm".equals(data.getString("type")) || appMain != null && appMain.getPlayerclient().IsLogin()) {
			return;
		}
		AlarmInfo alarm = new AlarmInfo();
		alarm.id = data.getString("id");
		alarm.dev_id = data.getString("devId");
		alarm.dev_name = data.getString("name");
		alarm.channel = data.getIntValue("channel");
		alarm.type = data.getIntValue("alarmType");
		alarm.time = data.getString("time");
		alarm.message = data.getString("message");
		MessageInfo info = new MessageInfo(context, alarm);
		// The name the user gave the device, when it is in the list
		List<PlayNode> nodes = appMain == null ? null : appMain.getNodeList();
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			if (nodes.get(i).getDeviceId() != null && nodes.get(i).getDeviceId().equalsIgnoreCase(info.getId())) {
				info.setName(nodes.get(i).getName());
				break;
			}
		}
		context.startService(new Intent(context, AlarmService.class).putExtra("msg", info));
	}
}
