package com.beldaro.chat.callback;

/**
 * Outcome of a chat call (login, sending, loading, downloading); called on the chat SDK's threads.
 */
public interface ChatCallBack
{
	/**
	 * Calls arrive on the chat SDK's threads, so callers that touch views must switch to the main
	 * thread.
	 */
	void onSuccess();
	void onProgress(int progress, String status);
	void onError(int code, String message);
}
