/*
 * Binds a phone number the user types to the current account. Asking for a code creates a
 * SmsCodeSender whose countdown relabels and greys the code button until it finishes. Commit then
 * checks the number and code and hands them to a UserMobileHelper built on this dialog's window.
 * Both requests report through this class's listener methods, which show or hide loading and
 * either show the returned message or, after a bind, close, maybe reopen the previous dialog and
 * toast. show must follow the constructor, since it wraps the view that init built.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnBindPhoneListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserMobileHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

/**
 * Dialog that binds a phone number to the account after SMS verification (code type 7).
 */
public class PhoneBindDialog extends BaseDialog implements View.OnClickListener, OnSendSmsCodeListener, OnBindPhoneListener {

	private EditText phone_num;
	private EditText verify_code;
	private TextView get_verify_code;
	private TextView errortext;
	private ImageButton phoneClear;
	private Dialog dialog;
	private LinearLayout layout;
	/**
	 * Records only the look last set by setButtonClickable. The countdown reads it so the greyed
	 * style is applied once instead of on every tick.
	 */
	private boolean isbuttonclickable = true;

	public PhoneBindDialog(Context ctx, String dialogstring) {
		super(ctx, dialogstring);
		init();
	}

	public void close() {
		if (dialog != null) {
			dialog.cancel();
		}
		// Called whether or not the window exists, so the user dialog flow is closed on each call.
		DialogHelper.closeUserDialog(context);
	}

	private void init() {
		layout = findLayoutByName("ct108_phone_bind");
		setOnClickListener(layout, "commit", this);
		setOnClickListener(layout, "shutdown_button", this);
		setOnClickListener(layout, "back", this);
		get_verify_code = (TextView) setOnClickListener(layout, "acquire_verify", this);
		phoneClear = (ImageButton) setOnClickListener(layout, "phone_clear", this);
		phone_num = (EditText) findViewByName(layout, "phone");
		verify_code = (EditText) findViewByName(layout, "verifyCode");
		errortext = (TextView) findViewByName(layout, "errortext");
		phone_num.addTextChangedListener(new Ct108TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown only while the number field holds text; after onClear
				// empties it, it goes back to GONE.
				phoneClear.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
			}
		});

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
		String mobile = phone_num.getText().toString();
		// The typed number is validated before anything is sent. An invalid one only shows the
		// message and returns.
		if (!Utility.isVaildPhonenumber(mobile)) {
			showErrorText("手机号不符合规范");
			return;
		}
		hideErrorText();
		// A new sender and countdown listener are made on every tap.
		SmsCodeSender smsCodeSender = new SmsCodeSender(new OnCountdownListener() {
			@Override
			public void onCountDownFinished() {
				setButtonClickable(true);
			}

			@Override
			public void onCount(int Seconds, String msg) {
				get_verify_code.setText(msg);
				// The first tick greys the button; later ticks only change its label until
				// onCountDownFinished restores the normal look.
				if (isbuttonclickable) {
					setButtonClickable(false);
				}
			}
		});
		smsCodeSender.setOnSendSmsCodeListener(this);
		// The code goes to the number typed in, not to the one stored in UserData; the user id is
		// passed as text.
		smsCodeSender.sendSmsCode(true, 7, mobile, UserData.getInstance().getUserId() + "");
	}

	private void setButtonClickable(boolean clickable) {
		// Only the drawable, text colour and flag change here; the click listener stays attached
		// in both states.
		String background = clickable ? "ct108_register_button" : "ct108_button3_back_press";
		int textColor = clickable ? 0xFF4E4E4E : 0xFFB9B9B9;
		int drawableid = PackageUtils.getIdByName(context, "drawable", background);
		get_verify_code.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		get_verify_code.setTextColor(textColor);
		isbuttonclickable = clickable;
	}

	// 提交按钮点击
	@InjectHandlerEvent(name = "commit")
	private void onCommit() {
		String mobile = phone_num.getText().toString();
		String verifyCode = verify_code.getText().toString();
		// The number is checked before the code, so an empty code is reported only once the number
		// is valid.
		if (!Utility.isVaildPhonenumber(mobile)) {
			showErrorText("手机号不符合规范");
		} else if (TextUtils.isEmpty(verifyCode)) {
			showErrorText("验证码不能为空");
		} else {
			hideErrorText();
			showLoading();
			// The helper receives this dialog's window and reports to OnBindPhoneCompleted, where
			// the loading shown just above is hidden.
			UserMobileHelper bindphone = new UserMobileHelper(context, dialog);
			bindphone.setOnBindPhoneListener(this);
			bindphone.bindPhone(mobile, verifyCode);
		}
	}

	@InjectHandlerEvent(name = "phone_clear")
	private void onClear() {
		phone_num.setText("");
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
		DialogHelper.showUserDialog(dialogstring);
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg) {
		hideLoading();
		if (!successed) {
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
	public void OnBindPhoneCompleted(boolean successed, String msg) {
		hideLoading();
		if (successed) {
			close();
			// The previous dialog is reopened only when a back button was expected; the toast
			// shows either way.
			if (needBackButton()) {
				DialogHelper.showUserDialog(dialogstring);
			}
			Ct108Toast.makeText(context, "手机绑定成功", Toast.LENGTH_LONG).show();
		} else {
			// A null or empty message falls back to the generic error text.
			showErrorText(msg == null || msg.equals("") ? "未知错误" : msg);
		}
	}
}
