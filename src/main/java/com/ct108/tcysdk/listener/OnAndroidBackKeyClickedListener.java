/*
 * Dialog key listener that consumes the back key and forwards only its release.
 */
package com.ct108.tcysdk.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * 返回键监听：每按一次返回键（抬起时）调用一次onBackKeyClicked
 */
public abstract class OnAndroidBackKeyClickedListener implements DialogInterface.OnKeyListener {

	public abstract boolean onBackKeyClicked();

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			return onBackKeyClicked();
		}
		// The back key's press is consumed as well, so the dialog's own back handling never runs.
		return true;
	}
}
