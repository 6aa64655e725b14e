// Stand-in for the video SDK's relay client (com.Player.Core.RtsCustomClient): in-process, no
// network; whatever address it is given, the server it connects to is this process's cloud
// stand-in.
package com.Player.Core;

public class RtsCustomClient {

	private boolean created;

	/** 1 when the client is created. */
	public int PlayerClient_RTS_CreateClient(String address, int port) {
		created = true;
		return 1;
	}

	/** 2 = connected (after PlayerClient_RTS_CreateClient), 0 = not connected. */
	public int QueryP2pServerConnState() {
		return created ? 2 : 0;
	}
}
