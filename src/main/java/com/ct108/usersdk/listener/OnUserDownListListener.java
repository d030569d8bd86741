/*
 * Receives events of the saved-account drop-down: the list set up, and a name chosen with its
 * password.
 */
package com.ct108.usersdk.listener;

public interface OnUserDownListListener {
	void OnInitDownList();

	void OnSelectedItem(String name, String password);
}
