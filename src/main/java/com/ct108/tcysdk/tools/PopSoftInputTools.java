/*
 * Both calls use the InputMethodManager of the input box's own Context.
 */
package com.ct108.tcysdk.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows or hides the soft keyboard for an input box.
 */
public class PopSoftInputTools {

	public static void PopSoftInput(EditText et) {
		// Focus comes first because the input method shows the keyboard only for the focused view.
		et.requestFocus();
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void HideSoftInput(EditText et) {
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the box's window token, so this has an effect only while the box is attached to a
		// window.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}
}
