/*
 * Turns off mobile-number logon once the user confirms an SMS code sent to the bound number. show
 * displays the dialog and immediately requests a code. SmsCodeSender reports progress through the
 * loading callbacks and drives a countdown that restyles the resend button until it finishes.
 * Commit checks the displayed number and the code, then UserMobileHelper performs the cancel and
 * calls OnMobileCompleted. That callback clears the logon flag in UserData on success or shows the
 * error. All errors appear in one shared hint view.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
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

public class CancelMobileLoginDialog extends BaseDialog implements View.OnClickListener, OnSendSmsCodeListener,OnMobileLoginListener{
	private EditText verify_code;
	private View view;
	private Dialog dialog;
	private TextView get_verify_code;// 验证码
	private TextView phone_num;// 手机号码
	private TextView errorinputtext;
	private boolean isbuttonclickable=true;// 获取验证按钮是否可以点击,默认为可以点击
	private View customer_service_layout;// 客服

	public CancelMobileLoginDialog(Context _context, String _dialogstring) {
		super(_context,_dialogstring);
		init();
	}
	
	private void init() {
		view = findLayoutByName("ct108_cancel_mobile_login");
		setOnClickListener(view,"commit",this);
		get_verify_code=(TextView) setOnClickListener(view, "acquire_verify_bind", this);
		phone_num = (TextView) findViewByName(view, "phoneNumber");
		verify_code = (EditText) findViewByName(view, "phone_find_verify_code");
		errorinputtext = (TextView) findViewByName(view, "errortext");
		customer_service_layout=findViewByName(view, "tcy_customer_service_layout");
		// The customer-service entry is hidden while mobile logon is open and shown otherwise.
		if (UserData.getInstance().isOpenMobileLogon())
			customer_service_layout.setVisibility(View.GONE);
		else
			customer_service_layout.setVisibility(View.VISIBLE);
		setOnClickListener(view, "shutdown_button", this);
		setOnClickListener(view, "tcy_customer_service", this);
		setOnClickListener(view, "back", this);
		// Without a return target the back button is hidden, though it keeps its listener.
		if(!needBackButton()){
			findViewByName(view, "back").setVisibility(View.INVISIBLE);
		}
		// onCommit validates this displayed, masked text rather than the raw number from UserData.
		phone_num.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));
	}

	public void show(){
		dialog = Utility.createAlertDialog(context, view);
		dialog.show();
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				// With a return target the back key reopens it and reports the key as handled;
				// otherwise the dialog just closes and false is returned.
				boolean handled=false;
				if(needBackButton()){
					onBack();
					handled=true;
				}else{
					close();
				}
				return handled;
			}
		});
		// A code is requested as soon as the dialog appears, without waiting for the send button.
		sendSmsCode();
	} 

	public void close() {
		if (dialog != null) {
			// Unlike the other dialogs the reference is not cleared, so a repeated close cancels
			// the same dialog again.
			dialog.cancel();
		}
		DialogHelper.closeUserDialog(context);
	}
	
	public View getview()
	{
		return view;
	}
	
	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void onSendSmsCodeCompleted(boolean isSuccess, String errorMessage) {
		hideLoading();
		if (!isSuccess) {
			// A missing or empty message is replaced with a generic unknown-error text.
			SetErrorHint(true,(errorMessage==null||errorMessage.equals(""))?"未知错误":errorMessage);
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
	
	private void SetErrorHint(boolean isshow,String text)
	{
	    // Showing sets the text and makes the view visible; hiding clears the text and uses
	    // INVISIBLE so the layout keeps its space.
	    if (isshow) 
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

	public void onPhoneNumChanged(String newPhoneNum) {
		// Does nothing when no countdown exists for index 0.
		Countdown countDown = Countdown.get(0);
		// Only a different number resets the countdown to -1.
		if (countDown != null
				&& countDown.isChangeOperator(newPhoneNum)) {
			countDown.setCount(Countdown.COUNT_FINISH);
		}
	}
	
	@InjectHandlerEvent(name = "shutdown_button")
	private void shutdown() {
		close();
	}
	
	@InjectHandlerEvent(name = "tcy_customer_service")
	private void customer_service() {
		// Passes the customer-service tap to the host through onActionCallback; the dialog stays
		// open.
		Ct108UserSdk.onActionCallback(11, 0, null);
	}
	
	@InjectHandlerEvent(name = "back")
	private void onBack() {
		close();
		DialogHelper.showUserDialog(dialogstring);
	}
	
	@InjectHandlerEvent(name = "commit")
	private void onCommit() {
		String phone_String = phone_num.getText().toString(); // 获取到手机号码
		String verifycode=verify_code.getText().toString();
		// Checks run in order, number format first and then a non-empty code; only the first
		// failure is shown.
		if (Utility.isVaildPhonenumber(phone_String)==false)
		{
			SetErrorHint(true,"手机号不符合规范");
		}
		else if (verifycode.equals(""))
		{
			SetErrorHint(true,"验证码错误");
		}
		else {
			SetErrorHint(false,null);
			// The loading indicator stays up until OnMobileCompleted hides it.
			showLoading();
			UserMobileHelper mobileLogin = new UserMobileHelper(context,dialog);
			mobileLogin.setOnMobileLoginListener(this);
            mobileLogin.cancelMobileLogin(verifycode);
		} 
	}
	
	@InjectHandlerEvent(name = "acquire_verify_bind")
	private void onSendSmsCode() {
		sendSmsCode();
	}
	
	/**
	 * Switches the send button between two backgrounds and two text colours and records the state
	 * in isbuttonclickable.
	 */
	private void setButtonClickable(boolean clickable) {
		String drawable = null;
		if (clickable) {
			drawable = "ct108_register_button";
		} else {
			drawable = "ct108_button3_back_press";
		}
		int color=clickable?0xff4e4e4e:0xffb9b9b9;
		int drawableid = PackageUtils.getIdByName(context, "drawable", drawable);
		get_verify_code.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		get_verify_code.setTextColor(color);
		isbuttonclickable = clickable;
	}
	
	@Override
	public void OnMobileCompleted(boolean isSuccess, String errorMessage, HashMap<String, Object> optionalParameters) {
		hideLoading();
		if (isSuccess) {
			// On success the local flag is cleared before closing, so later screens read mobile
			// logon as off.
			UserData.getInstance().setOpenMobileLogon(false);
			close();
		}
		else {
			SetErrorHint(true,errorMessage);
		}
	}
	
	private void sendSmsCode() {
		String mobile = UserData.getInstance().getMobile();
		// This checks the raw stored mobile, not the masked text shown on screen.
		if (Utility.isVaildPhonenumber(mobile)==false) {
			SetErrorHint(true,"手机号不符合规范");
		}
		else
		{
			SmsCodeSender smsCodeSender=new  SmsCodeSender(
					new OnCountdownListener() {

						@Override
						public void onCount(int secondsLeft, String formatedSeconds) {
							get_verify_code.setText(formatedSeconds);
							// Only the first tick restyles the button; later ticks just update the
							// seconds text.
							if(isbuttonclickable){
								setButtonClickable(false);
							}
						}

						@Override
						public void onCountDownFinished() {
							setButtonClickable(true);
						}
					}
			);
			smsCodeSender.setOnSendSmsCodeListener(this);
			smsCodeSender.sendSmsCode(true, 18, mobile, UserData.getInstance().getUserId()+"");
		}
	}
}
