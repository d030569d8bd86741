/*
 * Receives countdown ticks (seconds and text) and the end; SmsCodeSender hands it to Countdown.
 */
package com.ct108.usersdk.listener;

public interface OnCountdownListener {
	void onCount(int seconds, String text);

	void onCountDownFinished();
}
