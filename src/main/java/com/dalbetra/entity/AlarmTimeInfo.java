/*
 * Holds one alarm window as a start Time and an end Time and is serializable; the two factories
 * build the preset windows 9:00:00 to 12:30:00 and 14:00:00 to 18:00:00.
 */
package com.dalbetra.entity;

import java.io.Serializable;

public class AlarmTimeInfo implements Serializable{
	
	private static final long serialVersionUID = 1079062005313550256L;
	
	/**
	 * Both times start as fresh objects, so the factories can set their fields directly without
	 * allocating or checking for null.
	 */
	public Time startTime = new Time();
	public Time endTime = new Time();
	
	public Time getStartTime() {
		return startTime;
	}
	public void setStartTime(Time startTime) {
		this.startTime = startTime;
	}
	public Time getEndTime() {
		return endTime;
	}
	public void setEndTime(Time endTime) {
		this.endTime = endTime;
	}
	
	public static AlarmTimeInfo createAlarmTimeInfo1(){
		AlarmTimeInfo info = new AlarmTimeInfo();
		info.startTime.hour = 9;
		info.startTime.minute = 0;
		info.startTime.second = 0;
		info.endTime.hour = 12;
		info.endTime.minute = 30;
		info.endTime.second = 00;
		return info;
	}
	public static AlarmTimeInfo createAlarmTimeInfo2(){
		AlarmTimeInfo info = new AlarmTimeInfo();
		info.startTime.hour = 14;
		info.startTime.minute = 00;
		info.startTime.second = 00;
		info.endTime.hour = 18;
		info.endTime.minute = 00;
		info.endTime.second = 00;
		return info;
	}
	
}
