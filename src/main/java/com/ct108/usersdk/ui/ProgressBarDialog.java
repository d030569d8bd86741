package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.ct108.usersdk.tools.Utility;

/**
 * Loading indicator shown over a user dialog while a request is running.
 */
public class ProgressBarDialog extends BaseDialog {

	private Dialog dialog;

	public ProgressBarDialog(Context context) {
		super(context, null);
	}

	/**
	 * A second show() before close() keeps the one already showing.
	 */
	public void show() {
		if (dialog == null) {
			LinearLayout layout = findLayoutByName("ct108_progressbar");
			dialog = Utility.createAlertDialog(context, layout, true);
			// The back key cannot dismiss the spinner, so only close() takes it down.
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			// Dropping the dialog lets the next show() build a fresh one.
			dialog = null;
		}
	}
}
