package com.dalbetra.smartlink;

/**
 * State of one Wi-Fi smart configuration, shared by AcSmartLink, FileOps and SCCtlOps.
 */
public class SCParams {

	/** The network the device is told to join */
	public static String ConnectedSSID;
	public static String ConnectedBSSID;
	/** The password sent with the profile */
	public static String ConnectedPasswd;
	/** The password the user typed, or the stored one of the network */
	public static String PasswdText;
	/** The network has no password */
	public static boolean IsOpenNetwork = false;
	/** The network was added by hand rather than picked from the scan list */
	public static boolean addNewNetwork = false;
	/** Reconnect to the network without asking */
	public static boolean mConnectQuiet = false;
	/** The last discovery answer came from a device not seen before */
	public static boolean DiscoveredNew = false;
}
