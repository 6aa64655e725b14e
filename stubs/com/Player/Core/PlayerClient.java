// Stand-in for the video SDK's peer-to-peer client (com.Player.Core.PlayerClient): in-process, no
// network. It logs in to the accounts of the cloud stand-in (DeviceWorld), asks the world's
// devices for their channel count and custom functions, searches the LAN of the world and hands
// on the pushes that DeviceWorld and ClientCore queue for it.
//
// Pushes: GetPushMsg() returns the next push type (NPC_D_MPI_MON_PUSH_TYPE_*) or -1 when none is
// queued; after it returned NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM, GetPushAlarmInfo() gives that alarm.
package com.Player.Core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TLoginParam;
import com.Player.web.response.AlarmInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class PlayerClient {

	public static final int NPC_D_MON_VENDOR_ID_UMSP = 1009;
	public static final int NPC_D_MON_VENDOR_ID_HZXM = 2060;

	/** A node reached by its address and port. */
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DER = 1;
	/** A node reached by its device id (UMID) through the cloud. */
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;

	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM = 1;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE = 2;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE = 3;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST = 4;
	public static final int NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED = 5;

	/** GetLastErrorEx: no such account. */
	private static final int ERROR_USER_NOT_EXIST = 101;
	/** GetLastErrorEx: wrong password. */
	private static final int ERROR_PASSWORD = 102;
	/** GetLastErrorEx: the account name is taken. */
	private static final int ERROR_USER_EXIST = 117;

	/** CameraGetDevChNum: wrong device user. */
	private static final int DEV_ERROR_USER = -101;
	/** CameraGetDevChNum: wrong device password. */
	private static final int DEV_ERROR_PASSWORD = -102;
	/** CameraGetDevChNum: no such device answers (offline). */
	private static final int DEV_ERROR_OFFLINE = -112;

	/** Custom functions the stand-in devices answer. */
	private static final int CUSTOM_GET_VIDEO_MODE = 21024;
	private static final int CUSTOM_SET_VIDEO_MODE = 21025;
	private static final int CUSTOM_GET_SDCARD = 21027;
	private static final int CUSTOM_FORMAT_SDCARD = 21028;

	String user = "";
	String password = "";
	String imsi;
	int lastError;
	boolean clientPush = true;

	private final LinkedList<Integer> pushTypes = new LinkedList<Integer>();
	private final LinkedList<AlarmInfo> pushAlarms = new LinkedList<AlarmInfo>();
	private AlarmInfo pushAlarm;

	/** The server address and port and the login parameters are not needed in-process. */
	public void InitParam(String address, int port, String user, String password, String imsi,
			TLoginParam loginParam) {
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
		this.imsi = imsi;
	}

	/**
	 * Logs in to the account given to InitParam: 1 on success, -1 with GetLastErrorEx 101 (no such
	 * account) or 102 (wrong password). An empty password logs in while ClientCore is logged in to
	 * the same account (the cloud session stands for the password).
	 */
	public int LoginEx() {
		DeviceWorld w = DeviceWorld.get();
		synchronized (w) {
			DeviceWorld.Account a = w.account(user);
			if (a == null) {
				lastError = ERROR_USER_NOT_EXIST;
				return -1;
			}
			if (!a.password.equals(password) && !(password.length() == 0 && user.equals(w.cloudUser))) {
				lastError = ERROR_PASSWORD;
				return -1;
			}
			w.login(this);
			lastError = 0;
			return 1;
		}
	}

	public boolean IsLogin() {
		return DeviceWorld.get().isLogin(this);
	}

	public void Logout() {
		DeviceWorld.get().logout(this);
	}

	public void RealseClient() {
		Logout();
		synchronized (pushTypes) {
			pushTypes.clear();
			pushAlarms.clear();
			pushAlarm = null;
		}
	}

	/** Registers the account: 1 on success, -1 with GetLastErrorEx 117 when the name is taken. */
	public int RegisterAccountByNoActive(String imsi, int clientType, String user, String password,
			String email, String phone, String reserve) {
		if (DeviceWorld.get().addAccount(user, password, email, phone) == null) {
			lastError = ERROR_USER_EXIST;
			return -1;
		}
		lastError = 0;
		return 1;
	}

	public int GetLastErrorEx() {
		return lastError;
	}

	/** Nothing is held for a password reset here. */
	public void destroySendResetPWDHandle() {
	}

	// The network state, save mode, vendor flag and save folder change nothing in-process.

	public void CLTSetNetState(int state) {
	}

	public void SetSaveMode(int mode) {
	}

	public void SetVendorClientFlag(String flag, String name) {
	}

	public void SetSaveDirName(String dirName) {
	}

	/** Whether device alarms are pushed to this client. */
	public void SetClientPush(boolean push) {
		clientPush = push;
	}

	void queue(int type, AlarmInfo alarm) {
		synchronized (pushTypes) {
			pushTypes.add(type);
			if (alarm != null) {
				pushAlarms.add(alarm);
			}
		}
	}

	public int GetPushMsg() {
		synchronized (pushTypes) {
			if (pushTypes.isEmpty()) {
				return -1;
			}
			int type = pushTypes.removeFirst();
			if (type == NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM) {
				pushAlarm = pushAlarms.removeFirst();
			}
			return type;
		}
	}

	/** The alarm of the last DEV_ALARM push GetPushMsg returned, or null. */
	public AlarmInfo GetPushAlarmInfo() {
		synchronized (pushTypes) {
			return pushAlarm;
		}
	}

	/** Channel count of the device with this id, or -101/-102/-112 (see the constants). */
	public int CameraGetDevChNum(String umid, String user, String password) {
		return chNum(DeviceWorld.get().device(umid), user, password);
	}

	/** Channel count of the device at this address and port, or -101/-102/-112. */
	public int CameraGetDevChNum(int vendor, String address, int port, String user, String password) {
		return chNum(DeviceWorld.get().find(address, port), user, password);
	}

	private int chNum(JSONObject d, String user, String password) {
		if (d == null) {
			return DEV_ERROR_OFFLINE;
		}
		synchronized (DeviceWorld.get()) {
			if (!d.getString("user").equals(user)) {
				return DEV_ERROR_USER;
			}
			if (!d.getString("password").equals(password == null ? "" : password)) {
				return DEV_ERROR_PASSWORD;
			}
			return d.getIntValue("channels");
		}
	}

	/**
	 * Runs a custom function on the device (by id, else by address): 21024 gives its "videoMode",
	 * 21025 stores the sent fields into it, 21027 gives its "sdcard", 21028 formats the card (the
	 * recordings go, all space is free). Set and format answer {"retval":0}. null for an unknown
	 * device, wrong device user or password, or another command.
	 */
	public byte[] CallCustomFunc(String umid, String user, String password, int cmd, byte[] data) {
		DeviceWorld w = DeviceWorld.get();
		JSONObject d = w.find(umid);
		if (d == null || chNum(d, user, password) < 0) {
			return null;
		}
		String answer;
		synchronized (w) {
			JSONObject result = new JSONObject();
			if (cmd == CUSTOM_GET_VIDEO_MODE) {
				answer = d.getJSONObject("videoMode").toJSONString();
			} else if (cmd == CUSTOM_SET_VIDEO_MODE) {
				d.getJSONObject("videoMode").putAll(JSON.parseObject(new String(data)));
				result.put("retval", 0);
				answer = result.toJSONString();
			} else if (cmd == CUSTOM_GET_SDCARD) {
				answer = d.getJSONObject("sdcard").toJSONString();
			} else if (cmd == CUSTOM_FORMAT_SDCARD) {
				JSONObject card = d.getJSONObject("sdcard");
				card.put("dwSpaceFree", card.getIntValue("dwServerSpace"));
				d.put("recordings", new JSONArray());
				result.put("retval", 0);
				answer = result.toJSONString();
			} else {
				return null;
			}
		}
		return answer.getBytes();
	}

	/** The world's devices found by a LAN search ("lan": true); the password is not revealed. */
	public List<TDevNodeInfor> SearchLanDevices() {
		DeviceWorld w = DeviceWorld.get();
		List<TDevNodeInfor> list = new ArrayList<TDevNodeInfor>();
		synchronized (w) {
			for (JSONObject d : w.devices()) {
				if (d.getBooleanValue("lan")) {
					TDevNodeInfor info = DeviceWorld.nodeInfor(d);
					info.iConnMode = NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
					list.add(info);
				}
			}
		}
		return list;
	}
}
