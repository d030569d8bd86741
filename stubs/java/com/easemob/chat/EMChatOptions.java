// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

/**
 * Client options. Only the number of messages loaded takes effect here (the latest messages of
 * each conversation in memory after loading); this service has no contacts, receipts or
 * notifications, so the other settings are only kept.
 */
public class EMChatOptions {

	private boolean acceptInvitationAlways = true;
	private boolean requireAck = true;
	private boolean requireDeliveryAck;
	private int numberOfMessagesLoaded = 20;
	private boolean notificationEnable = true;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setRequireAck(boolean value) {
		requireAck = value;
	}

	public void setRequireDeliveryAck(boolean value) {
		requireDeliveryAck = value;
	}

	public void setNumberOfMessagesLoaded(int value) {
		numberOfMessagesLoaded = value;
	}

	int getNumberOfMessagesLoaded() {
		return numberOfMessagesLoaded;
	}

	public void setNotificationEnable(boolean value) {
		notificationEnable = value;
	}
}
