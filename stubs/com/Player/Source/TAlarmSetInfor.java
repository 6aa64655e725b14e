// Stand-in for the video SDK's TAlarmSetInfor (a device's alarm push settings, made from the cloud
// service's answer to ClientCore.queryAlarmSettings).
package com.Player.Source;

import com.Player.web.response.DevAlarmSettings;

public class TAlarmSetInfor {

	public String sDevId;
	/** 1 when alarm pushes are on for the device, else 0. */
	public int bIfSetAlarm;
	/** Push client ids of the phones that get the device's alarm pushes. */
	public String[] sClientIds;
	/** The alarm types pushed. */
	public int[] iAlarmTypes;

	public static TAlarmSetInfor toTAlarmSetInfor(DevAlarmSettings settings) {
		TAlarmSetInfor info = new TAlarmSetInfor();
		info.sDevId = settings.dev_id;
		info.bIfSetAlarm = settings.push_open;
		info.sClientIds = settings.client_ids;
		info.iAlarmTypes = settings.alarm_types;
		return info;
	}
}
