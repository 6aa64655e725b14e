// Stand-in for the video SDK's cloud service answer with a header only (com.Player.web.response);
// the other answers extend it.
package com.Player.web.response;

public class ResponseCommon {

	public Header h;
}
