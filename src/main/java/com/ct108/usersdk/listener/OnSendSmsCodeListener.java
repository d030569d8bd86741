package com.ct108.usersdk.listener;

public interface OnSendSmsCodeListener {
	/**
	 * Also called with false, and with no request sent, while the countdown of the same type and
	 * number is still running.
	 */
	void onSendSmsCodeCompleted(boolean successed, String msg);

	void onRequestStartSendSms();

	/**
	 * Called when no request goes out, so a loading view shown for it can be hidden.
	 */
	void onBerforSendSms();
}
