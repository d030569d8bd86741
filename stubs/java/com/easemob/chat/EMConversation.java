// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages between the logged-in account and one peer (an account, or a chat room), oldest
 * first. getAllMessages gives those in memory: the latest ones after loading, plus older ones that
 * loadMoreMsgFromDB brought in and all that came since.
 */
public class EMConversation {

	public enum EMConversationType {
		Chat, ChatRoom, GroupChat, DiscussionGroup, HelpDesk
	}

	private final String userName;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int loadedFrom;
	private int unreadMsgCount;

	EMConversation(String userName, EMConversationType type) {
		this.userName = userName;
		this.type = type;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isGroup() {
		return type == EMConversationType.GroupChat;
	}

	public EMConversationType getType() {
		return type;
	}

	/** The messages in memory (those getAllMessages gives), not all that are stored. */
	public synchronized long getMsgCount() {
		return messages.size() - loadedFrom;
	}

	public synchronized int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages.subList(loadedFrom, messages.size()));
	}

	/** Adds a message at the end; a received one counts as unread. */
	public synchronized void addMessage(EMMessage message) {
		messages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE) {
			unreadMsgCount++;
		}
	}

	public synchronized void markAllMessagesAsRead() {
		unreadMsgCount = 0;
	}

	/** Brings the pageSize messages before startMsgId into memory and returns them. */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = indexOf(startMsgId);
		if (end < 0) {
			end = loadedFrom;
		}
		int start = Math.max(0, end - pageSize);
		loadedFrom = Math.min(loadedFrom, start);
		return new ArrayList<EMMessage>(messages.subList(start, end));
	}

	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return loadMoreMsgFromDB(startMsgId, pageSize);
	}

	public synchronized void removeMessage(String msgId) {
		int index = indexOf(msgId);
		if (index >= 0) {
			messages.remove(index);
			if (index < loadedFrom) {
				loadedFrom--;
			}
		}
	}

	public synchronized EMMessage getMessage(String msgId) {
		int index = indexOf(msgId);
		return index < 0 ? null : messages.get(index);
	}

	/** Keeps the latest count messages in memory (done when the conversations are loaded). */
	synchronized void load(int count) {
		loadedFrom = Math.max(0, messages.size() - count);
	}

	synchronized void clear() {
		messages.clear();
		loadedFrom = 0;
		unreadMsgCount = 0;
	}

	private int indexOf(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMsgId().equals(msgId)) {
				return i;
			}
		}
		return -1;
	}
}
