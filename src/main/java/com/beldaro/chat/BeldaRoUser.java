/*
 * Carries the app id, user token and numeric user id that a login needs, with the login itself
 * left to the subclass.
 */
package com.beldaro.chat;

import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.easemobchat.EaseMobUser;

public abstract class BeldaRoUser
{
	protected String appId;
	protected String userToken;
	protected int userId;

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	public void setUserToken(String userToken)
	{
		this.userToken = userToken;
	}

	public abstract void login(ChatCallBack callBack);

	/**
	 * Returns a new EaseMobUser on every call, so the setters and login must all be called on the
	 * same returned object.
	 */
	public static BeldaRoUser getInstance()
	{
		return new EaseMobUser();
	}
}
