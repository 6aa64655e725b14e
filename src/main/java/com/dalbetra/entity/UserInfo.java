package com.dalbetra.entity;

import java.io.Serializable;

/**
 * The logged-in session: server address and port, user, password, the phone's imsi and whether
 * the list is the local one. The fields are public and there is a no-argument constructor, so
 * fastjson can read it back from text.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 5396851837207350165L;

	public String address;
	public String userName;
	public String password;
	public String imsi;
	public int port;
	public boolean localMode;

	public UserInfo() {
	}

	public UserInfo(String address, String userName, String password, String imsi, int port, boolean localMode) {
		this.address = address;
		this.userName = userName;
		this.password = password;
		this.imsi = imsi;
		this.port = port;
		this.localMode = localMode;
	}

	public String getAddress() {
		return address;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getImsi() {
		return imsi;
	}

	public int getPort() {
		return port;
	}

	public boolean isLocalMode() {
		return localMode;
	}
}
