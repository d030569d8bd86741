// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

/** A command for the receiving app, never kept in a conversation; its payload goes in message attributes. */
public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	MessageBody copy() {
		return new CmdMessageBody(action);
	}
}
