package com.dalbetra.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSON;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.AlertOption;
import com.dalbetra.entity.Config;
import com.dalbetra.entity.DevSdcardInfo;
import com.dalbetra.entity.OptionInfos;
import com.dalbetra.entity.PlayNode;
import com.igexin.sdk.PushManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class Utils {

	/** Custom function that asks a device for its SD card figures. */
	private static final int CUSTOM_GET_SDCARD = 21027;

	/**
	 * Sends a custom function to the device through the client, with the device user and password
	 * of info; the device's answer, or null.
	 */
	public static byte[] CallCustomFunc(AppMain appMain, String umid, TDevNodeInfor info, int cmd, byte[] data) {
		return appMain.getPlayerclient().CallCustomFunc(umid, info.pDevUser, info.pDevPwd, cmd, data);
	}

	/**
	 * The device's SD card figures, or null when it does not answer.
	 */
	public static DevSdcardInfo getStorageInfo(AppMain appMain, String umid, TDevNodeInfor info) {
		byte[] answer = CallCustomFunc(appMain, umid, info, CUSTOM_GET_SDCARD, new byte[0]);
		if (answer == null) {
			return null;
		}
		try {
			return JSON.parseObject(new String(answer, "UTF-8"), DevSdcardInfo.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The player addresses a node's connecParams holds, in order.
	 */
	public static ArrayList<String> getChannalIDList(String connecParams) {
		ArrayList<String> list = new ArrayList<String>();
		if (connecParams == null) {
			return list;
		}
		for (String id : connecParams.split(PlayNode.LIST_SEPARATOR)) {
			if (id.trim().length() > 0) {
				list.add(id.trim());
			}
		}
		return list;
	}

	/**
	 * The channel count of the node with this device id in the app's list, 0 when there is none.
	 */
	public static int getChannalNum(String deviceId) {
		List<PlayNode> list = AppMain.getInstance().getNodeList();
		for (int i = 0; i < list.size(); i++) {
			PlayNode node = list.get(i);
			if (node.getDeviceId() != null && node.getDeviceId().equals(deviceId)) {
				return getChannalIDList(node.connecParams).size();
			}
		}
		return 0;
	}

	/**
	 * The channel nodes of the app's list that the addresses in result (one, or several separated
	 * by ",") stand for, in the order of the addresses.
	 */
	public static ArrayList<PlayNode> getSelectNode(String result, AppMain appMain) {
		ArrayList<PlayNode> nodes = new ArrayList<PlayNode>();
		List<PlayNode> list = appMain.getNodeList();
		for (String id : getChannalIDList(result)) {
			for (int i = 0; i < list.size(); i++) {
				PlayNode node = list.get(i);
				if (!node.IsDvr() && stringArrayCompare(id, node.connecParams)) {
					nodes.add(node);
					break;
				}
			}
		}
		return nodes;
	}

	/**
	 * True when both hold the same addresses, in any order.
	 */
	public static boolean stringArrayCompare(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		return new HashSet<String>(getChannalIDList(a)).equals(new HashSet<String>(getChannalIDList(b)));
	}

	/**
	 * Sizes a list view shown inside another list to the full height of its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		height += listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		params.height = height;
		listView.setLayoutParams(params);
	}

	public static String getCurrentImageDir(String dvrName, String devName) {
		return Config.UserImageDir + dvrName + "/" + devName + "/";
	}

	public static String getCurrentVideoDir(String dvrName, String devName) {
		return Config.UserVideoDir + dvrName + "/" + devName + "/";
	}

	/**
	 * The text for a player state: 0 ready, 1 connecting, 2 playing, 3 stopped, 4 failed,
	 * 6 paused; "" for any other.
	 */
	public static String getPlayerCoreShowState(Context context, int state) {
		switch (state) {
		case 0:
			return context.getString(R.string.ready);
		case 1:
			return context.getString(R.string.connecting);
		case 2:
			return context.getString(R.string.player_state_playing);
		case 3:
			return context.getString(R.string.player_state_stopped);
		case 4:
			return context.getString(R.string.player_state_failed);
		case 6:
			return context.getString(R.string.player_state_paused);
		default:
			return "";
		}
	}

	/**
	 * The type of the connected network (ConnectivityManager.TYPE_*), or -1 when there is none.
	 */
	public static int GetNetype(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * True when location is on, by satellite or by network; Wi-Fi configuration needs it.
	 */
	public static boolean gPSIsOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	public static String getImsi(Context context) {
		return Utility.getImsi(context);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * True when this phone is among those that get the device's alarm pushes.
	 */
	public static boolean showIfNotify(Context context, TAlarmSetInfor info) {
		String cid = PushManager.getInstance().getClientid(context);
		return info != null && info.sClientIds != null && cid != null
				&& Arrays.asList(info.sClientIds).contains(cid);
	}

	/**
	 * The play options kept in the file, or the defaults when there are none.
	 */
	public static OptionInfos readOption(String path) {
		Object o = readObject(path);
		return o instanceof OptionInfos ? (OptionInfos) o : new OptionInfos();
	}

	/**
	 * Returns false when the file cannot be written, as when its folder is missing.
	 */
	public static boolean writeOption(OptionInfos option, String path) {
		return writeObject(option, path);
	}

	/**
	 * The alarm options kept in the file, or the defaults when there are none.
	 */
	public static AlertOption readAlertOption(String path) {
		Object o = readObject(path);
		return o instanceof AlertOption ? (AlertOption) o : new AlertOption();
	}

	public static boolean writeAlertOption(AlertOption option, String path) {
		return writeObject(option, path);
	}

	private static Object readObject(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean writeObject(Serializable object, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
