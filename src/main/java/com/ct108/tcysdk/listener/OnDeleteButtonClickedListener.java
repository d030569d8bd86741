package com.ct108.tcysdk.listener;

public interface OnDeleteButtonClickedListener {

	/**
	 * Takes no arguments, so the implementer must know which item it belongs to.
	 */
	void onDeleteButtonClicked();
}
