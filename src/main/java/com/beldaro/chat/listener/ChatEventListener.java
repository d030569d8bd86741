/*
 * Turns EaseMob notifier events into ChatMessage objects and hands them to an EventCallBack.
 * onEvent handles single new messages, command messages and batches of offline messages,
 * converting each with EaseMobChatManager.EMMessageToChatMessage. regist attaches the listener to
 * the SDK and unRegist detaches it, both on the same instance.
 */
package com.beldaro.chat.listener;

import com.beldaro.chat.callback.EventCallBack;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.easemobchat.EaseMobChatManager;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

public class ChatEventListener implements EMEventListener
{
	EventCallBack callBack;
	
	public ChatEventListener(EventCallBack callBack)
	{
		this.callBack = callBack;
	}
	
	@Override
	public void onEvent(EMNotifierEvent event)
	{
		// Only the three message events reach the callback; any other event type falls to default
		// and is dropped, so this listener never invokes deliveryAck, readAck or
		// conversationListChanged.
		switch (event.getEvent())
		{
		// 接收到新的消息
		case EventNewMessage:
			// The payload of a single-message event is cast to one EMMessage.
			EMMessage message = (EMMessage) event.getData();
			ChatMessage msg = EaseMobChatManager.EMMessageToChatMessage(message);
			callBack.newMessage(msg);
			break;
		// 接收到新的CMD消息
		case EventNewCMDMessage:
			message = (EMMessage) event.getData();
			msg = EaseMobChatManager.EMMessageToChatMessage(message);
			callBack.cmdMessage(msg);
			break;
		// 接收到离线消息
		case EventOfflineMessage:
			// Offline messages arrive as a list; the loop converts them one by one in the same
			// order, so an empty batch still produces one call with an empty list.
			List<EMMessage> messages = (List<EMMessage>) event.getData();
			List<ChatMessage> msgs = new ArrayList<ChatMessage>();
			for(EMMessage _emMessage:messages)
			{
				ChatMessage _msg = EaseMobChatManager.EMMessageToChatMessage(_emMessage);
				msgs.add(_msg);
			}			
			callBack.offlineMessage(msgs);
			break;
		default:
			break;
		}
	}
	
	public void regist()
	{
		EMChatManager.getInstance().registerEventListener(this);
		// Flags the SDK app as initialised right after this listener is attached.
		EMChat.getInstance().setAppInited();
	}
	
	public void unRegist()
	{
		EMChatManager.getInstance().unregisterEventListener(this);
	}
}
