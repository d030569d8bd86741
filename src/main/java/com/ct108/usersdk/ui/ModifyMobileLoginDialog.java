/*
 * Shows a dialog that binds a phone number to the current user for login. Requesting a code first
 * asks UserTask whether the number is already open for mobile login. If it is, this dialog closes,
 * stores the number and an error text in UserData, and opens a prompt dialog; if not, it sends an
 * SMS code tagged with the user's id. If this dialog is built while UserData's prompt flag is set,
 * init prefills the number and error and clears the flag. Commit passes the number and code to
 * UserMobileHelper, and on success the dialog closes and, when opened from the user center,
 * reopens it.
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

import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnMobileLoginListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserMobileHelper;
import com.ct108.usersdk.tools.Countdown;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class ModifyMobileLoginDialog extends BaseDialog implements
		View.OnClickListener, OnSendSmsCodeListener, OnMobileLoginListener,
		View.OnFocusChangeListener {
	private View view;
	private EditText phone_num, verify_code;
	private TextView errorinputtext, get_verify_code;
	private ImageButton phoneClear;
	private Dialog dialog;
	private boolean isbuttonclickable = true;
	/**
	 * Set only by the three-argument constructor; when true, a successful bind reopens
	 * DIALOG_USER_CENTER.
	 */
	private boolean isFromUserCenter = false;

	public ModifyMobileLoginDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	public ModifyMobileLoginDialog(Context context, String dialogstring, boolean isFrom) {
		super(context, dialogstring);
		init();
		// Assigned after init, which does not read it, so the order here has no effect.
		isFromUserCenter = isFrom;
	}
	
	private void init() {
		view = findLayoutByName("ct108_modify_mobile_login");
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
		// Reads the prompt state once and then clears the flag, so a later open of this dialog
		// starts empty.
		if (UserData.getInstance().isFromPromptDialog()) {
			phone_num.setText(UserData.getInstance().getFromPromptname());
			SetErrorHint(true, UserData.getInstance().getFromPrompterror());
			UserData.getInstance().setFromPromptDialog(false);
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

	public void show() {
		dialog = Utility.createAlertDialog(context, view);
		dialog.show();
		// Unlike the plain login dialog, when no back button is wanted the key does nothing here
		// and returns false.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				boolean back = false;
				if (needBackButton()) {
					back = true;
					onBack();
				}
				return back;
			}
		});
	}

	public void close() {
		if (dialog != null) {
			dialog.cancel();
		}
		DialogHelper.closeUserDialog(context);
	}

	public View getview() {
		return view;
	}

	private void SetErrorHint(boolean sign, String str) {
		if (sign) {
			errorinputtext.setText(str);
			errorinputtext.setVisibility(View.VISIBLE);
		} else {
			errorinputtext.setText("");
			errorinputtext.setVisibility(View.INVISIBLE);
		}
	}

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
	 * Resets countdown index 0 unless it was started for this same number. For example, a
	 * countdown started for number A is reset when the field becomes a valid number B, and left
	 * running if it becomes A again.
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
		close();
		DialogHelper.showUserDialog(dialogstring);
	}

	@InjectHandlerEvent(name = "phone_clear")
	private void onClear() {
		phone_num.setText("");
	}

	@InjectHandlerEvent(name = "commit")
	private void onCommit() {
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
		// UserMobileHelper also receives the AlertDialog, which is null if show was never called.
		// Loading is hidden in OnMobileCompleted.
		UserMobileHelper mobileLogin = new UserMobileHelper(context, dialog);
		mobileLogin.setOnMobileLoginListener(this);
		mobileLogin.modifyMobileLogin(mobile, verifyCode);
	}

	@InjectHandlerEvent(name = "acquire_verify_bind")
	private void onSendSmsCode() {
		// Final so the lookup callback can store it in UserData and send the code to it.
		final String mobile = phone_num.getText().toString();
		if (!Utility.isVaildPhonenumber(mobile)) {
			SetErrorHint(true, "手机号不符合规范");
		} else {
			// Loading covers the lookup and is hidden first thing in the callback, before either
			// branch.
			showLoading();
			UserTask.IsOpenMobileLoginByMobile(mobile, new MCallBack() {
				@Override
				public void onCompleted(int StatusCode, String StatusMessage,
						HashMap<String, Object> data) {
					hideLoading();
					// a successful lookup means the number is already bound to another account
					if (StatusCode == 0) {
						close();
						UserData.getInstance().setFromPromptDialog(true);
						UserData.getInstance().setFromPrompterror("手机号已被占用，请更换手机号");
						UserData.getInstance().setFromPromptname(mobile);
						HashMap<String, Object> dialogmap = new HashMap<String, Object>();
						dialogmap.put("DialogContent","这个手机号已绑定其他账号，去登录？");
						dialogmap.put("DialogButtonLeft","更换手机号");
						dialogmap.put("DialogButtonRight","去登录");
						dialogmap.put("DialogString","MODIFY_MOBILE_LOGIN");
						DialogHelper.showUserDialog("DIALOG_PROMPT", dialogmap);
					} else {
						// Any non-zero status is treated as a free number, and the code is sent
						// with the current user id turned into a string.
						SmsCodeSender smsCodeSender = new SmsCodeSender(
								new OnCountdownListener() {
									@Override
									public void onCount(int Seconds,
											String CountString) {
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
						smsCodeSender.setOnSendSmsCodeListener(ModifyMobileLoginDialog.this);
						smsCodeSender.sendSmsCode(true, 16, mobile,
								String.valueOf(UserData.getInstance().getUserId()));
					}
				}
			});
		}
	}

	/**
	 * Only records the state and does not restyle the button, so the label text written in onCount
	 * is the only visible countdown feedback.
	 */
	private void setButtonClickable(boolean clickable) {
		isbuttonclickable = clickable;
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void onSendSmsCodeCompleted(boolean issuccess, String statusMsg) {
		hideLoading();
		if (!issuccess) {
			statusMsg = (statusMsg == null || statusMsg.equals("")) ? "未知错误"
					: statusMsg;
			SetErrorHint(true, statusMsg);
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
	public void OnMobileCompleted(boolean successed, String statusMsg, HashMap<String, Object> stringObjectHashMap) {
		// On success the dialog closes before the user center is reopened, and the toast shows
		// afterwards. On failure statusMsg goes to the error line as given.
		hideLoading();
		if (successed) {
			close();
			if (isFromUserCenter) {
				DialogHelper.showUserDialog("DIALOG_USER_CENTER");
			}
			Ct108Toast.makeText(context, "绑定成功，手机号可用来登录", Toast.LENGTH_LONG).show();
		} else {
			SetErrorHint(true, statusMsg);
		}		
	}
}
