/*
 * Receiver for chat events: new, command and offline messages, delivery and read acknowledgements,
 * and conversation list changes.
 */
package com.beldaro.chat.callback;

import com.beldaro.chat.model.ChatMessage;

import java.util.List;

public interface EventCallBack
{
	void newMessage(ChatMessage message);
	void cmdMessage(ChatMessage message);
	void deliveryAck();
	void readAck();
	void offlineMessage(List<ChatMessage> message);
	void conversationListChanged();
}
