package com.dalbetra.utils;

/**
 * The session's settings, shared by the screens and the push service.
 */
public class StreamData {

	/**
	 * The cloud service's host. It names the in-process stand-in, so no run reaches an outside
	 * address.
	 */
	public static String defaultServerAddress = Constants.server;
	public static int Port = 8300;
	/** "host:port" of the cloud service; login reads the port from it. */
	public static String ServerAddress = defaultServerAddress + ":" + Port;

	public static String UserName = "";
	public static String Password = "";
	public static boolean isRemenber = false;
	public static String imsi = "";
	public static String Version = "";
	/** The maker's name that the client sends with its login. */
	public static String CustomName = "";

	/** File names of the login settings and the device list; the full paths are set at start. */
	public static final String ConfigXmlname_1 = "config.xml";
	public static final String NodelistXmlname_1 = "list.xml";
	public static String ConfigXmlname = ConfigXmlname_1;
	public static String NodelistXmlname = NodelistXmlname_1;
}
