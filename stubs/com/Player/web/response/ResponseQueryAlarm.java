// Stand-in for the video SDK's cloud service answer with alarm messages (com.Player.web.response).
package com.Player.web.response;

public class ResponseQueryAlarm extends ResponseCommon {

	public Body b;

	public static class Body {
		public AlarmInfo[] alarms;
	}
}
