// Stand-in for the devices behind the video SDK (com.Player.*) and for the state of its cloud
// service: not SDK code. One in-memory world per process, loaded from /com/Player/world.json; the
// accounts, their device nodes and the logged-in PlayerClients live here too, so reset() clears
// everything.
//
//   public static synchronized DeviceWorld get()        loads the file once
//   public synchronized List<JSONObject> devices()      the live device objects (mutable)
//   public synchronized JSONObject device(String id)    the device whose "id" equals id (any case), or null
//   public synchronized JSONObject find(String idOrAddress)  by "id", else by "ip", else by "ip:port"
//   public synchronized JSONObject find(String address, int port)
//       find(address) when that device's "port" is port, else null
//   public static DevItemInfo node(List<DevItemInfo> nodes, String nodeId)
//       the node with that node_id, or null (also for a null list)
//   public static synchronized void reset()             drops the world, the accounts and the
//                                                       logins (next get() reloads the file)
//   public static String raiseAlarm(String devId, int channel, int type)
//       what a device does on an alarm: appends {"id","channel","time","type","message"} to the
//       device's "alarms" (message = the world's "alarmTypes" name of type), queues a DEV_ALARM
//       push for every logged-in PlayerClient whose account has the device (and has not turned
//       pushes off with SetClientPush(false)), and, for each push client id that an account
//       owning the device holds with push open for it (ClientCore.alarmSettings), hands the push
//       library stand-in PushManager.getInstance().sendMessage(clientId, payload), payload = UTF-8 JSON
//       {"type":"alarm","id":..,"devId":..,"channel":..,"alarmType":..,"time":"yyyy-MM-dd HH:mm:ss",
//        "name": device name,"message":..}. Returns the new alarm's id.
package com.Player.Core;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevAlarmSettings;
import com.Player.web.response.DevItemInfo;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;

public class DeviceWorld {

	public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static DeviceWorld world;

	private final List<JSONObject> devices = new ArrayList<JSONObject>();
	private final JSONObject alarmTypes;
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final List<PlayerClient> clients = new ArrayList<PlayerClient>();
	private int lastNodeId;

	/** The account ClientCore is logged in to, or null. */
	public String cloudUser;
	/** The phone id ClientCore was set up with (setupHost). */
	public String cloudImsi;
	/** ClientCore works on the list kept on the phone (no account) instead of the account's. */
	public boolean localList;
	/** The node list kept on the phone. */
	public final List<DevItemInfo> localNodes = new ArrayList<DevItemInfo>();

	/** A cloud account and what the app stored in it. */
	public static class Account {
		public String name;
		public String password;
		public String email;
		public String phone;
		public final List<DevItemInfo> nodes = new ArrayList<DevItemInfo>();
		/** Ids of alarms the user deleted. */
		public final Set<String> deletedAlarms = new HashSet<String>();
		/** Alarm push settings by device id. */
		public final Map<String, DevAlarmSettings> alarmSettings = new HashMap<String, DevAlarmSettings>();
		/** User push settings (setUserPush). */
		public int pushOpen;
		public int pushLanguage;
		public String pushClientId;
		/** Mails the service sent to the account (password reset). */
		public final List<String> mails = new ArrayList<String>();
	}

	private DeviceWorld(JSONObject data) {
		JSONArray list = data.getJSONArray("devices");
		for (int i = 0; i < list.size(); i++) {
			devices.add(list.getJSONObject(i));
		}
		alarmTypes = data.getJSONObject("alarmTypes");
	}

	public static synchronized DeviceWorld get() {
		if (world == null) {
			world = new DeviceWorld(load());
		}
		return world;
	}

	public static synchronized void reset() {
		world = null;
	}

	public synchronized List<JSONObject> devices() {
		return devices;
	}

	public synchronized JSONObject device(String id) {
		for (JSONObject d : devices) {
			if (d.getString("id").equalsIgnoreCase(id)) {
				return d;
			}
		}
		return null;
	}

	public synchronized JSONObject find(String idOrAddress) {
		if (idOrAddress == null) {
			return null;
		}
		JSONObject d = device(idOrAddress);
		if (d != null) {
			return d;
		}
		for (JSONObject x : devices) {
			if (idOrAddress.equals(x.getString("ip"))
					|| idOrAddress.equals(x.getString("ip") + ":" + x.getIntValue("port"))) {
				return x;
			}
		}
		return null;
	}

	public synchronized JSONObject find(String address, int port) {
		JSONObject d = find(address);
		return d != null && d.getIntValue("port") == port ? d : null;
	}

	public static DevItemInfo node(List<DevItemInfo> nodes, String nodeId) {
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			if (nodes.get(i).node_id.equals(nodeId)) {
				return nodes.get(i);
			}
		}
		return null;
	}

	/** The details of a device that a connection or a LAN search gives. */
	static TDevNodeInfor nodeInfor(JSONObject d) {
		TDevNodeInfor info = new TDevNodeInfor();
		info.pDevId = d.getString("id");
		info.sNodeName = d.getString("name");
		info.pAddress = d.getString("ip");
		info.devport = d.getIntValue("port");
		info.iChNo = d.getIntValue("channels");
		info.pDevUser = d.getString("user");
		info.dwVendorId = d.getIntValue("vendor");
		return info;
	}

	public synchronized Account account(String name) {
		return name == null ? null : accounts.get(name);
	}

	/** Returns the new account, or null when the name is taken. */
	public synchronized Account addAccount(String name, String password, String email, String phone) {
		if (accounts.containsKey(name)) {
			return null;
		}
		Account a = new Account();
		a.name = name;
		a.password = password;
		a.email = email;
		a.phone = phone;
		accounts.put(name, a);
		return a;
	}

	/** The nodes ClientCore works on: the phone's list, or the logged-in account's, or null. */
	public synchronized List<DevItemInfo> currentNodes() {
		if (localList) {
			return localNodes;
		}
		Account a = account(cloudUser);
		return a == null ? null : a.nodes;
	}

	public synchronized String nextNodeId() {
		return String.valueOf(++lastNodeId);
	}

	/** Whether the account has a node for the device. */
	public synchronized boolean owns(Account a, String devId) {
		for (DevItemInfo n : a.nodes) {
			if (n.dev_id != null && n.dev_id.equalsIgnoreCase(devId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Queues a push of the type for the account's logged-in clients; clients set up with the phone
	 * id skipImsi are left out when it is not null.
	 */
	public synchronized void push(String user, int type, String skipImsi) {
		for (PlayerClient c : clients) {
			if (c.user.equals(user) && (skipImsi == null || !skipImsi.equals(c.imsi))) {
				c.queue(type, null);
			}
		}
	}

	synchronized void login(PlayerClient c) {
		if (!clients.contains(c)) {
			clients.add(c);
		}
	}

	synchronized void logout(PlayerClient c) {
		clients.remove(c);
	}

	synchronized boolean isLogin(PlayerClient c) {
		return clients.contains(c);
	}

	/** The AlarmInfo the cloud answers for an entry of the device's "alarms". */
	public static AlarmInfo alarmInfo(JSONObject device, JSONObject alarm) {
		AlarmInfo info = new AlarmInfo();
		info.id = alarm.getString("id");
		info.dev_id = device.getString("id");
		info.dev_name = device.getString("name");
		info.channel = alarm.getIntValue("channel");
		info.type = alarm.getIntValue("type");
		info.time = alarm.getString("time");
		info.message = alarm.getString("message");
		return info;
	}

	public static String raiseAlarm(String devId, int channel, int type) {
		DeviceWorld w = get();
		JSONObject payload = new JSONObject();
		Set<String> pushTo = new HashSet<String>();
		synchronized (w) {
			JSONObject device = w.device(devId);
			if (device == null) {
				throw new IllegalArgumentException("no device " + devId);
			}
			int last = 0;
			for (JSONObject d : w.devices) {
				JSONArray list = d.getJSONArray("alarms");
				for (int i = 0; i < list.size(); i++) {
					last = Math.max(last, Integer.parseInt(list.getJSONObject(i).getString("id")));
				}
			}
			JSONObject alarm = new JSONObject();
			alarm.put("id", String.valueOf(last + 1));
			alarm.put("channel", channel);
			alarm.put("time", new SimpleDateFormat(TIME_FORMAT).format(new Date()));
			alarm.put("type", type);
			alarm.put("message", w.alarmTypes.getString(String.valueOf(type)));
			device.getJSONArray("alarms").add(alarm);

			AlarmInfo info = alarmInfo(device, alarm);
			for (PlayerClient c : w.clients) {
				Account a = w.account(c.user);
				if (a != null && c.clientPush && w.owns(a, info.dev_id)) {
					c.queue(PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM, info);
				}
			}
			payload.put("type", "alarm");
			payload.put("id", info.id);
			payload.put("devId", info.dev_id);
			payload.put("channel", channel);
			payload.put("alarmType", type);
			payload.put("time", info.time);
			payload.put("name", info.dev_name);
			payload.put("message", info.message);
			for (Account a : w.accounts.values()) {
				DevAlarmSettings settings = a.alarmSettings.get(info.dev_id.toUpperCase());
				if (settings != null && settings.push_open == 1 && w.owns(a, info.dev_id)) {
					pushTo.addAll(Arrays.asList(settings.client_ids));
				}
			}
		}
		try {
			for (String clientId : pushTo) {
				PushManager.getInstance().sendMessage(clientId, payload.toJSONString().getBytes("UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return payload.getString("id");
	}

	private static JSONObject load() {
		try {
			InputStream in = DeviceWorld.class.getResourceAsStream("/com/Player/world.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return JSON.parseObject(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /com/Player/world.json", e);
		}
	}
}
