// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// com.easemob.chat.LocalChatService for the in-process chat service behind it.
package com.easemob;

/** Outcome of an asynchronous chat call that yields a value. */
public interface EMValueCallBack<T> {
	void onSuccess(T value);

	void onError(int code, String message);
}
