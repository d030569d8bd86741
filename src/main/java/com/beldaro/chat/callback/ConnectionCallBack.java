package com.beldaro.chat.callback;

/**
 * Connection changes of the chat SDK, passed on by ChatConnectListener.
 */
public interface ConnectionCallBack
{
	void onConnected();
	/**
	 * error is the code given with the disconnect; no message text comes with it.
	 */
	void onDisconnected(int error);
}
