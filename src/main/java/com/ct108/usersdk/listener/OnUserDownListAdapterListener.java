package com.ct108.usersdk.listener;

/**
 * Row events of the saved-account list.
 */
public interface OnUserDownListAdapterListener {
	/**
	 * password is null when no saved account has that name.
	 */
	void onSelected(String name, String password);

	/**
	 * Called before the row is taken out of the list, so the position still names it.
	 */
	void onDeleteitem(int position);

	void onCompletedSelect();
}
