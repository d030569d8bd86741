// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

/** A chat room of the chat service: messages of chat type ChatRoom go to all who joined it. */
public class EMChatRoom {

	private final String id;

	EMChatRoom(String id) {
		this.id = id;
	}
}
