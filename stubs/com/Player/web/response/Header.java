// Stand-in for the header of the video SDK's cloud service answers (com.Player.web.response): the
// answer's code, 200 on success.
package com.Player.web.response;

public class Header {

	/** 200 = done, 406 = wrong user name or password, another code = refused. */
	public int e;

	public Header(int e) {
		this.e = e;
	}
}
