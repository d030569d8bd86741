package com.ct108.usersdk.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher that does nothing, so a dialog overrides only the callbacks it needs.
 */
public class Ct108TextChangedListener implements TextWatcher {

	/**
	 * TextWatcher needs all three methods. A subclass that overrides none of them has no effect.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
