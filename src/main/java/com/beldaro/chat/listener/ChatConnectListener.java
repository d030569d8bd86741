/*
 * Forwards connection and disconnection events from the EaseMob SDK to a ConnectionCallBack,
 * passing the error code through unchanged. Events arrive only between regist and unRegist, and
 * both must be called on the same instance because removal matches the listener object.
 */
package com.beldaro.chat.listener;

import com.beldaro.chat.callback.ConnectionCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;

public class ChatConnectListener implements EMConnectionListener 
{
	/**
	 * Must be non-null, because both event methods call it without a check.
	 */
	ConnectionCallBack callBack;
	public ChatConnectListener(ConnectionCallBack callBack)
	{
		this.callBack = callBack;
	}
	@Override
	public void onConnected() 
	{
		callBack.onConnected();	
	}

	@Override
	public void onDisconnected(int error)
	{
		callBack.onDisconnected(error);
	}
	
	public void regist()
	{
		EMChatManager.getInstance().addConnectionListener(this);
	}
	
	public void unRegist()
	{
		EMChatManager.getInstance().removeConnectionListener(this);
	}
}
