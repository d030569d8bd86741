// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private final String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	MessageBody copy() {
		return this;
	}
}
