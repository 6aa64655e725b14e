// Stand-in for the video SDK's TAlarmMotionDetect (a device's motion detection settings, read and
// written through PlayerCore).
package com.Player.Source;

public class TAlarmMotionDetect {

	/** 1 = motion detection on, 0 = off. */
	public int bIfEnable;
	/** Sensitivity level; 0 means the device has none. */
	public int iLevel;
}
