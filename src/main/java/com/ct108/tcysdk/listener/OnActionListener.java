/*
 * Reports only whether an action succeeded, plus a message, with no data.
 */
package com.ct108.tcysdk.listener;

public interface OnActionListener {

	void onActionCompleted(boolean succeed, String msg);
}
