// Stand-in for the video SDK's cloud service client (com.Player.web.websocket.ClientCore):
// in-process, no network; the service's state is kept in DeviceWorld (DeviceWorld.reset() clears
// it). Every call answers later on the caller's Handler, msg.obj = the response and msg.what = its
// code h.e: 200 done, 406 wrong user name or password, 409 name or device taken, 401 not logged
// in, 404 unknown user, node or device, 400 a required value missing.
// Changes to an account's nodes queue a list push (add: REQU_REFRESH_DEVLIST, change:
// DEVN_UPDATE_NODE, delete: DEVN_DEL_NODE) for the account's logged-in PlayerClients; a password
// change or reset queues PWD_MODIFYED for them (a change: only for those on other phones).
package com.Player.web.websocket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import android.content.Context;
import android.os.Handler;

import com.Player.Core.DeviceWorld;
import com.Player.Core.PlayerClient;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevAlarmSettings;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.Header;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseServer;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ClientCore {

	private static final int OK = 200;
	private static final int BAD_REQUEST = 400;
	private static final int NOT_LOGGED_IN = 401;
	private static final int NOT_FOUND = 404;
	private static final int USER_PWD_ERROR = 406;
	private static final int TAKEN = 409;

	public static boolean isKeDaDev;

	private static ClientCore instance;

	public static synchronized ClientCore getInstance() {
		if (instance == null) {
			instance = new ClientCore();
		}
		return instance;
	}

	private static void answer(Handler handler, ResponseCommon response, int code) {
		response.h = new Header(code);
		if (handler != null) {
			handler.sendMessage(handler.obtainMessage(code, response));
		}
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/** Page pageIndex of pageSize items of the list; a size of 0 or less gives the whole list. */
	private static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
		if (pageSize <= 0) {
			return list;
		}
		int from = Math.min(pageIndex * pageSize, list.size());
		return new ArrayList<T>(list.subList(from, Math.min(from + pageSize, list.size())));
	}

	/** Sets up the service: the host is this process, whatever server is named. */
	public void setupHost(Context context, String server, int port, String imsi, int language,
			String customId, String version, String reserve1, String reserve2) {
		DeviceWorld w = DeviceWorld.get();
		synchronized (w) {
			w.cloudImsi = imsi;
		}
	}

	public void getCurrentBestServer(Context context, Handler handler) {
		answer(handler, new ResponseServer(), OK);
	}

	public boolean IsLogin() {
		DeviceWorld w = DeviceWorld.get();
		synchronized (w) {
			return w.account(w.cloudUser) != null;
		}
	}

	public void registeredUser(String userId, String password, String mail, String name,
			String mobile, String companyName, Handler handler) {
		int code;
		if (empty(userId) || empty(password)) {
			code = BAD_REQUEST;
		} else {
			code = DeviceWorld.get().addAccount(userId, password, mail, mobile) == null ? TAKEN : OK;
		}
		answer(handler, new ResponseCommon(), code);
	}

	public void loginServerAtUserId(Context context, String userId, String password, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(userId);
			if (a == null || !a.password.equals(password)) {
				code = USER_PWD_ERROR;
			} else {
				w.cloudUser = userId;
				code = OK;
			}
		}
		answer(handler, new ResponseCommon(), code);
	}

	public void logoutServer(int flag, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		synchronized (w) {
			w.cloudUser = null;
		}
		answer(handler, new ResponseCommon(), OK);
	}

	public void modifyUserPassword(String oldPassword, String newPassword, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(w.cloudUser);
			if (a == null) {
				code = NOT_LOGGED_IN;
			} else if (!a.password.equals(oldPassword)) {
				code = USER_PWD_ERROR;
			} else if (empty(newPassword)) {
				code = BAD_REQUEST;
			} else {
				a.password = newPassword;
				w.push(a.name, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED, w.cloudImsi);
				code = OK;
			}
		}
		answer(handler, new ResponseCommon(), code);
	}

	/**
	 * Gives the account a new password and mails it to the account (DeviceWorld.Account.mails); the
	 * account's logged-in clients are told the password changed.
	 */
	public void resetUserPassword(String userId, int language, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(userId);
			if (a == null) {
				code = NOT_FOUND;
			} else {
				a.password = String.format("%08d", new Random().nextInt(100000000));
				a.mails.add("To: " + a.email + "\nThe new password of " + a.name + " is " + a.password);
				w.push(a.name, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED, null);
				code = OK;
			}
		}
		answer(handler, new ResponseCommon(), code);
	}

	public void setLocalList(boolean local) {
		DeviceWorld w = DeviceWorld.get();
		synchronized (w) {
			w.localList = local;
		}
	}

	public boolean isLocalList() {
		DeviceWorld w = DeviceWorld.get();
		synchronized (w) {
			return w.localList;
		}
	}

	/**
	 * The nodes under parentId ("0" or "" = the top) of the phone's list (local true, which also
	 * makes it the list the other calls work on) or of the logged-in account. Page 0 of size 0 is
	 * the whole list.
	 */
	public void getNodeList(boolean local, String parentId, int pageIndex, int pageSize, Handler handler) {
		setLocalList(local);
		getNodeList(parentId, pageIndex, pageSize, handler);
	}

	public void getNodeList(String parentId, int pageIndex, int pageSize, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		ResponseDevList response = new ResponseDevList();
		int code;
		synchronized (w) {
			List<DevItemInfo> nodes = w.currentNodes();
			if (nodes == null) {
				code = NOT_LOGGED_IN;
			} else {
				String parent = empty(parentId) ? "0" : parentId;
				List<DevItemInfo> list = new ArrayList<DevItemInfo>();
				for (DevItemInfo n : nodes) {
					if (parent.equals(n.parent_node_id)) {
						list.add(copy(n));
					}
				}
				response.b = new ResponseDevList.Body();
				response.b.nodes = page(list, pageIndex, pageSize);
				code = OK;
			}
		}
		answer(handler, response, code);
	}

	private static DevItemInfo copy(DevItemInfo n) {
		DevItemInfo c = new DevItemInfo();
		c.node_id = n.node_id;
		c.parent_node_id = n.parent_node_id;
		c.node_name = n.node_name;
		c.node_type = n.node_type;
		c.id_type = n.id_type;
		c.vendor_id = n.vendor_id;
		c.conn_mode = n.conn_mode;
		c.dev_id = n.dev_id;
		c.dev_umid = n.dev_umid;
		c.dev_addr = n.dev_addr;
		c.dev_port = n.dev_port;
		c.dev_user = n.dev_user;
		c.dev_password = n.dev_password;
		c.dev_ch_num = n.dev_ch_num;
		c.dev_ch_no = n.dev_ch_no;
		c.dev_stream_no = n.dev_stream_no;
		c.is_alarm_open = n.is_alarm_open;
		return c;
	}

	/** Sets the node's address, UMID, connect mode and device id from what the app sent. */
	private static void locate(DeviceWorld w, DevItemInfo n, int idType, String umid, String address, int port) {
		n.id_type = idType;
		n.dev_umid = umid;
		n.dev_addr = address;
		n.dev_port = port;
		JSONObject d;
		if (idType == 2) {
			n.conn_mode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
			d = w.device(umid);
			n.dev_id = d != null ? d.getString("id") : umid;
		} else {
			n.conn_mode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER;
			d = w.find(address, port);
			n.dev_id = d != null ? d.getString("id") : address + ":" + port;
		}
	}

	/** Queues a list push for the account's clients when the list is an account's. */
	private static void listChanged(DeviceWorld w, int type) {
		if (!w.localList && w.cloudUser != null) {
			w.push(w.cloudUser, type, null);
		}
	}

	public void addNodeInfo(String name, String parentId, int nodeType, int idType, int vendorId,
			String umid, String address, int port, String user, String password, int chNum, int chNo,
			int stream, int reserve1, int reserve2, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			List<DevItemInfo> nodes = w.currentNodes();
			DevItemInfo n = new DevItemInfo();
			locate(w, n, idType, umid, address, port);
			if (nodes == null) {
				code = NOT_LOGGED_IN;
			} else if (idType == 2 ? empty(umid) : empty(address)) {
				code = BAD_REQUEST;
			} else {
				code = OK;
				for (DevItemInfo x : nodes) {
					if (x.dev_id.equalsIgnoreCase(n.dev_id)) {
						code = TAKEN;
					}
				}
			}
			if (code == OK) {
				n.node_id = w.nextNodeId();
				n.parent_node_id = empty(parentId) ? "0" : parentId;
				n.node_name = name;
				n.node_type = nodeType;
				n.vendor_id = vendorId;
				n.dev_user = user;
				n.dev_password = password;
				n.dev_ch_num = chNum;
				n.dev_ch_no = chNo;
				n.dev_stream_no = stream;
				nodes.add(n);
				listChanged(w, PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST);
			}
		}
		answer(handler, new ResponseCommon(), code);
	}

	/** A change of one node of the list ClientCore works on. */
	private interface NodeEdit {
		/** Changes the node (n, in nodes) and returns the list push type to queue. */
		int edit(DeviceWorld w, List<DevItemInfo> nodes, DevItemInfo n);
	}

	/** Runs the edit on the node; 401 when there is no list, 404 when it has no such node. */
	private static void editNode(String nodeId, Handler handler, NodeEdit edit) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			List<DevItemInfo> nodes = w.currentNodes();
			DevItemInfo n = DeviceWorld.node(nodes, nodeId);
			if (nodes == null) {
				code = NOT_LOGGED_IN;
			} else if (n == null) {
				code = NOT_FOUND;
			} else {
				listChanged(w, edit.edit(w, nodes, n));
				code = OK;
			}
		}
		answer(handler, new ResponseCommon(), code);
	}

	public void modifyNodeInfo(String nodeId, String name, int nodeType, int idType, int vendorId,
			String umid, String address, int port, String user, String password, int chNo, int stream,
			String reserve1, int reserve2, Handler handler) {
		editNode(nodeId, handler, new NodeEdit() {
			@Override
			public int edit(DeviceWorld w, List<DevItemInfo> nodes, DevItemInfo n) {
				locate(w, n, idType, umid, address, port);
				n.node_name = name;
				n.node_type = nodeType;
				n.vendor_id = vendorId;
				n.dev_user = user;
				n.dev_password = password;
				n.dev_ch_no = chNo;
				n.dev_stream_no = stream;
				return PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE;
			}
		});
	}

	/** Sets the channel count of the node. */
	public void modifyDevNum(String nodeId, String devId, int chNum, Handler handler) {
		editNode(nodeId, handler, new NodeEdit() {
			@Override
			public int edit(DeviceWorld w, List<DevItemInfo> nodes, DevItemInfo n) {
				n.dev_ch_num = chNum;
				return PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE;
			}
		});
	}

	public void deleteNodeInfo(String nodeId, int nodeType, int idType, Handler handler) {
		editNode(nodeId, handler, new NodeEdit() {
			@Override
			public int edit(DeviceWorld w, List<DevItemInfo> nodes, DevItemInfo n) {
				nodes.remove(n);
				return PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE;
			}
		});
	}

	/** The undeleted alarms of the logged-in account's devices, newest first. */
	private static List<AlarmInfo> alarms(DeviceWorld w, DeviceWorld.Account a) {
		List<AlarmInfo> list = new ArrayList<AlarmInfo>();
		for (JSONObject d : w.devices()) {
			if (w.owns(a, d.getString("id"))) {
				JSONArray alarms = d.getJSONArray("alarms");
				for (int i = 0; i < alarms.size(); i++) {
					AlarmInfo info = DeviceWorld.alarmInfo(d, alarms.getJSONObject(i));
					if (!a.deletedAlarms.contains(info.id)) {
						list.add(info);
					}
				}
			}
		}
		Collections.sort(list, new Comparator<AlarmInfo>() {
			@Override
			public int compare(AlarmInfo x, AlarmInfo y) {
				return y.time.compareTo(x.time);
			}
		});
		return list;
	}

	/**
	 * The alarms of the account's devices, newest first, of the given types and devices (null =
	 * all) between the given times ("yyyy-MM-dd HH:mm:ss", null = no bound). Page 0 of size 0 is
	 * all of them.
	 */
	public void queryAlarm(int pageIndex, int pageSize, String startTime, String endTime, int[] types,
			String[] devIds, String reserve, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		ResponseQueryAlarm response = new ResponseQueryAlarm();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(w.cloudUser);
			if (a == null) {
				code = NOT_LOGGED_IN;
			} else {
				List<AlarmInfo> list = new ArrayList<AlarmInfo>();
				for (AlarmInfo info : alarms(w, a)) {
					boolean typeOk = types == null;
					for (int i = 0; types != null && i < types.length; i++) {
						typeOk |= types[i] == info.type;
					}
					if (typeOk && (devIds == null || Arrays.asList(devIds).contains(info.dev_id))
							&& (startTime == null || info.time.compareTo(startTime) >= 0)
							&& (endTime == null || info.time.compareTo(endTime) <= 0)) {
						list.add(info);
					}
				}
				list = page(list, pageIndex, pageSize);
				response.b = new ResponseQueryAlarm.Body();
				response.b.alarms = list.toArray(new AlarmInfo[list.size()]);
				code = OK;
			}
		}
		answer(handler, response, code);
	}

	public void deleteAlarm(String alarmId, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(w.cloudUser);
			if (a == null) {
				code = NOT_LOGGED_IN;
			} else {
				code = NOT_FOUND;
				for (AlarmInfo info : alarms(w, a)) {
					if (info.id.equals(alarmId)) {
						a.deletedAlarms.add(alarmId);
						code = OK;
					}
				}
			}
		}
		answer(handler, new ResponseCommon(), code);
	}

	public void deleteAllAlarm(Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(w.cloudUser);
			if (a == null) {
				code = NOT_LOGGED_IN;
			} else {
				for (AlarmInfo info : alarms(w, a)) {
					a.deletedAlarms.add(info.id);
				}
				code = OK;
			}
		}
		answer(handler, new ResponseCommon(), code);
	}

	/**
	 * operation 1 asks for the alarm pushes of the devices to the push client clientId, 2 stops
	 * them; the devices must be the account's.
	 */
	public void alarmSettings(int operation, String clientId, int[] types, Handler handler, String[] devIds) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(w.cloudUser);
			if (a == null) {
				code = NOT_LOGGED_IN;
			} else if ((operation != 1 && operation != 2) || empty(clientId) || devIds == null) {
				code = BAD_REQUEST;
			} else {
				code = OK;
				for (String devId : devIds) {
					if (!w.owns(a, devId)) {
						code = NOT_FOUND;
					}
				}
			}
			for (int i = 0; code == OK && i < devIds.length; i++) {
				DevAlarmSettings s = settings(a, devIds[i]);
				Set<String> ids = new HashSet<String>(Arrays.asList(s.client_ids));
				if (operation == 1) {
					ids.add(clientId);
					s.alarm_types = types == null ? new int[0] : types.clone();
				} else {
					ids.remove(clientId);
				}
				s.client_ids = ids.toArray(new String[ids.size()]);
				s.push_open = ids.isEmpty() ? 0 : 1;
				for (DevItemInfo n : a.nodes) {
					if (n.dev_id.equalsIgnoreCase(devIds[i])) {
						n.is_alarm_open = s.push_open;
					}
				}
			}
		}
		answer(handler, new ResponseCommon(), code);
	}

	private static DevAlarmSettings settings(DeviceWorld.Account a, String devId) {
		String key = devId.toUpperCase();
		DevAlarmSettings s = a.alarmSettings.get(key);
		if (s == null) {
			s = new DevAlarmSettings();
			s.dev_id = devId;
			s.client_ids = new String[0];
			s.alarm_types = new int[0];
			a.alarmSettings.put(key, s);
		}
		return s;
	}

	public void queryAlarmSettings(String devId, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		ResponseQueryAlarmSettings response = new ResponseQueryAlarmSettings();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(w.cloudUser);
			if (a == null) {
				code = NOT_LOGGED_IN;
			} else if (devId == null || !w.owns(a, devId)) {
				code = NOT_FOUND;
			} else {
				DevAlarmSettings s = settings(a, devId);
				DevAlarmSettings copy = new DevAlarmSettings();
				copy.dev_id = s.dev_id;
				copy.push_open = s.push_open;
				copy.client_ids = s.client_ids.clone();
				copy.alarm_types = s.alarm_types == null ? new int[0] : s.alarm_types.clone();
				response.b = new ResponseQueryAlarmSettings.Body();
				response.b.devs = new DevAlarmSettings[] {copy};
				code = OK;
			}
		}
		answer(handler, response, code);
	}

	/** Sets the account's push to the push client clientId: open 1 = on, 0 = off. */
	public void setUserPush(int open, int language, String clientId, int reserve1, int reserve2, Handler handler) {
		DeviceWorld w = DeviceWorld.get();
		int code;
		synchronized (w) {
			DeviceWorld.Account a = w.account(w.cloudUser);
			if (a == null) {
				code = NOT_LOGGED_IN;
			} else {
				a.pushOpen = open;
				a.pushLanguage = language;
				a.pushClientId = clientId;
				code = OK;
			}
		}
		answer(handler, new ResponseCommon(), code);
	}
}
