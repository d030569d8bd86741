// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// com.easemob.chat.LocalChatService for the in-process chat service behind it.
package com.easemob;

/** Told when the client's session starts (login) and when it ends other than by logout. */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
