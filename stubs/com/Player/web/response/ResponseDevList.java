// Stand-in for the video SDK's cloud service answer with an account's device nodes
// (com.Player.web.response).
package com.Player.web.response;

import java.util.List;

public class ResponseDevList extends ResponseCommon {

	public Body b;

	public static class Body {
		public List<DevItemInfo> nodes;
	}
}
