/*
 * UserInfoHelper reports here whether a sex change got status 0, with the server message.
 */
package com.ct108.usersdk.listener;

public interface OnModifySexListener {
	void onModifySexCompleted(boolean successed, String msg);
}
