// Stand-in for the push library's GTTransmitMessage (com.igexin.sdk.message), which no registry
// serves: not library code. One pushed message as PushManager.sendMessage hands it over.
package com.igexin.sdk.message;

public class GTTransmitMessage {

	private final byte[] payload;

	public GTTransmitMessage(byte[] payload) {
		this.payload = payload;
	}

	public byte[] getPayload() {
		return payload;
	}
}
