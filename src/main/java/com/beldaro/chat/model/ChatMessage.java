/*
 * A ChatMessage carries the header of one chat message: id, time, sender and receiver, chat type,
 * message type, and listened flag. The content sits in a ChatMessageBody subclass that matches the
 * message type, and extra data sits in a JSONObject. Attachment downloads are not handled here.
 * They go through BeldaRoManager, keyed by the message id.
 */
package com.beldaro.chat.model;

import com.beldaro.chat.BeldaRoManager;
import com.beldaro.chat.callback.ChatCallBack;

import org.json.JSONObject;

/**
 * 聊天消息，聊天SDK消息的副本
 *
 */
public class ChatMessage {

	public enum Type {
		TXT, IMAGE, VOICE, CMD
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	/**
	 * The direction and status fields are public and have no accessors, so any code that holds the
	 * message can change them directly.
	 */
	public Direct direct;
	public Status status;

	private String msgId;
	private long msgTime;
	private String to;
	private String from;
	private boolean isListened;
	private ChatType chatType;
	private Type type;
	private ChatMessageBody messageBody;
	/**
	 * Extra key/value data sent along with the message. It is null until setAttributes is called.
	 */
	private JSONObject attributes;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public boolean getIsListened() {
		return isListened;
	}

	public void setIsListened(boolean isListened) {
		this.isListened = isListened;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public ChatMessageBody getMessageBody() {
		return messageBody;
	}

	public void setMessageBody(ChatMessageBody messageBody) {
		this.messageBody = messageBody;
	}

	public JSONObject getAttributes() {
		return attributes;
	}

	public void setAttributes(JSONObject attributes) {
		this.attributes = attributes;
	}

	/**
	 * 监听消息附件（语音文件、图片缩略图）的下载；本对象只是副本，回调挂在聊天SDK的原消息上
	 */
	public void setBodyDownLoadCallBack(ChatCallBack callBack) {
		// Only the message id is passed to the manager, so the id must be set before this call.
		BeldaRoManager.getInstance().asyncFetchMessage(msgId, callBack);
	}
}
