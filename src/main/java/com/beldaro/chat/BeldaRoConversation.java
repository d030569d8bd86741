/*
 * Abstract chat conversation that holds a name, a message list, unread and total message counts, a
 * group flag and a conversation type, while subclasses supply loading, deleting and read-marking.
 * Counts and the list are plain fields set by callers, so nothing here keeps them consistent with
 * each other.
 */
package com.beldaro.chat;

import com.beldaro.chat.model.ChatMessage;
import com.beldaro.easemobchat.EaseMobConversation;

import java.util.List;

public abstract class BeldaRoConversation
{
	protected String conversationName;
	private List<ChatMessage> messages;
	/**
	 * Starts at 0 and changes only through setUnreadMsgCount; markAllMessagesAsRead is left to the
	 * subclass.
	 */
	private int unreadMsgCount = 0;
	public boolean isGroup = false;
	private static final String TAG = "conversation";
	/**
	 * New conversations default to one-to-one Chat until setType is called.
	 */
	private ConversationType type = ConversationType.Chat;
	private long msgCount = 0;

	public List<ChatMessage> getMessages()
	{
		return messages;
	}

	public void setMessages(List<ChatMessage> messages)
	{
		this.messages = messages;
	}

	public int getUnreadMsgCount()
	{
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount)
	{
		this.unreadMsgCount = unreadMsgCount;
	}

	public abstract List<ChatMessage> loadMoreMsgFromDB(String messageId,
			int pageSize, boolean isGroupChat);

	public abstract void setMessageListened(String id);

	public abstract void deleteConversation();

	public abstract void deleteMessage(String messageId);

	public abstract void markAllMessagesAsRead();

	public enum ConversationType
	{
		Chat, GroupChat, ChatRoom, DiscussionGroup, HelpDesk
	}

	public String getConversationName()
	{
		return conversationName;
	}

	public void setConversationName(String conversationName)
	{
		this.conversationName = conversationName;
	}

	public ConversationType getType()
	{
		return type;
	}

	public void setType(ConversationType type)
	{
		this.type = type;
	}

	public long getMsgCount()
	{
		return msgCount;
	}

	public void setMsgCount(long msgCount)
	{
		this.msgCount = msgCount;
	}

	/**
	 * Each call builds a fresh EaseMobConversation, so two calls never share state.
	 */
	public static BeldaRoConversation getInstance()
	{
		return new EaseMobConversation();
	}

}
