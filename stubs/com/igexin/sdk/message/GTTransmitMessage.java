// Stand-in for the push library's GTTransmitMessage (com.igexin.sdk.message), which no registry
// serves: not library code. One pushed message as PushManager.sendMessage hands it over.
package com.igexin.sdk.message;

public class GTTransmitMessage {

	private final byte[] payload;
	private final String messageId;
	private final String taskId;

	public GTTransmitMessage(byte[] payload, String messageId, String taskId) {
		this.payload = payload;
		this.messageId = messageId;
		this.taskId = taskId;
	}

	public byte[] getPayload() {
		return payload;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getTaskId() {
		return taskId;
	}
}
