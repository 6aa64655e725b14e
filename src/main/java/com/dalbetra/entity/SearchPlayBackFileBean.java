package com.dalbetra.entity;

import java.io.Serializable;

/**
 * One channel chosen for a recording search: the channel's device id, the name of the recorder it
 * belongs to and the channel's own name. Passed back in the search result bundle.
 */
public class SearchPlayBackFileBean implements Serializable {

	private static final long serialVersionUID = -6170931420349583102L;

	private String devId;
	private String dvrName;
	private String devName;

	public SearchPlayBackFileBean(String devId, String dvrName, String devName) {
		this.devId = devId;
		this.dvrName = dvrName;
		this.devName = devName;
	}

	public String getDevId() {
		return devId;
	}

	public String getDvrName() {
		return dvrName;
	}

	public String getDevName() {
		return devName;
	}
}
