/*
 * Receives whether unbinding the phone succeeded, with the server message.
 */
package com.ct108.usersdk.listener;

public interface OnUnBindPhoneListener {
	void onUnBindPhoneCompleted(boolean successed, String msg);
}
