/*
 * Reports whether an action succeeded, a message, and a map of named result values.
 */
package com.ct108.tcysdk.listener;

import java.util.HashMap;

public interface OnActionGetListener {

	void onActionGetCompleted(boolean succeed, String msg, HashMap<String, Object> data);
}
