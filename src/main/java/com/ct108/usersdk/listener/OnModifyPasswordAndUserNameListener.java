/*
 * Receives the result of changing the name and password together; ModifyNameAndPasswordDialog
 * implements it.
 */
package com.ct108.usersdk.listener;

import java.util.HashMap;

public interface OnModifyPasswordAndUserNameListener {
	void OnModifyPasswordAndUserNameCompleted(boolean successed, String msg, HashMap<String, Object> data);
}
