/*
 * Receives the result of a mobile login: a success flag, a message and the reply data.
 */
package com.ct108.usersdk.listener;

import java.util.HashMap;

public interface OnMobileLoginListener {
	void OnMobileCompleted(boolean successed, String msg, HashMap<String, Object> data);
}
