package com.ct108.usersdk.listener;

import java.util.HashMap;

/**
 * Like OnSendSmsCodeListener, but the completion also carries the reply (IsOpenMobileLogin).
 */
public interface OnSendSmsLoginListener {
	/**
	 * data is null when no request was sent because a countdown was still running.
	 */
	void onSendSmsCodeCompleted(boolean successed, String msg, HashMap<String, Object> data);

	void onRequestStartSendSms();

	void onBerforSendSms();
}
