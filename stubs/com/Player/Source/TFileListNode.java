// Stand-in for the video SDK's node of a device list (com.Player.Source.TFileListNode), as the app
// keeps one for each device node of the cloud list (DevItemInfo).
package com.Player.Source;

import java.io.Serializable;

public class TFileListNode implements Serializable {

	public String dwNodeId;
	public String dwParentNodeId;
	public int iNodeType;
	/** 0 = added by address and port, 2 = added by device id (UMID). */
	public int id_type;
	public int usVendorId;
	/** PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER or _CONNECT_CLOUD. */
	public int iConnMode;
	public String sNodeName;
	public String sDevId;
	/** 1 when alarm pushes are on for the device. */
	public int ucIfArming;
}
