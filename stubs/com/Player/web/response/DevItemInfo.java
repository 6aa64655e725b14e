// Stand-in for one device node of an account in the video SDK's cloud service
// (com.Player.web.response): what the app sent with addNodeInfo/modifyNodeInfo/modifyDevNum.
package com.Player.web.response;

import java.io.Serializable;

public class DevItemInfo implements Serializable {

	public String node_id;
	/** "0" for a node at the top of the list. */
	public String parent_node_id;
	public String node_name;
	public int node_type;
	/** 0 = added by address and port, 2 = added by device id (UMID). */
	public int id_type;
	public int vendor_id;
	/** PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER (by address) or _CONNECT_CLOUD (by id). */
	public int conn_mode;
	/**
	 * The device's id in the world when the address or UMID names a known device, else the UMID or
	 * "address:port" as sent.
	 */
	public String dev_id;
	public String dev_umid;
	public String dev_addr;
	public int dev_port;
	public String dev_user;
	public String dev_password;
	/** Channel count. */
	public int dev_ch_num;
	public int dev_ch_no;
	public int dev_stream_no;
	/** 1 when alarm pushes are on for this device. */
	public int is_alarm_open;
}
