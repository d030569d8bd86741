/*
 * Dialog that unbinds the signed-in user's mobile number after SMS verification, and can then move
 * on to the mobile-bind dialog. The constructor inflates and wires the layout. show() wraps it in
 * an alert dialog, and close() cancels that dialog and tells DialogHelper the user dialog is
 * closed. The code button drives an SmsCodeSender whose countdown callbacks relabel the button and
 * restyle it. Commit hands the typed code to UserMobileHelper with this class as listener. A
 * loading indicator is shown before each request and hidden in the completion callbacks, which put
 * any failure into the error text.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.listener.OnUnBindPhoneListener;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserMobileHelper;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class PhoneUnbindDialog extends BaseDialog implements View.OnClickListener, OnSendSmsCodeListener, OnUnBindPhoneListener {

	/**
	 * Values for unbindtype: ONLY_UNBIND just closes on success, while UNBIND_AND_BIND then opens
	 * the mobile-bind dialog.
	 */
	public static final int ONLY_UNBIND = 0;
	public static final int UNBIND_AND_BIND = 1;

	private EditText verify_code;
	private TextView get_verify_code;
	private TextView phone_num;
	private TextView errortext;
	private int unbindtype;
	/**
	 * Created in show() and null until then, so close() checks it; onCommit passes the current
	 * value to UserMobileHelper.
	 */
	private Dialog dialog;
	private LinearLayout layout;

	/**
	 * Mirrors the code button's enabled look; onCount reads it so the disabled style is applied
	 * once per countdown, not on every tick.
	 */
	private boolean isbuttonclickable = true;

	public PhoneUnbindDialog(Context ctx, String dialogstring, int unbindtype) {
		super(ctx, dialogstring);
		this.unbindtype = unbindtype;
		init();
	}

	public void close() {
		if (dialog != null) {
			dialog.cancel();
		}
		DialogHelper.closeUserDialog(context);
	}

	private void init() {

		layout = findLayoutByName("ct108_phone_unbind");
		setOnClickListener(layout, "commit", this);
		setOnClickListener(layout, "shutdown_button", this);
		setOnClickListener(layout, "back", this);
		get_verify_code = (TextView) setOnClickListener(layout, "acquire_verify", this);
		verify_code = (EditText) findViewByName(layout, "verifyCode");
		phone_num = (TextView) findViewByName(layout, "alterPhone");
		// The label shows the stored mobile in masked form, while the full number is what goes
		// into the code and unbind requests.
		phone_num.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));
		errortext = (TextView) findViewByName(layout, "text");

		// Without a back target the back view is made invisible, so it keeps its space in the
		// layout, and the back key closes the dialog instead (see show()).
		if (!needBackButton()) {
			findViewByName(layout, "back").setVisibility(View.INVISIBLE);
		}
	}

	private void showErrorText(String msg) {
		errortext.setText(msg);
		errortext.setVisibility(View.VISIBLE);
	}

	private void hideErrorText() {
		errortext.setText("");
		errortext.setVisibility(View.INVISIBLE);
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		// With a back target the back key returns to the previous dialog and reports the key as
		// handled; otherwise the dialog is closed and false is returned.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				if (needBackButton()) {
					onBack();
					return true;
				} else {
					close();
					return false;
				}
			}
		});
	}

	// 发送验证码
	@InjectHandlerEvent(name = "acquire_verify")
	private void onSendSmsCode() {

		// A new sender is created on each click. Every countdown tick writes its message into the
		// button and switches it to the disabled style, and the finish callback restores the
		// enabled style.
		SmsCodeSender smsCodeSender = new SmsCodeSender(new OnCountdownListener() {
			@Override
			public void onCountDownFinished() {
				setButtonClickable(true);
			}

			@Override
			public void onCount(int Seconds, String msg) {
				get_verify_code.setText(msg);
				if (isbuttonclickable) {
					setButtonClickable(false);
				}
			}
		});
		smsCodeSender.setOnSendSmsCodeListener(this);
		// Requests a code for the stored mobile and passes the user id as a string; start and
		// completion events come back to this class through OnSendSmsCodeListener.
		smsCodeSender.sendSmsCode(true, 4, UserData.getInstance().getMobile(), UserData.getInstance().getUserId() + "");

	}

	private void setButtonClickable(boolean clickable) {
		String background;
		if (clickable) {
			background = "ct108_register_button";

		} else {
			background = "ct108_button3_back_press";

		}
		// Darker text when clickable and lighter gray when not, matching the background drawable
		// chosen above.
		int textColor = clickable ? 0xFF4E4E4E : 0xFFB9B9B9;
		int drawableid = PackageUtils.getIdByName(context, "drawable", background);
		get_verify_code.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		get_verify_code.setTextColor(textColor);
		isbuttonclickable = clickable;

	}

	// 提交按钮点击
	@InjectHandlerEvent(name = "commit")
	private void onCommit() {
		String verifyCode = verify_code.getText().toString();
		// An empty code is rejected locally with no request; any other input is sent exactly as
		// typed, without trimming.
		if (TextUtils.isEmpty(verifyCode)) {

			showErrorText("验证码不能为空");

		} else {
			hideErrorText();
			showLoading();
			// The dialog created in show() is handed to the helper along with the context.
			UserMobileHelper unbindphone = new UserMobileHelper(context, dialog);
			unbindphone.setOnUnBindPhoneListener(this);
			unbindphone.unBindPhone(UserData.getInstance().getMobile(), verifyCode);
		}

	}

	// 点击关闭按钮
	@InjectHandlerEvent(name = "shutdown_button")
	private void onShutDown() {
		close();
	}

	// 点击返回按钮
	@InjectHandlerEvent(name = "back")
	private void onBack() {
		close();
		// Reopens the dialog named by dialogstring and passes a DialogString entry that points at
		// the user center.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DialogString", "DIALOG_USER_CENTER");
		DialogHelper.showUserDialog(dialogstring, map);

	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg) {
		hideLoading();
		if (!successed) {
			// A null or empty message is replaced by the generic unknown-error text.
			showErrorText(msg == null || msg.equals("") ? "未知错误" : msg);
		}
	}

	@Override
	public void onRequestStartSendSms() {
		showLoading();
	}

	@Override
	public void onBerforSendSms() {
		hideLoading();
	}

	@Override
	public void onUnBindPhoneCompleted(boolean successed, String msg) {
		hideLoading();
		// On success the dialog is closed before any follow-up dialog opens; on failure it stays
		// open to show the error.
		if (successed) close();
		if (!successed) {
			showErrorText(msg == null || msg.equals("") ? "未知错误" : msg);
		} else if (this.unbindtype != PhoneUnbindDialog.ONLY_UNBIND) {
			if (unbindtype == PhoneUnbindDialog.UNBIND_AND_BIND) {
				// needBackButton, the same check that controls the back button here, decides
				// whether the bind dialog gets a user-center DialogString.
				if (needBackButton()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("DialogString", "DIALOG_USER_CENTER");
					DialogHelper.showUserDialog("DIALOG_USER_MOBILEBIND", map);
				} else {
					DialogHelper.showUserDialog("DIALOG_USER_MOBILEBIND");
				}
			}
		}
	}
}
