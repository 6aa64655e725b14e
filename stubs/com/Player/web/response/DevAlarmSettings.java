// Stand-in for one device's alarm push settings in the video SDK's cloud service answers
// (com.Player.web.response), as ClientCore.alarmSettings stored them for the account.
package com.Player.web.response;

public class DevAlarmSettings {

	public String dev_id;
	/** 1 when at least one phone asked for this device's alarm pushes, else 0. */
	public int push_open;
	/** Push client ids of the phones that asked for the pushes. */
	public String[] client_ids;
	/** Alarm types asked for, as the world numbers them (see world.json). */
	public int[] alarm_types;
}
