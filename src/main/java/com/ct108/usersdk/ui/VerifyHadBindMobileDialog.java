/*
 * Dialog that makes a user whose account already has a bound mobile prove ownership with an SMS
 * code before moving on to change the mobile login. init builds and wires the view, and show opens
 * it and sends a code automatically unless the countdown stored under key 5 is still running.
 * Clicks go from onClick to onExcuteClick, and the private handlers carry @InjectHandlerEvent
 * names that match the view names wired in init. A commit verifies the code through
 * UserMobileHelper, and success replaces this dialog with the MODIFY_MOBILE_LOGIN dialog.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnMobileLoginListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserMobileHelper;
import com.ct108.usersdk.tools.Countdown;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class VerifyHadBindMobileDialog extends BaseDialog implements
		View.OnClickListener, OnSendSmsCodeListener,
		OnMobileLoginListener
{

	private Dialog dialog;
	private View view;
	private TextView get_verify_code;
	private TextView phone_num;
	private EditText verify_code;
	private TextView errorinputtext;
	private View customer_service_layout;
	// 获取验证码是否可用
	private boolean isbuttonclickable = true;
	/**
	 * When true, a successful check tells the next dialog it was opened from the user centre.
	 */
	private boolean isFromUserCenter = false;

	public VerifyHadBindMobileDialog(Context context, String dialogstring)
	{
		super(context, dialogstring);
		init();
	}

	public VerifyHadBindMobileDialog(Context context, String dialogstring,
			boolean isFromUserCenter)
	{
		super(context, dialogstring);
		init();
		// Assigned after init, which does not read it, so the order of the two lines does not
		// matter.
		this.isFromUserCenter = isFromUserCenter;
	}

	private void init()
	{
		view = findLayoutByName("ct108_verify_hadbind_mobile");
		setOnClickListener(view, "commit", this);
		get_verify_code = (TextView) setOnClickListener(view,
				"acquire_verify_bind", this);
		phone_num = (TextView) findViewByName(view, "phoneNumber");
		verify_code = (EditText) findViewByName(view, "phone_find_verify_code");
		errorinputtext = (TextView) findViewByName(view, "errortext");
		customer_service_layout = findViewByName(view,
				"tcy_customer_service_layout");
		// The customer service entry is hidden when mobile logon is enabled and shown otherwise.
		if (UserData.getInstance().isOpenMobileLogon())
		{
			customer_service_layout.setVisibility(View.GONE);
		}
		else
		{
			customer_service_layout.setVisibility(View.VISIBLE);
		}
		setOnClickListener(view, "shutdown_button", this);
		setOnClickListener(view, "tcy_customer_service", this);
		setOnClickListener(view, "back", this);
		// INVISIBLE keeps the space the back button takes; without it, the hardware back key
		// closes the dialog instead of going back.
		if (!needBackButton())
		{
			findViewByName(view, "back").setVisibility(View.INVISIBLE);
		}
		phone_num
				.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));
	}

	public void show()
	{
		// A new alert dialog is built on every show, and close cancels whichever one was built
		// last.
		dialog = Utility.createAlertDialog(context, view);
		dialog.show();
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener()
		{

			public boolean onBackKeyClicked()
			{
				// Reports true only when it went back to the previous dialog, and false after
				// simply closing.
				boolean handled_back_key = false;
				if (needBackButton())
				{
					onBack();
					handled_back_key = true;
				}
				else
				{
					close();
				}
				return handled_back_key;
			}
		});

		// Reopening while that countdown still runs does not send a second code.
		Countdown countDown = Countdown.get(5);
		if (countDown == null || countDown.isOverTime())
		{
			sendSmsCode();
		}
	}

	public void close()
	{
		if (dialog != null)
		{
			dialog.cancel();
		}
		// Runs even when show was never called and dialog is still null.
		DialogHelper.closeUserDialog(context);
	}

	public View getview()
	{
		return view;
	}

	private void SetErrorHint(boolean bShow, String text)
	{
		if (bShow)
		{
			errorinputtext.setText(text);
			errorinputtext.setVisibility(View.VISIBLE);
		}
		else
		{
			errorinputtext.setText("");
			errorinputtext.setVisibility(View.INVISIBLE);
		}
	}

	public void onPhoneNumChanged(String phonenum)
	{
		// Resets countdown 0 so a new number can request a code at once.
		Countdown countDown = Countdown.get(0);
		if (countDown != null
				&& countDown.isChangeOperator(phonenum))
		{
			// The countdown is cleared only when isChangeOperator is true for the given number;
			// otherwise it keeps running.
			countDown.setCount(Countdown.COUNT_FINISH);
		}
	}

	// ///////////////////////////////// onClick begin
	// ////////////////////////////////

	@InjectHandlerEvent(name = "shutdown_button")
	private void shutdown()
	{
		close();
	}

	@InjectHandlerEvent(name = "tcy_customer_service")
	private void customer_service()
	{
		// Passes the customer service request to the SDK's action callback and leaves this dialog
		// open.
		Ct108UserSdk.onActionCallback(11,
				0, null);
	}

	@InjectHandlerEvent(name = "back")
	private void onBack()
	{
		// Closes first, then reopens the dialog named by dialogstring, which is the screen the
		// user came from.
		close();
		DialogHelper.showUserDialog(dialogstring);
	}

	@InjectHandlerEvent(name = "commit")
	private void onCommit()
	{
		String mobile = phone_num.getText().toString();
		String smscode = verify_code.getText().toString();

		// Checks run in order and show only the first failure: a badly formed number is reported
		// even when the code is also empty.
		if (!Utility.isVaildPhonenumber(mobile))
		{
			SetErrorHint(true, "手机号不符合规范");
		}
		else if (smscode.equals(""))
		{
			SetErrorHint(true, "验证码不能为空");
		}
		else
		{
			SetErrorHint(false, null);
			// The spinner stays up until OnMobileCompleted hides it, whether the check passes or
			// fails.
			showLoading();
			UserMobileHelper mobileLogin = new UserMobileHelper(context, dialog);
			mobileLogin.setOnMobileLoginListener(this);

			mobileLogin.verifyHadBindMobile(smscode);
		}

	}

	@InjectHandlerEvent(name = "acquire_verify_bind")
	private void onSendSmsCode()
	{
		sendSmsCode();
	}

	// ///////////////////////////////// onClick end
	// ////////////////////////////////

	private void setButtonClickable(boolean isclickable)
	{

		isbuttonclickable = isclickable;

	}

	@Override
	public void onClick(View clickedView)
	{
		// Dispatch uses the view id, so only views wired with this object as listener in init
		// reach a handler.
		onExcuteClick(this, clickedView.getId());
	}

	@Override
	public void onSendSmsCodeCompleted(boolean bSuccessed, String msg)
	{
		hideLoading();
		if (!bSuccessed)
		{
			// A null or empty failure message is replaced with a generic unknown-error text, so
			// the hint is never blank.
			SetErrorHint(true, msg == null || msg.equals("") ? "未知错误" : msg);
		}
	}

	@Override
	public void onRequestStartSendSms()
	{
		showLoading();
	}

	@Override
	public void onBerforSendSms()
	{
		hideLoading();
	}

	@Override
	public void OnMobileCompleted(boolean bSuccessed, String msg, HashMap<String, Object> params)
	{
		hideLoading();
		if (bSuccessed)
		{
			close();
			HashMap<String, Object> values = new HashMap<String, Object>();
			// Tells the next dialog which screen opened it.
			values.put("DialogString", "VERIFY_HADBIND_MOBILE");
			if (isFromUserCenter)
			{
				values.put("IsFromUserCenter", DialogHelper.FROM_USERCENTER);
			}
			DialogHelper.showUserDialog("MODIFY_MOBILE_LOGIN", values);
		}
		else
		{
			SetErrorHint(true, msg);
		}
	}

	private void sendSmsCode()
	{
		// The code goes to the mobile stored in UserData, not to the masked text shown in the
		// dialog.
		String mobile = UserData.getInstance().getMobile();

		if (!Utility.isVaildPhonenumber(mobile))
		{
			SetErrorHint(true, "手机号不符合规范");
		}
		else
		{
			SmsCodeSender smsCodeSender = new SmsCodeSender(
					new OnCountdownListener()
					{

						@Override
						public void onCount(int Seconds, String msg)
						{
							// Each tick writes the countdown text into the get-code button.
							get_verify_code.setText(msg);
							if (isbuttonclickable)
							{
								setButtonClickable(false);
							}
						}

						@Override
						public void onCountDownFinished()
						{
							setButtonClickable(true);
						}
					});

			// Progress and results come back through onRequestStartSendSms, onBerforSendSms and
			// onSendSmsCodeCompleted, which show and hide the spinner and report failures.
			smsCodeSender.setOnSendSmsCodeListener(this);
			smsCodeSender.sendSmsCode(true, 15, mobile,
					String.valueOf(UserData.getInstance().getUserId()));
		}

	}
}
