// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// com.easemob.chat.LocalChatService for the in-process chat service behind it.
package com.easemob;

/** Receives the messages that arrive for the logged-in account, on the chat client's thread. */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
