package com.ct108.usersdk.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener for the user dialogs: each press of the back key calls onBackKeyClicked once, and
 * its answer tells the dialog whether the key was handled.
 */
public abstract class OnAndroidBackKeyClickedListener implements DialogInterface.OnKeyListener {

	public abstract boolean onBackKeyClicked();

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the first ACTION_DOWN of a press calls the handler. The repeats and the ACTION_UP
		// return false and go to the dialog's own key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			return onBackKeyClicked();
		}
		return false;
	}
}
