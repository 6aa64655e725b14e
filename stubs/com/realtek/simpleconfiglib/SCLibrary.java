// Stand-in for the Wi-Fi smart configuration library's SCLibrary (com.realtek.simpleconfiglib),
// which no registry serves: not library code. The Wifi* calls go to Android's WifiManager. After
// rtk_sc_start the profile (SSID, password, BSSID, PIN) is "sent" for ProfileSendRounds rounds of
// ProfileSendTimeIntervalMs; then the first stand-in device of the world (DeviceWorld) with a
// "mac" that is not on the LAN yet ("lan" false) joins the network: it is marked "lan" true with
// the "ssid" it got, it becomes a connected station (keys "MAC", "Name" = id + "_" + name, "IP")
// and TreadMsgHandler gets what 5 (obj: config time in ms) and then what 0 (config done). When no
// device joins, TreadMsgHandler gets what -1 once TotalConfigTimeMs has passed.
package com.realtek.simpleconfiglib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.Player.Core.DeviceWorld;
import com.alibaba.fastjson.JSONObject;

public class SCLibrary {

	private static final String TAG = "SCLibrary";

	private static final int MSG_CONFIG_DONE = 0;
	private static final int MSG_CONFIG_STOP = -1;
	private static final int MSG_CONFIG_TIME = 5;

	public static int TotalConfigTimeMs = 120000;
	public static int OldModeConfigTimeMs = 0;
	public static int ProfileSendRounds = 1;
	public static int ProfileSendTimeIntervalMs = 1000;
	public static int PacketSendTimeIntervalMs = 0;
	public static int EachPacketSendCounts = 1;

	public Handler TreadMsgHandler;

	private WifiManager wifiManager;

	private String defaultPin = "";
	private String pin = "";
	private String ssid = "";
	private String password = "";
	private String bssid = "";
	private boolean packetType;

	private long startTime;
	private final Object sendToken = new Object();
	private final List<HashMap<String, Object>> stations = new ArrayList<HashMap<String, Object>>();

	public void rtk_sc_init() {
		rtk_sc_reset();
	}

	public void rtk_sc_exit() {
		rtk_sc_stop();
		rtk_sc_reset();
	}

	/** Clears the profile and the stations of the last configuration. */
	public synchronized void rtk_sc_reset() {
		pin = "";
		ssid = "";
		password = "";
		bssid = "";
		stations.clear();
	}

	public void rtk_sc_set_packet_type(boolean type) {
		packetType = type;
	}

	public void rtk_sc_set_default_pin(String pin) {
		defaultPin = pin;
	}

	public String rtk_sc_get_default_pin() {
		return defaultPin;
	}

	public void rtk_sc_set_pin(String pin) {
		this.pin = pin;
	}

	public void rtk_sc_set_ssid(String ssid) {
		this.ssid = ssid;
	}

	public void rtk_sc_set_password(String password) {
		this.password = password;
	}

	public void rtk_sc_set_bssid(String bssid) {
		this.bssid = bssid;
	}

	/** Starts sending the profile; a non-empty ssid or password here replaces the one set before. */
	public void rtk_sc_start(String ssid, String password) {
		if (ssid != null && ssid.length() > 0) {
			this.ssid = ssid;
		}
		if (password != null && password.length() > 0) {
			this.password = password;
		}
		final Handler h = TreadMsgHandler;
		if (h == null) {
			return;
		}
		h.removeCallbacksAndMessages(sendToken);
		startTime = SystemClock.uptimeMillis();
		Log.i(TAG, "send profile ssid=" + this.ssid + " bssid=" + bssid + " pin=" + (pin.length() > 0 ? pin : defaultPin)
				+ " packetType=" + packetType);

		long sendTime = (long) Math.max(1, ProfileSendRounds) * ProfileSendTimeIntervalMs;
		h.postAtTime(new Runnable() {
			public void run() {
				if (join()) {
					h.removeCallbacksAndMessages(sendToken);
					h.obtainMessage(MSG_CONFIG_TIME, SystemClock.uptimeMillis() - startTime).sendToTarget();
					h.sendEmptyMessage(MSG_CONFIG_DONE);
				}
			}
		}, sendToken, startTime + sendTime);
		h.postAtTime(new Runnable() {
			public void run() {
				h.sendEmptyMessage(MSG_CONFIG_STOP);
			}
		}, sendToken, startTime + Math.max(TotalConfigTimeMs, sendTime));
	}

	/** Stops sending; the stations that joined stay until rtk_sc_reset. */
	public void rtk_sc_stop() {
		if (TreadMsgHandler != null) {
			TreadMsgHandler.removeCallbacksAndMessages(sendToken);
		}
	}

	/** The first world device with a "mac" that is not on the LAN yet takes the profile. */
	private synchronized boolean join() {
		if (ssid == null || ssid.length() == 0) {
			return false;
		}
		DeviceWorld world = DeviceWorld.get();
		synchronized (world) {
			for (JSONObject d : world.devices()) {
				String mac = d.getString("mac");
				if (mac == null || mac.length() == 0 || d.getBooleanValue("lan")) {
					continue;
				}
				d.put("lan", true);
				d.put("ssid", ssid);
				HashMap<String, Object> sta = new HashMap<String, Object>();
				sta.put("MAC", mac);
				sta.put("Name", d.getString("id") + "_" + d.getString("name"));
				sta.put("IP", d.getString("ip"));
				stations.add(sta);
				return true;
			}
		}
		return false;
	}

	public synchronized int rtk_sc_get_connected_sta_num() {
		return stations.size();
	}

	public synchronized void rtk_sc_get_connected_sta_info(List<HashMap<String, Object>> info) {
		for (HashMap<String, Object> sta : stations) {
			info.add(new HashMap<String, Object>(sta));
		}
	}

	/** The stand-in devices take no control packets; the packet is only logged. */
	public void rtk_sc_send_control_packet(byte[] packet, String ip) {
		Log.i(TAG, "control packet of " + packet.length + " bytes to " + ip);
	}

	public void WifiInit(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean WifiOpen() {
		return wifiManager.setWifiEnabled(true);
	}

	public int WifiStatus() {
		return wifiManager.getWifiState();
	}

	public boolean WifiStartScan() {
		return wifiManager.startScan();
	}

	public List<ScanResult> WifiGetScanResults() {
		return wifiManager.getScanResults();
	}

	public int WifiGetIpInt() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? 0 : info.getIpAddress();
	}

	public String WifiGetMacStr() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	public String getConnectedWifiBSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getBSSID();
	}
}
