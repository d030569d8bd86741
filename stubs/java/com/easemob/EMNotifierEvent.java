// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// com.easemob.chat.LocalChatService for the in-process chat service behind it.
package com.easemob;

/**
 * One event for an EMEventListener: EventNewMessage and EventNewCMDMessage carry one EMMessage,
 * EventOfflineMessage the List of EMMessage that arrived while the account was not listening.
 */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventNewCMDMessage, EventOfflineMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	public Object getData() {
		return data;
	}
}
