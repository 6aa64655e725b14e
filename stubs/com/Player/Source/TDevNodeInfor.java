// Stand-in for the video SDK's connection details of a device node
// (com.Player.Source.TDevNodeInfor): built from the node that the app stored in the cloud
// stand-in, or from a device found by PlayerClient.SearchLanDevices.
package com.Player.Source;

import java.util.List;

import com.Player.Core.DeviceWorld;
import com.Player.web.response.DevItemInfo;

public class TDevNodeInfor {

	public String sNodeName;
	public int dwVendorId;
	public int devicetype;
	/** The device id (UMID). */
	public String pDevId;
	public String pAddress;
	public int devport;
	public String pDevUser;
	public String pDevPwd;
	/** Channel count. */
	public int iChNo;
	public int streamtype;
	public int iConnMode;

	/**
	 * The details of the node with this device id (DevItemInfo.dev_id, or its node_id) in the list
	 * ClientCore works on; when there is none, only the id and the connect mode are set.
	 */
	public static TDevNodeInfor changeToTDevNodeInfor(String deviceId, int connMode) {
		TDevNodeInfor info = new TDevNodeInfor();
		info.pDevId = deviceId;
		info.iConnMode = connMode;
		DeviceWorld w = DeviceWorld.get();
		synchronized (w) {
			List<DevItemInfo> nodes = w.currentNodes();
			if (nodes == null) {
				return info;
			}
			for (DevItemInfo n : nodes) {
				if (deviceId != null && (deviceId.equalsIgnoreCase(n.dev_id) || deviceId.equals(n.node_id))) {
					info.sNodeName = n.node_name;
					info.dwVendorId = n.vendor_id;
					info.devicetype = n.node_type;
					info.pDevId = n.dev_umid != null && n.dev_umid.length() > 0 ? n.dev_umid : n.dev_id;
					info.pAddress = n.dev_addr;
					info.devport = n.dev_port;
					info.pDevUser = n.dev_user;
					info.pDevPwd = n.dev_password;
					info.iChNo = n.dev_ch_num;
					info.streamtype = n.dev_stream_no;
					info.iConnMode = n.conn_mode;
					break;
				}
			}
		}
		return info;
	}
}
