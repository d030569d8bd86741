// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// com.easemob.chat.LocalChatService for the in-process chat service behind it.
package com.easemob;

/** Outcome of an asynchronous chat call; called on the chat client's own thread. */
public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
