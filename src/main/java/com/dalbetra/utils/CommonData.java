package com.dalbetra.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.entity.PlayNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The account's device tree, kept by AppMain as one flat list of PlayNodes.
 */
public class CommonData {

	/**
	 * The address of the device or channel whose recordings were searched last.
	 */
	public static String VideoDeviceId;

	/**
	 * Completes the flat list from the cloud: a recorder that the list gives without its channels
	 * gets one channel node for each of its channel addresses, right after it; then every node gets
	 * its route, the names from the top of the tree down to it.
	 */
	public static void GetChildrenRoute(List<PlayNode> list) {
		for (int i = 0; i < list.size(); i++) {
			PlayNode dvr = list.get(i);
			if (!dvr.IsDvr() || hasChildren(list, dvr)) {
				continue;
			}
			List<String> channels = Utils.getChannalIDList(dvr.connecParams);
			for (int ch = 0; ch < channels.size(); ch++) {
				list.add(++i, PlayNode.ChannelOf(dvr, ch));
			}
		}
		Map<String, PlayNode> byId = new HashMap<String, PlayNode>();
		for (PlayNode n : list) {
			byId.put(n.node.dwNodeId, n);
		}
		for (PlayNode n : list) {
			String route = n.getName();
			PlayNode parent = byId.get(n.node.dwParentNodeId);
			// the depth limit ends a list whose parents form a loop
			for (int depth = 0; parent != null && parent != n && depth < list.size(); depth++) {
				route = parent.getName() + PlayNode.ROUTE_SEPARATOR + route;
				parent = byId.get(parent.node.dwParentNodeId);
			}
			n.setRoute(route);
		}
	}

	private static boolean hasChildren(List<PlayNode> list, PlayNode parent) {
		for (PlayNode n : list) {
			if (n != parent && parent.node.dwNodeId != null && parent.node.dwNodeId.equals(n.node.dwParentNodeId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The recorders of the list, in list order.
	 */
	public static ArrayList<PlayNode> GetAllDvr(List<PlayNode> list) {
		ArrayList<PlayNode> dvrs = new ArrayList<PlayNode>();
		for (int i = 0; list != null && i < list.size(); i++) {
			if (list.get(i).IsDvr()) {
				dvrs.add(list.get(i));
			}
		}
		return dvrs;
	}

	/**
	 * Asks the cloud again for the account's device list while the client is logged in; the
	 * answer replaces AppMain's node list. The answer arrives on the main thread.
	 */
	public static void GetDataFromServer(PlayerClient playerclient, final AppMain appMain) {
		if (playerclient == null || !playerclient.IsLogin()) {
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ResponseDevList result = (ResponseDevList) msg.obj;
				if (result == null || result.h == null || result.h.e != 200 || result.b == null
						|| result.b.nodes == null) {
					return;
				}
				List<PlayNode> nodes = new ArrayList<PlayNode>();
				for (DevItemInfo item : result.b.nodes) {
					if (item != null) {
						nodes.add(PlayNode.ChangeData(item));
					}
				}
				GetChildrenRoute(nodes);
				appMain.setNodeList(nodes);
			}
		};
		handler.post(new Runnable() {
			@Override
			public void run() {
				ClientCore.getInstance().getNodeList(false, "0", 0, 0, handler);
			}
		});
	}

	/**
	 * The alarm of the device-alarm push that the client handed on last, or null.
	 */
	public static MessageInfo getAlarmMsg(Context context, PlayerClient playerclient) {
		AlarmInfo alarm = playerclient.GetPushAlarmInfo();
		if (alarm == null) {
			return null;
		}
		return new MessageInfo(context, alarm);
	}
}
