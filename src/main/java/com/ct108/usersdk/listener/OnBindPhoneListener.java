/*
 * Receives the outcome of binding a phone: a success flag and a message.
 */
package com.ct108.usersdk.listener;

public interface OnBindPhoneListener {
	void OnBindPhoneCompleted(boolean successed, String msg);
}
