/*
 * Backs BeldaRoConversation with the Easemob SDK. Each method looks up the SDK conversation by the
 * inherited conversationName and forwards the call. Message lists come back as new ChatMessage
 * objects made by EaseMobChatManager.EMMessageToChatMessage, so edits to them do not reach the
 * SDK.
 */
package com.beldaro.easemobchat;

import com.beldaro.chat.BeldaRoConversation;
import com.beldaro.chat.model.ChatMessage;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EaseMobConversation extends BeldaRoConversation{
	@Override
	public void markAllMessagesAsRead(){
		EMConversation conversation = EMChatManager.getInstance().getConversation(conversationName);
		conversation.markAllMessagesAsRead();
	}
	
	/**
	 * Loads one more page into the SDK conversation, then returns all messages it now holds, not
	 * only the new page. For example, 20 held plus a page of 20 returns up to 40. The isGroupChat
	 * flag picks the group or single-chat loader. A null list gives an empty result.
	 */
	@Override
	public List<ChatMessage> loadMoreMsgFromDB(String messageID,int pagesize,boolean isGroupChat){
		EMConversation conversation = EMChatManager.getInstance().getConversation(conversationName);
		if (isGroupChat) {
			conversation.loadMoreGroupMsgFromDB(messageID, pagesize);
		}else {
			conversation.loadMoreMsgFromDB(messageID,pagesize);
		}
		
		List<EMMessage> emMessages = conversation.getAllMessages();
		List<ChatMessage> chatMessage = new ArrayList<ChatMessage>();
		if (emMessages != null) {
			Iterator<EMMessage> iterator = emMessages.iterator();
			while (iterator.hasNext()) {
				chatMessage.add(EaseMobChatManager.EMMessageToChatMessage(iterator.next()));
			}
			return chatMessage;
		}
		
		return chatMessage;
	}
	
	@Override
	public void deleteMessage(String msgId){
		EMConversation conversation = EMChatManager.getInstance().getConversation(conversationName);
		conversation.removeMessage(msgId);
	}
	
	@Override
	public void deleteConversation (){
		// Deletion goes through the SDK manager by name rather than through the conversation
		// object.
		EMChatManager.getInstance().deleteConversation(conversationName);
	}
	
	
	//////--------Voice方法--------///////////////////
	@Override
	public void setMessageListened(String msgId){
		// The message is looked up inside this conversation only, so msgId must belong to
		// conversationName.
		EMConversation conversation = EMChatManager.getInstance().getConversation(conversationName);
		EMMessage em = conversation.getMessage(msgId);
		//设置为已听状态
		 EMChatManager.getInstance().setMessageListened(em);
	}
}
