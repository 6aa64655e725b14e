/*
 * Groups alarm windows with a seven-entry int array, weeks, in which the factory marks selected
 * days with 1 and leaves the others at 0.
 */
package com.dalbetra.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmTimeListInfo implements Serializable{

	private static final long serialVersionUID = 4924294123193985037L;

	public List<AlarmTimeInfo> timeList = new ArrayList<AlarmTimeInfo>();
	
	public int[] weeks = new int[7];

	public AlarmTimeListInfo() {}
	
	/**
	 * Stores the given list and array as they are, so a null argument replaces the default empty
	 * values.
	 */
	public AlarmTimeListInfo(List<AlarmTimeInfo> timeList, int[] weeks) {
		super();
		this.timeList = timeList;
		this.weeks = weeks;
	}



	/**
	 * The loop runs twice and adds both presets on each pass, so the list holds four windows in
	 * the order 1, 2, 1, 2. It sets weeks[0] and weeks[1], the next two lines set weeks[2] and
	 * weeks[3], and weeks[4] to weeks[6] stay 0.
	 */
	public static AlarmTimeListInfo createAlarmTimeListInfo() {
		AlarmTimeListInfo info = new AlarmTimeListInfo();
		for(int i=0;i<2;i++){
			info.timeList.add(AlarmTimeInfo.createAlarmTimeInfo1());
			info.timeList.add(AlarmTimeInfo.createAlarmTimeInfo2());
			info.weeks[i] = 1;
		}
		info.weeks[2] = 1;
		info.weeks[3] = 1;
		
		return info;
	}



	public List<AlarmTimeInfo> getTimeList() {
		return timeList;
	}

	public void setTimeList(List<AlarmTimeInfo> timeList) {
		this.timeList = timeList;
	}

	public int[] getWeeks() {
		return weeks;
	}

	public void setWeeks(int[] weeks) {
		this.weeks = weeks;
	}
	
}
