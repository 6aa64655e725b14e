/*
 * Serializable record of one demo device's connection settings: IP, id, port, channel, stream
 * number, vendor id and credentials, plus a TDemoDevInfo reference. New records default to
 * VendorId 1009 and DevStreamNo 1, while the other ints start at 0 and the strings start empty.
 */
package com.dalbetra.entity;

import com.Player.Source.TDemoDevInfo;

import java.io.Serializable;

public class DemoInfo implements Serializable{
	
	private static final long serialVersionUID = 7303074247808620453L;
	
	public TDemoDevInfo info;
	public int   DevChNo     = 0;
	public int   DevPort     = 0;
	public String  DevUserName = "";
	public int   VendorId = 1009,
		          DevStreamNo = 1;
	public String DevIp = "",
	               DevId = "",
	               DevUserPwd = "";

	/**
	 * The capitalized fields are public, so these accessors and direct field writes have the same
	 * effect.
	 */
	public TDemoDevInfo getInfo() {
		return info;
	}
	public void setInfo(TDemoDevInfo info) {
		this.info = info;
	}
	public int getDevChNo() {
		return DevChNo;
	}
	public void setDevChNo(int devChNo) {
		DevChNo = devChNo;
	}
	public int getDevPort() {
		return DevPort;
	}
	public void setDevPort(int devPort) {
		DevPort = devPort;
	}
	public String getDevUserName() {
		return DevUserName;
	}
	public void setDevUserName(String devUserName) {
		DevUserName = devUserName;
	}
	public int getVendorId() {
		return VendorId;
	}
	public void setVendorId(int vendorId) {
		VendorId = vendorId;
	}
	public int getDevStreamNo() {
		return DevStreamNo;
	}
	public void setDevStreamNo(int devStreamNo) {
		DevStreamNo = devStreamNo;
	}
	public String getDevIp() {
		return DevIp;
	}
	public void setDevIp(String devIp) {
		DevIp = devIp;
	}
	public String getDevId() {
		return DevId;
	}
	public void setDevId(String devId) {
		DevId = devId;
	}
	public String getDevUserPwd() {
		return DevUserPwd;
	}
	public void setDevUserPwd(String devUserPwd) {
		DevUserPwd = devUserPwd;
	}
}
