package com.dalbetra.entity;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;

/**
 * A node of the account's device tree: a recorder (NodeType.DVR) or one of its channels
 * (NodeType.CAMERA). connecParams holds the player addresses the node stands for: a channel's own
 * address ("<device id>-<channel from 0>"), or for a recorder the addresses of all its channels,
 * separated by ",". getDeviceId gives the address the SDK knows the node by: the device id for a
 * recorder, the channel's address for a channel. The route is the names from the top of the tree
 * down to the node, separated by "###"; CommonData.GetChildrenRoute sets it.
 */
public class PlayNode implements Serializable {

	private static final long serialVersionUID = 8469287934711528412L;

	private static final String CHANNEL_SEPARATOR = "-";
	public static final String LIST_SEPARATOR = ",";
	public static final String ROUTE_SEPARATOR = "###";

	public TFileListNode node;
	public String connecParams = "";
	public String umid;
	public String ip;
	private String deviceId;
	private String route;

	public String getName() {
		return node.sNodeName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public TFileListNode getNode() {
		return node;
	}

	/**
	 * The route, or the name while no route is set.
	 */
	public String getRoute() {
		return route == null ? getName() : route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public boolean IsDvr() {
		return node.iNodeType == NodeType.DVR;
	}

	/**
	 * The player address of a device's channel, counted from 0.
	 */
	private static String channelAddress(String deviceId, int channel) {
		return deviceId + CHANNEL_SEPARATOR + channel;
	}

	/**
	 * The node of one item of the cloud's device list.
	 */
	public static PlayNode ChangeData(DevItemInfo item) {
		PlayNode play = new PlayNode();
		TFileListNode node = new TFileListNode();
		node.dwNodeId = item.node_id;
		node.dwParentNodeId = item.parent_node_id;
		node.iNodeType = item.node_type;
		node.id_type = item.id_type;
		node.usVendorId = item.vendor_id;
		node.iConnMode = item.conn_mode;
		node.sNodeName = item.node_name;
		node.sDevId = item.dev_id;
		node.ucIfArming = item.is_alarm_open;
		play.node = node;
		play.umid = item.dev_umid != null && item.dev_umid.length() > 0 ? item.dev_umid : item.dev_id;
		play.ip = item.dev_addr;
		if (item.node_type == NodeType.DVR) {
			play.deviceId = item.dev_id;
			StringBuilder list = new StringBuilder();
			for (int i = 0; i < Math.max(1, item.dev_ch_num); i++) {
				if (i > 0) {
					list.append(LIST_SEPARATOR);
				}
				list.append(channelAddress(item.dev_id, i));
			}
			play.connecParams = list.toString();
		} else if (item.node_type == NodeType.CAMERA) {
			play.deviceId = channelAddress(item.dev_id, item.dev_ch_no);
			play.connecParams = play.deviceId;
		} else {
			play.deviceId = item.node_id;
		}
		return play;
	}

	/**
	 * The node of a recorder's channel, counted from 0, named after the recorder and the channel's
	 * number from 1.
	 */
	public static PlayNode ChannelOf(PlayNode dvr, int channel) {
		PlayNode play = new PlayNode();
		TFileListNode node = new TFileListNode();
		node.dwNodeId = dvr.node.dwNodeId + CHANNEL_SEPARATOR + channel;
		node.dwParentNodeId = dvr.node.dwNodeId;
		node.iNodeType = NodeType.CAMERA;
		node.id_type = dvr.node.id_type;
		node.usVendorId = dvr.node.usVendorId;
		node.iConnMode = dvr.node.iConnMode;
		node.sNodeName = dvr.getName() + " " + (channel + 1);
		node.sDevId = dvr.node.sDevId;
		node.ucIfArming = dvr.node.ucIfArming;
		play.node = node;
		play.umid = dvr.umid;
		play.ip = dvr.ip;
		play.deviceId = channelAddress(dvr.deviceId, channel);
		play.connecParams = play.deviceId;
		return play;
	}
}
