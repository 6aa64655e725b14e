// Stand-in for the video SDK's cloud service answer with a device's alarm push settings
// (com.Player.web.response).
package com.Player.web.response;

public class ResponseQueryAlarmSettings extends ResponseCommon {

	public Body b;

	public static class Body {
		public DevAlarmSettings[] devs;
	}
}
