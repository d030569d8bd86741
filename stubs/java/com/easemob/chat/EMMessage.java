// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A chat message. The sender's copy is made by createSendMessage; the chat service gives each
 * receiver its own copy (same id, direct RECEIVE) when it is sent.
 */
public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE, VIDEO, FILE, LOCATION, CMD
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public volatile Direct direct;
	public volatile Status status;

	private final Type type;
	private final String msgId;
	private final long msgTime;
	String from;
	String to;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private volatile boolean listened;
	private final Map<String, String> attributes = new HashMap<String, String>();

	private EMMessage(Type type, String msgId, long msgTime) {
		this.type = type;
		this.msgId = msgId;
		this.msgTime = msgTime;
	}

	/** A new message from the account logged in on the app's client (the sending client sets it again). */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, UUID.randomUUID().toString(), System.currentTimeMillis());
		message.direct = Direct.SEND;
		message.status = Status.CREATE;
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	/** The receiver: an account name, or a chat room id for chat type ChatRoom. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public String getTo() {
		return to;
	}

	public String getFrom() {
		return from;
	}

	public Type getType() {
		return type;
	}

	public boolean isListened() {
		return listened;
	}

	void setListened(boolean listened) {
		this.listened = listened;
	}

	/** Used by the server stand-in for the payload of a command message. */
	public synchronized void setAttribute(String name, JSONObject value) {
		attributes.put(name, value.toString());
	}

	public synchronized JSONObject getJSONObjectAttribute(String name) throws EaseMobException {
		String value = attributes.get(name);
		if (value == null) {
			throw new EaseMobException("no attribute " + name);
		}
		try {
			return new JSONObject(value);
		} catch (JSONException e) {
			throw new EaseMobException("attribute " + name + " is not a JSON object");
		}
	}

	/** The receiver's copy: same id, time and content, its own state. */
	synchronized EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage(type, msgId, msgTime);
		copy.direct = Direct.RECEIVE;
		copy.status = body instanceof FileMessageBody ? Status.INPROGRESS : Status.SUCCESS;
		copy.from = from;
		copy.to = to;
		copy.chatType = chatType;
		copy.body = body == null ? null : body.copy();
		copy.attributes.putAll(attributes);
		return copy;
	}
}
