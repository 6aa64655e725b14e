// Stand-in for the video SDK's cloud service answer to the server query (com.Player.web.response).
package com.Player.web.response;

public class ResponseServer extends ResponseCommon {
}
