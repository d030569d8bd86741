/*
 * Shows the masked bound number with three actions: back to the dialog named by dialogstring,
 * close, or change the number. Changing closes this dialog and opens the verification dialog for
 * the bound number. It passes a map naming this screen and, only when the constructor flag was
 * set, the user-center marker. show must run after the constructor, as it wraps the layout built
 * in init.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

/**
 * Tells that the bound phone has mobile login open and offers to change the number; whether it
 * came from the user center is handed on so the change ends there.
 */
public class PhoneBindOpeningDialog extends BaseDialog implements View.OnClickListener {

	private LinearLayout layout;
	private Dialog dialog;
	/**
	 * Set once in the constructor and read only by onModify.
	 */
	private boolean isFromUserCenter;

	public PhoneBindOpeningDialog(Context context, String dialogstring, boolean isFromUserCenter) {
		super(context, dialogstring);
		this.isFromUserCenter = isFromUserCenter;
		init();
	}

	private void init() {
		layout = findLayoutByName("ct108_phone_bind_opening");
		TextView phone_num = (TextView) findViewByName(layout, "phoneNumber");
		phone_num.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));
		setOnClickListener(layout, "modify", this);
		setOnClickListener(layout, "back", this);
		setOnClickListener(layout, "shutdown_button", this);
		if (!needBackButton()) {
			findViewByName(layout, "back").setVisibility(View.INVISIBLE);
		}
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				if (needBackButton()) {
					onBack();
					return true;
				}
				close();
				return false;
			}
		});
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Reached even when the window is already gone, so each call closes the user dialog flow.
		DialogHelper.closeUserDialog(context);
	}

	@InjectHandlerEvent(name = "modify")
	private void onModify() {
		close();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DialogString", "DIALOG_BIND_OPENING");
		// When the flag is false the key is left out of the map rather than given another value.
		if (isFromUserCenter) {
			map.put("IsFromUserCenter", DialogHelper.FROM_USERCENTER);
		}
		// This dialog is closed first, so the verification dialog opens after the flow has been
		// closed.
		DialogHelper.showUserDialog("VERIFY_HADBIND_MOBILE", map);
	}

	@InjectHandlerEvent(name = "back")
	private void onBack() {
		close();
		DialogHelper.showUserDialog(dialogstring);
	}

	@InjectHandlerEvent(name = "shutdown_button")
	private void onShutDown() {
		close();
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}
}
