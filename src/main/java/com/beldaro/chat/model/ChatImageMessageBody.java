/*
 * Holds the details of an image message as plain fields: the file name, remote and local
 * locations, the secrets, the thumbnail location and secret, and the width and height. Only some
 * of these fields have getters.
 */
package com.beldaro.chat.model;

/**
 * 图片消息体
 *
 */
public class ChatImageMessageBody extends ChatMessageBody {
	private String fileName;
	private String remoteUrl;
	/**
	 * The device path of the image file, when it is held locally.
	 */
	private String localUrl;
	private String secret;
	private String thumbnailSecret;
	/**
	 * The thumbnail's remote location. ImageUtils.getThumbnailImagePath derives the local
	 * thumbnail path from the remote location.
	 */
	private String thumbnailUrl;
	private int width;
	private int height;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public void setThumbnailSecret(String thumbnailSecret) {
		this.thumbnailSecret = thumbnailSecret;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
