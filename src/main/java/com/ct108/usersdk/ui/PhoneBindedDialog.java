/*
 * Shows the masked bound number for an account that can log in by phone. It offers back, close,
 * changing the number or turning mobile login off. Changing closes this dialog and opens
 * verification of the old number with a map naming the return screen. Cancelling swaps this window
 * directly for a CancelMobileLoginDialog without closing the user dialog flow.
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
 * Phone screen of an account whose phone is bound with mobile login open: shows the masked number
 * and leads to changing the number (verify the old one first) or to turning mobile login off.
 */
public class PhoneBindedDialog extends BaseDialog implements View.OnClickListener {

	private LinearLayout layout;
	private Dialog dialog;

	public PhoneBindedDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	private void init() {
		layout = findLayoutByName("ct108_phone_binded");
		TextView phone_num = (TextView) findViewByName(layout, "phoneNumber");
		phone_num.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));
		setOnClickListener(layout, "modify", this);
		setOnClickListener(layout, "cancel", this);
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
		DialogHelper.closeUserDialog(context);
	}

	// 更换手机号：先验证已绑定的手机
	@InjectHandlerEvent(name = "modify")
	private void onModify() {
		close();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DialogString", "DIALOG_USER_MOBILEBINDED");
		// The constant is compared first, so a null dialogstring simply leaves out the user-center
		// marker.
		if ("DIALOG_USER_CENTER".equals(dialogstring)) {
			map.put("IsFromUserCenter", DialogHelper.FROM_USERCENTER);
		}
		DialogHelper.showUserDialog("VERIFY_HADBIND_MOBILE", map);
	}

	// 关闭手机登录：在同一界面中打开，不结束当前Activity
	@InjectHandlerEvent(name = "cancel")
	private void onCancelMobileLogin() {
		// Only this window is dismissed; DialogHelper.closeUserDialog is not called, unlike
		// close().
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// The new dialog is built here rather than through DialogHelper. It receives the same name
		// this class passes as DialogString in onModify.
		new CancelMobileLoginDialog(context, "DIALOG_USER_MOBILEBINDED").show();
	}

	@InjectHandlerEvent(name = "back")
	private void onBack() {
		// Reopens the dialog named by dialogstring after closing this one.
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
