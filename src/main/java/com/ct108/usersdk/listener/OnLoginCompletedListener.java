/*
 * Receives the outcome of a login as a status code, a message and the reply data.
 */
package com.ct108.usersdk.listener;

import java.util.HashMap;

public interface OnLoginCompletedListener {
	void onLoginCompleted(int status, String msg, HashMap<String, Object> data);
}
