/*
 * Serves an account whose phone is bound but cannot yet log in with it. The user requests a code
 * for the stored number, and the countdown greys and relabels the code button. The user then
 * enters the code to open mobile login through a UserMobileHelper. The modify and cancel actions
 * close this dialog and open the change-number or unbind dialog, each given a map that names this
 * screen. Both requests report through this class's listener methods, which show or hide loading
 * and either show the returned message or close with a toast. show must follow the constructor,
 * because it wraps the view that init built.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnMobileLoginListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserMobileHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

/**
 * Phone screen of an account whose phone is bound without mobile login: opens mobile login on the
 * bound number after SMS verification (code type 16), or leads to unbinding or changing the
 * number.
 */
public class PhoneBindUnOpenDialog extends BaseDialog implements View.OnClickListener, OnSendSmsCodeListener, OnMobileLoginListener {

	private LinearLayout layout;
	private Dialog dialog;
	private TextView get_verify_code;
	private EditText verify_code;
	private TextView errortext;
	/**
	 * Mirrors the look set by setButtonClickable so the countdown greys the button only on its
	 * first tick.
	 */
	private boolean isbuttonclickable = true;

	public PhoneBindUnOpenDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	private void init() {
		layout = findLayoutByName("ct108_phone_bind_unopen");
		TextView phone_num = (TextView) findViewByName(layout, "phoneNumber");
		// The number is only displayed, masked by UserData.getHidePhone; the user never edits it
		// here.
		phone_num.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));
		get_verify_code = (TextView) setOnClickListener(layout, "acquire_verify", this);
		verify_code = (EditText) findViewByName(layout, "verifyCode");
		errortext = (TextView) findViewByName(layout, "errortext");
		setOnClickListener(layout, "openPhone", this);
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
			dialog.cancel();
		}
		DialogHelper.closeUserDialog(context);
	}

	private void showErrorText(String msg) {
		errortext.setText(msg);
		errortext.setVisibility(View.VISIBLE);
	}

	private void hideErrorText() {
		errortext.setText("");
		errortext.setVisibility(View.INVISIBLE);
	}

	// 向已绑定的手机发送验证码
	@InjectHandlerEvent(name = "acquire_verify")
	private void onSendSmsCode() {
		// The target number comes from UserData, so unlike the bind dialog no number check runs
		// before sending.
		SmsCodeSender smsCodeSender = new SmsCodeSender(new OnCountdownListener() {
			@Override
			public void onCountDownFinished() {
				setButtonClickable(true);
			}

			@Override
			public void onCount(int Seconds, String msg) {
				get_verify_code.setText(msg);
				// The first tick switches to the greyed style; later ticks only update the label
				// until onCountDownFinished restores it.
				if (isbuttonclickable) {
					setButtonClickable(false);
				}
			}
		});
		smsCodeSender.setOnSendSmsCodeListener(this);
		// Both the stored number and the user id are passed, the id turned into text by appending
		// "".
		smsCodeSender.sendSmsCode(true, 16, UserData.getInstance().getMobile(), UserData.getInstance().getUserId() + "");
	}

	private void setButtonClickable(boolean clickable) {
		// Only the drawable, text colour and flag change; the click listener stays attached in
		// both states.
		String background = clickable ? "ct108_register_button" : "ct108_button3_back_press";
		int textColor = clickable ? 0xFF4E4E4E : 0xFFB9B9B9;
		int drawableid = PackageUtils.getIdByName(context, "drawable", background);
		get_verify_code.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		get_verify_code.setTextColor(textColor);
		isbuttonclickable = clickable;
	}

	// 开启手机登录
	@InjectHandlerEvent(name = "openPhone")
	private void onOpen() {
		String verifyCode = verify_code.getText().toString();
		// Only emptiness is checked, so any non-empty code is sent on and judged by the server
		// response.
		if (TextUtils.isEmpty(verifyCode)) {
			showErrorText("验证码不能为空");
		} else {
			hideErrorText();
			showLoading();
			// The helper gets this dialog's window; its result arrives in OnMobileCompleted, which
			// hides the loading shown above.
			UserMobileHelper mobileLogin = new UserMobileHelper(context, dialog);
			mobileLogin.setOnMobileLoginListener(this);
			mobileLogin.openMobileLogin(UserData.getInstance().getMobile(), verifyCode);
		}
	}

	// 更换手机号：解绑后绑定新手机
	@InjectHandlerEvent(name = "modify")
	private void onModify() {
		// Closing comes first, then the change-number dialog opens with the map from
		// getDialogHashMap.
		close();
		DialogHelper.showUserDialog("DIALOG_USER_MOBILEUNBINDANDBIND", getDialogHashMap());
	}

	// 解绑手机
	@InjectHandlerEvent(name = "cancel")
	private void onUnbind() {
		// Uses the same map as onModify, so both follow-up dialogs point back to this screen.
		close();
		DialogHelper.showUserDialog("DIALOG_USER_MOBILEUNBIND", getDialogHashMap());
	}

	/**
	 * The unbind dialog goes back here, and from here back to the user center.
	 */
	private HashMap<String, Object> getDialogHashMap() {
		// A fresh map is built on each call, so one dialog's changes to it cannot reach the other.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DialogString", "DIALOG_USER_MOBILEBINDED_AND_UNOPEN");
		return map;
	}

	@InjectHandlerEvent(name = "back")
	private void onBack() {
		close();
		// dialogstring is the name given to the constructor; it is reopened after this dialog
		// closes.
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

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg) {
		hideLoading();
		// A null or empty message falls back to the generic error text.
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
	public void OnMobileCompleted(boolean successed, String msg, HashMap<String, Object> data) {
		hideLoading();
		if (successed) {
			close();
			// The previous dialog is reopened only when a back button was expected; the toast
			// shows either way.
			if (needBackButton()) {
				DialogHelper.showUserDialog(dialogstring);
			}
			Ct108Toast.makeText(context, "开启成功，可以用手机号登录", Toast.LENGTH_LONG).show();
		} else {
			showErrorText(msg == null || msg.equals("") ? "未知错误" : msg);
		}
	}
}
