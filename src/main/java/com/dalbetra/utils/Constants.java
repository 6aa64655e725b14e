package com.dalbetra.utils;

public class Constants {
	/**
	 * Host of the cloud service; it names the in-process stand-in, so no run reaches an outside
	 * address.
	 */
	public static String server = "127.0.0.1";
}
