/*
 * The body of a text message: one string of message text.
 */
package com.beldaro.chat.model;

/**
 * 文本消息体
 *
 */
public class ChatTextMessageBody extends ChatMessageBody {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
