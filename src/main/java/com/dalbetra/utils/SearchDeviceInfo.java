package com.dalbetra.utils;

import java.io.Serializable;

/**
 * One device found by a LAN search or by Wi-Fi smart configuration: its id, first IP address,
 * default device user, channel count and vendor. Handed to AcAddDevice in an Intent.
 */
public class SearchDeviceInfo implements Serializable {

	private static final long serialVersionUID = -4005861216734920377L;

	public String sDevId = "";
	public String sIpaddr_1 = "";
	public String sDevUserName = "";
	public int usChNum = 1;
	public int dwVendorId = 0;

	public String getsDevId() {
		return sDevId;
	}

	public String getsIpaddr_1() {
		return sIpaddr_1;
	}

	public String getsDevUserName() {
		return sDevUserName;
	}

	public int getUsChNum() {
		return usChNum;
	}

	public int getDwVendorId() {
		return dwVendorId;
	}
}
