/*
 * UserInfoHelper reports here whether a name change got status 0, with the server message.
 */
package com.ct108.usersdk.listener;

public interface OnModifyUsernameListener {
	void onModifyUsernameCompleted(boolean successed, String msg);
}
