/*
 * Receives a user lookup result; GetUserInfoByUserName passes four picked fields on success.
 */
package com.ct108.usersdk.listener;

import java.util.HashMap;

public interface OnGetUserInfoListener {
	void OnGetUserInfoCompleted(boolean successed, String msg, HashMap<String, Object> data);
}
