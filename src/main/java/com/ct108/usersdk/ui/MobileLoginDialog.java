/*
 * Shows a phone-number login dialog in which the user requests an SMS code and then commits the
 * number and code. The reply to the SMS request sets isOpenMobileLogin. On commit, if that flag is
 * true the dialog logs in with the code; otherwise it first registers the number, and
 * OnRegSuccessed then logs in with the username and password it receives. A shared Countdown at
 * index 0 drives the code button's label and look between requests, and entering a different valid
 * number resets it. Clicks go through onClick to onExcuteClick, and the private handlers carry
 * InjectHandlerEvent names that match the view names wired up in init.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.plugin.AppProtocol;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.listener.OnSendSmsLoginListener;
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserLoginHelper;
import com.ct108.usersdk.tools.Countdown;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class MobileLoginDialog extends BaseDialog implements View.OnClickListener,
		OnSendSmsLoginListener, View.OnFocusChangeListener,
		OnLoginCompletedListener, Register.RegisterCompleted {
	private View view;
	private EditText phone_num, verify_code;
	private TextView errorinputtext, get_verify_code;
	private ImageButton phoneClear;
	private Dialog dialog;
	/**
	 * Tracks the code button's current style, so onCount restyles it only on the first tick of a
	 * countdown rather than on every tick.
	 */
	private boolean isbuttonclickable = true;
	/**
	 * Stays false until an SMS reply carries IsOpenMobileLogin, so committing without having
	 * requested a code in this dialog always takes the register-then-login path.
	 */
	private boolean isOpenMobileLogin = false;

	public MobileLoginDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	/**
	 * Views are found by resource name in the ct108_mobile_login layout. When needBackButton is
	 * false the back view is made INVISIBLE rather than GONE, so it keeps its place in the layout.
	 */
	private void init() {
		view = findLayoutByName("ct108_mobile_login");
		setOnClickListener(view, "commit", this);
		get_verify_code = (TextView) setOnClickListener(view,
				"acquire_verify_bind", this);
		phone_num = (EditText) findViewByName(view, "phone");
		phone_num.setOnEditorActionListener(etListener);
		phone_num.addTextChangedListener(textWatcher);
		verify_code = (EditText) findViewByName(view, "phone_find_verify_code");
		errorinputtext = (TextView) findViewByName(view, "errortext");
		phoneClear = (ImageButton) findViewByName(view, "phone_clear");
		phoneClear.setOnClickListener(this);
		setOnClickListener(view, "shutdown_button", this);
		setOnClickListener(view, "back", this);
		phone_num.setOnFocusChangeListener(this);
		if (!needBackButton()) {
			findViewByName(view, "back").setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus == true && !phone_num.getText().toString().equals("")) {
			phoneClear.setVisibility(View.VISIBLE);
		} else {
			phoneClear.setVisibility(View.GONE);
		}
	}

	@Override
	public void OnDestroy() {
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, view);
		dialog.show();
		// Back key: when back navigation is allowed it returns to the dialog named by dialogstring
		// and returns true; otherwise it closes this dialog and returns false.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				boolean back = false;
				if (needBackButton()) {
					back = true;
					onBack();
				} else {
					close();
				}
				return back;
			}
		});
	}

	/**
	 * cancel is skipped if show was never called, but closeUserDialog runs in either case.
	 */
	public void close() {
		if (dialog != null) {
			dialog.cancel();
		}
		DialogHelper.closeUserDialog(context);
	}

	public View getview() {
		return view;
	}

	/**
	 * Hiding uses INVISIBLE, so the error line keeps its space and the layout does not shift when
	 * a hint appears.
	 */
	private void SetErrorHint(boolean sign, String str) {
		if (sign) {
			errorinputtext.setText(str);
			errorinputtext.setVisibility(View.VISIBLE);
		} else {
			errorinputtext.setText("");
			errorinputtext.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returning false leaves the keyboard's own Done handling in place; the countdown check runs
	 * only for a valid number.
	 */
	private TextView.OnEditorActionListener etListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE
					&& Utility.isVaildPhonenumber(phone_num.getText()
							.toString())) {
				onPhoneNumChanged(phone_num.getText().toString());
			}
			return false;
		}
	};

	/**
	 * Runs on every edit. onPhoneNumChanged is called only once the text is a valid number, so
	 * partial input never resets a running countdown.
	 */
	private Ct108TextChangedListener textWatcher = new Ct108TextChangedListener() {

		public void afterTextChanged(Editable s) {
			if (phone_num.getText().toString().equals("")) {
				phoneClear.setVisibility(View.GONE);
			} else {
				phoneClear.setVisibility(View.VISIBLE);
			}
			if (Utility.isVaildPhonenumber(phone_num.getText().toString())) {
				onPhoneNumChanged(phone_num.getText().toString());
			}
		}
	};

	/**
	 * A countdown started for a different number, or with no number, is reset to -1, so a code
	 * requested for one number cannot keep the button locked for another. A null phonenum always
	 * resets it.
	 */
	public void onPhoneNumChanged(String phonenum) {
		Countdown countDown = Countdown.get(0);
		if (countDown != null && !(phonenum != null && phonenum.equals(countDown.getLastOperationInfo()))) {
			countDown.setCount(Countdown.COUNT_FINISH);
		}
	}

	@InjectHandlerEvent(name = "shutdown_button")
	private void shutdown() {
		close();
	}

	@InjectHandlerEvent(name = "back")
	private void onBack() {
		// Closes first, then shows the dialog named by dialogstring, so the two are never open
		// together.
		close();
		DialogHelper.showUserDialog(dialogstring);
	}

	@InjectHandlerEvent(name = "phone_clear")
	private void onClear() {
		phone_num.setText("");
	}

	@InjectHandlerEvent(name = "commit")
	private void onCommit() {
		// Checks run in order and the first failure shows its hint and returns before any network
		// call. The code is checked only for being non-empty. The loading shown below is hidden
		// later in onLoginCompleted or OnRegFaild.
		String mobile = phone_num.getText().toString();
		String verifyCode = verify_code.getText().toString();
		if (!Utility.isVaildPhonenumber(mobile)) {
			SetErrorHint(true, "手机号不符合规范");
			return;
		}

		if (verifyCode.equals("")) {
			SetErrorHint(true, "验证码错误");
			return;
		} else {
			SetErrorHint(false, null);
		}

		showLoading();
		if (isOpenMobileLogin) {
			login(mobile, verifyCode);
		} else {
			// Registration path: OnRegSuccessed goes on to log in, so the loading indicator stays
			// up across both requests.
			Register register = new Register(context, mobile, null);
			register.HandlerMobileReg(verifyCode, this);
		}
	}
	
	private void login(String userName, String verifyCode) {
		UserLoginHelper loginMethod = new UserLoginHelper(context);
		loginMethod.setLoginCompleted(this);
		// The code goes in the third argument and the password is null; afterRegisterLogin uses
		// the two-argument form with a password instead.
		loginMethod.login(userName, null, verifyCode, null);
	}
	
	private void afterRegisterLogin(String userName, String password) {
		UserLoginHelper loginMethod = new UserLoginHelper(context);
		loginMethod.setLoginCompleted(this);
		loginMethod.login(userName, password);
	}

	@InjectHandlerEvent(name = "acquire_verify_bind")
	private void onSendSmsCode() {
		// An invalid number only shows a hint. Otherwise each countdown tick writes CountString
		// onto the button, and finishing restores its clickable style.
		String userName = phone_num.getText().toString();
		if (!Utility.isVaildPhonenumber(userName)) {
			SetErrorHint(true, "手机号不符合规范");
		} else {
			SmsCodeSender smsCodeSender = new SmsCodeSender(
					new OnCountdownListener() {
						@Override
						public void onCount(int Seconds, String CountString) {
							get_verify_code.setText(CountString);
							if (isbuttonclickable) {
								setButtonClickable(false);
							}
						}

						@Override
						public void onCountDownFinished() {
							setButtonClickable(true);
						}
					});
			// This dialog receives the send callbacks: onRequestStartSendSms shows loading, and
			// onBerforSendSms and onSendSmsCodeCompleted hide it.
			smsCodeSender.setOnSendSmsLoginCodeListener(this);
			smsCodeSender.SendMobileSmsCode(userName);
		}
	}

	/**
	 * Changes only the background drawable, looked up by name, and the text colour (an opaque
	 * darker grey when clickable, a lighter grey otherwise), then records the state in
	 * isbuttonclickable.
	 */
	private void setButtonClickable(boolean clickable) {
		String backdrawable;
		int onclickTextColor;
		if (clickable) {
			backdrawable = "ct108_register_button";
			onclickTextColor = 0xFF4E4E4E;
		} else {
			backdrawable = "ct108_button3_back_press";
			onclickTextColor = 0xFFb9b9b9;
		}
		int drawableid = PackageUtils.getIdByName(context, "drawable",
				backdrawable);
		get_verify_code.setBackgroundDrawable(context.getResources().getDrawable(
				drawableid));
		get_verify_code.setTextColor(onclickTextColor);
		isbuttonclickable = clickable;
	}

	@Override
	public void onClick(View v) {
		// Hands the view id to onExcuteClick, which is paired with the InjectHandlerEvent names on
		// the private handlers.
		onExcuteClick(this, v.getId());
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
	public void onLoginCompleted(int StatusCode, String statusMsg,
			HashMap<String, Object> data) {
		// A StatusCode inside data overrides the argument. For example, an argument of 0 with data
		// holding StatusCode 5 counts as a failure. That value is cast to Integer.
		hideLoading();
		int statuscode = StatusCode;
		if (data != null && data.containsKey("StatusCode")) {
			statuscode = (Integer) data.get("StatusCode");
		}
		// On success the dialog closes; the failure handling below is for the other codes.
		if (statuscode == 0) {
			Ct108Toast.makeText(context, "恭喜您，登录成功", Toast.LENGTH_LONG).show();
			close();
			return;
		}
		
		// For a failure, the AppProtocol setting decides whether statusMsg is shown in the error
		// line or the dialog simply closes.
		if (!AppProtocol.getInstance().getLoginFailedCloseDialog()) {
			showErrorText(statusMsg);
		} else {
			close();
		}
	}
	
	private void showErrorText(String statusMsg) {
		errorinputtext.setText(statusMsg);
		errorinputtext.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void OnRegSuccessed(String userName, String password) {
		// Loading stays visible here; onLoginCompleted hides it after the follow-up login.
		afterRegisterLogin(userName, password);
	}

	@Override
	public void OnRegFaild(String statusMsg) {
		hideLoading();
		showErrorText(statusMsg);
	}

	@Override
	public void onSendSmsCodeCompleted(boolean issuccess, String statusMsg,
			HashMap<String, Object> data) {
		// A null or empty failure message is replaced with a generic one. On success, data is
		// expected to be non-null, and the flag changes only when the key is present; for example,
		// a reply holding IsOpenMobileLogin=true makes the next commit log in directly.
		hideLoading();
		if (!issuccess) {
			statusMsg = (statusMsg == null || statusMsg.equals("")) ? "未知错误"
					: statusMsg;
			SetErrorHint(true, statusMsg);
		} else if (!data.isEmpty() && data.containsKey("IsOpenMobileLogin")) {
			isOpenMobileLogin = (Boolean) data.get("IsOpenMobileLogin");
		}
	}
}
