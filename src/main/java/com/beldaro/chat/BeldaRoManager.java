/*
 * Entry point to the chat backend, as a lazily created process-wide singleton whose concrete class
 * is EaseMobChatManager. Callers fetch it with getInstance and then use the abstract operations,
 * several of which report results through a ChatCallBack. appContext is a public static that this
 * class never assigns.
 */
package com.beldaro.chat;

import android.content.Context;

import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.easemobchat.EaseMobChatManager;

import java.util.List;

public abstract class BeldaRoManager
{

	public static Context appContext;
	private static BeldaRoManager instance;

	
	/**
	 * Synchronized so concurrent first calls cannot each build a manager; after the first call
	 * every caller gets the same object.
	 */
	public static synchronized BeldaRoManager getInstance()
	{
		if (instance == null)
		{
			instance = new EaseMobChatManager();
		}
		return instance;
	}
	
	public abstract void logOut();

	public abstract BeldaRoConversation getConversation(String conversationId);

	public abstract void loadAllConversations(ChatCallBack callBack);

	public abstract List<BeldaRoConversation> getAllConversation();

	public abstract ChatMessage getMessage(String id);

	public abstract void sendMessage(ChatMessage chatMessage,
			ChatCallBack callBack);

	public abstract void clearConversation(String conversationId);

	public abstract void asyncFetchMessage(String msgId,
			ChatCallBack callBack);

	public abstract void joinChatRoom(String roomId,
			ChatCallBack callBack);

	public abstract void leaveChatRoom(String roomId);

	/**
	 * Returns a boolean success flag instead of reporting through a callback like the asynchronous
	 * operations.
	 */
	public abstract boolean onInit(Context context, String processApp,
			boolean isDebugMode);

	public abstract boolean isConnected();

	public abstract void downLoadFile(String remoteUrl, String localPath,
			String secret, ChatCallBack callBack);

	public abstract boolean getIsDebug();

	public abstract String getCurrentAccount();
}
