// Stand-in for one alarm message of the video SDK's cloud service (com.Player.web.response), made
// from an entry of a device's "alarms" in the stand-in world.
package com.Player.web.response;

public class AlarmInfo {

	public String id;
	public String dev_id;
	/** The device's name in the world. */
	public String dev_name;
	public int channel;
	/** Alarm type as the world numbers them (see world.json). */
	public int type;
	/** "yyyy-MM-dd HH:mm:ss", the phone's local time. */
	public String time;
	public String message;
}
