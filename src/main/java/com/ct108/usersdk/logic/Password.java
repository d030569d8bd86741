/*
 * Abstract base for password-setting flows that validate input, send a request through a subclass
 * and handle the reply. Save runs isVaildInfo, tells the optional listener that saving starts, and
 * then calls the subclass's Update. Update must pass this object as the MCallBack so that
 * onCompleted receives the reply. Every outcome, including validation failures, goes through
 * doCallback. doCallback informs the listener and reports to Ct108UserSdk under the subclass's
 * getOperateCode. AfterSuccessed is a hook that runs only after a successful save.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public abstract class Password implements MCallBack{
	protected String newPassword;
	protected OnSetPasswordListener onSetPasswordListener;
	protected String username;
	protected Context context;
	
	public void setOnSetPasswordListener(OnSetPasswordListener onSetPasswordListener)
	{
		this.onSetPasswordListener = onSetPasswordListener;
	}
	
	/**
	 * Reports 0 on success and -1 on failure, with the same message given to the listener.
	 */
	protected void doCallback(boolean successed, String msg)
	{
		if(onSetPasswordListener != null)
			onSetPasswordListener.onSavePwdCompleted(successed, msg);
		
		Ct108UserSdk.onActionCallback(getOperateCode(), successed ? 0 : -1, msg);

	}
	
	

	public void setUsername(String username){
		this.username = username;
	}
	public void setNewPassword(String newpwd){
		this.newPassword = newpwd;
	}
	
	public Password(Context context, String userName, String newPassword){
		this.context = context;
		this.username = userName;
		this.newPassword = newPassword;
	}
	
	public void Save(){
		if(isVaildInfo()){
			if(onSetPasswordListener != null)
				onSetPasswordListener.onRequestStartSavePwd();
			
			Update();
		}
	}
	
	/**
	 * The checks run in order and stop at the first failure, so only one message goes out. For
	 * example, an empty name reports the empty-name message even if the password is also invalid.
	 */
	protected boolean isVaildInfo(){
		boolean isVaild = false;
		
		if(username == null || username.trim().length()==0){
			doCallback(false, "用户名不能为空");
		}else if(!Utility.isVaildName(username))
		{
			doCallback(false, "用户名不符合规则");
		}else if(!Utility.isVaildPassword(newPassword)){
			
			doCallback(false, "新密码格式不符合要求");
		}else 
			isVaild = true;
		return isVaild;
	}
	

	protected abstract void Update();
	
	public abstract int getOperateCode();
	
	@Override
	public void onCompleted(int status, String desc,
			HashMap<String, Object> retParam) {
		// Success needs both the call status and the reply's StatusCode to be 0. Anything else
		// reports desc as the failure message.
		if(status == 0 && (Integer)retParam.get("StatusCode") == 0)
		{
			// The signed-in user's id and token belong to this account only when it is his own.
			boolean own = username.equals(UserData.getInstance().getUserName());
			Ct108UserUtils.setUserNameAndPassword(username, 
					newPassword, own ? UserData.getInstance().getUserId() : 0, true);
			if (own) UserData.getInstance().setToken(newPassword);
			// Success is reported before AfterSuccessed runs, so the listener hears it before any
			// subclass cleanup.
			doCallback(true, "修改密码成功");
			AfterSuccessed();
			
		}else
		{
			doCallback(false, desc);
			
		}
		
	}
	
	protected void AfterSuccessed()
	{
		// hook for subclasses; does nothing by default
	}

}
