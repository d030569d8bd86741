/*
 * Resets a password with an SMS verification code tied to the account's mobile number.
 * sendSmsCodeByName turns a user name into a mobile number and user id, looking them up through
 * UserTask unless they are cached for the same name. It then hands them to an SmsCodeSender with
 * verification type 13. The caller then sets the received code and calls Save. Validation adds
 * checks for the user id, mobile and code on top of the base checks, and Update posts them all
 * with the same type 13. Every result is reported under operate code 5.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;

import java.util.HashMap;
import java.util.Map;

public class PasswordByMobile extends Password {
	protected String mobile;
	protected String userid;
	protected String code;
	
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	public String getMobile() {
		return mobile;
	}
	public void setUserId(String userid){
		this.userid = userid;
	}
	public String getUserId(){
		return userid;
	}
	public void setCode(String code){
		this.code = code;
	}
	
	public PasswordByMobile(Context context, String userName, String newPassword) {
		super(context, userName, newPassword);
	}

	@Override
	public int getOperateCode() {
		// doCallback passes this to Ct108UserSdk as the action code for every outcome of this
		// flow.
		return 5;
	}



	@Override
	protected void Update() {
		Map<String, Object> postData = new HashMap<String, Object>();
		
		postData.put("AppId",ConfigReader.getInstance().getGameAppId(TcyPluginWrapper.getPlugin().pluginContext.getGameId()));
		postData.put("Mobile",mobile);
		postData.put("UserID",userid);
		postData.put("UserIP", Utility.getIpAddress(context));
		postData.put("VerifyCode",code);
		postData.put("newPassword", newPassword);
		postData.put("UserName", username);
		// Matches the type 13 that sendSmsCodeByName uses when requesting the SMS.
		postData.put("VerifyCodeType",13);
		
		UserTask.updatePasswordByMobile(postData, this);		
	}

	@Override
	protected boolean isVaildInfo() {
		boolean isVaild = false;
		// The base checks run first. The extra checks run only if those pass, and each failure
		// reports once through doCallback.
		isVaild = super.isVaildInfo();
		if(isVaild){
			// A user id of "0" counts as missing, just like null or empty, for example before any
			// lookup has filled it.
			if(userid== null || userid.length()==0 || userid.equals("0")){
				doCallback(false, "用户信息获取失败");
				isVaild = false;
			}else if(mobile == null || mobile.length()==0){
				doCallback(false, "用户信息获取失败");
				isVaild = false;
			}else if(code == null || code.trim().length()==0){
				doCallback(false, "短信验证码不能为空");
				isVaild = false;
			}else{
				isVaild = true;
			}
		}

		return isVaild;
	}

	@Override
	protected void AfterSuccessed() {
		// Runs from the base onCompleted only after success has been reported.
		SmsCodeSender.onDestroy(2);
	}

	public void sendSmsCodeByName(String userName,
			final OnSendSmsCodeListener onSendSmsCodeListener,
			OnCountdownListener onCountDownListener) {
		
		// An empty name is reported to the listener and nothing is sent. No SmsCodeSender is
		// created in that case.
		if(userName == null || userName.length() == 0){
			if(onSendSmsCodeListener != null)
				onSendSmsCodeListener.onSendSmsCodeCompleted(false,"请先填写用户名");
			return;
		}
		final SmsCodeSender sms = new SmsCodeSender(onCountDownListener);
		sms.setOnSendSmsCodeListener(onSendSmsCodeListener);
		// Reuses the cached mobile and user id only when the name is unchanged; any other name
		// triggers a lookup first (also when no name is cached yet).
		if(userName.equals(username) && mobile != null && mobile.length()>0)
		{	
			sms.sendSmsCode(false,13,mobile,userid);
		}else
		{
			// The new name is recorded before the lookup completes.
			username = userName;
			if(onSendSmsCodeListener != null)
				onSendSmsCodeListener.onRequestStartSendSms();
			Map<String, Object> postData = new HashMap<String, Object>();
			postData.put("UserName", userName);
			// This local shadows the mobile field and refers to this object, so mobile.mobile
			// inside the callback writes the field.
			final PasswordByMobile mobile = this;
			UserTask.getUserinfoByUsername(postData, new MCallBack() {
				
				@Override
				public void onCompleted(int status, String desc,
						HashMap<String, Object> retParam) {
					if(status == 0)
					{
						// The reply's Mobile and UserID are cached on this object for Update and
						// for later calls with the same name.
						mobile.mobile = retParam.get("Mobile").toString();
						mobile.userid = retParam.get("UserID").toString();
						sms.sendSmsCode(false,13,mobile.mobile,mobile.userid);
					}else{
						if(onSendSmsCodeListener != null)
							onSendSmsCodeListener.onSendSmsCodeCompleted(false,desc);
					}
					
				}
			});
		}
	}
}
