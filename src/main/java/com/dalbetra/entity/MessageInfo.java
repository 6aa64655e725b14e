package com.dalbetra.entity;

import android.content.Context;
import android.text.TextUtils;

import com.Player.web.response.AlarmInfo;
import com.dalbetra.R;

import java.io.Serializable;

/**
 * One alarm message: the device it came from (id, the device id that nodes carry as sDevId), the
 * alarm's own id, the device name shown, the alarm text and time, and whether the user has not
 * read it yet.
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = -3719466312604410528L;

	private String id;
	private String alarmId;
	private String name;
	private String message;
	private String time;
	private int channel;
	private int type;
	private boolean isNew = true;

	public MessageInfo(String id, String alarmId, String name, String message, String time,
			int channel, int type, boolean isNew) {
		this.id = id;
		this.alarmId = alarmId;
		this.name = name;
		this.message = message;
		this.time = time;
		this.channel = channel;
		this.type = type;
		this.isNew = isNew;
	}

	/**
	 * A new, unread message from an alarm of the cloud. An alarm without text reads as an event
	 * alarm.
	 */
	public MessageInfo(Context context, AlarmInfo alarm) {
		this(alarm.dev_id, alarm.id, alarm.dev_name, alarm.message, alarm.time, alarm.channel,
				alarm.type, true);
		if (TextUtils.isEmpty(message)) {
			message = context.getString(R.string.event_alarm);
		}
	}

	public String getId() {
		return id;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public String getTime() {
		return time;
	}

	public int getChannel() {
		return channel;
	}

	public int getType() {
		return type;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
