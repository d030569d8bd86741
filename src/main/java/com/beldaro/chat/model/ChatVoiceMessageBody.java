/*
 * The body of a voice message. The local path and the length can be read back, while the file
 * name, remote location and secret can only be set.
 */
package com.beldaro.chat.model;

/**
 * 语音消息体，长度以秒计
 *
 */
public class ChatVoiceMessageBody extends ChatMessageBody {
	private String fileName;
	private String remoteUrl;
	private String localUrl;
	private String secret;
	private int length;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	/**
	 * The device path of the voice file. It is the only file location that has a getter.
	 */
	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
