/*
 * Receives password save events: the request start, where the dialog shows loading, and the
 * completion.
 */
package com.ct108.usersdk.listener;

public interface OnSetPasswordListener {
	void onSavePwdCompleted(boolean successed, String msg);

	void onRequestStartSavePwd();
}
