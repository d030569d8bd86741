// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

/** The content of an EMMessage. */
public abstract class MessageBody {

	/** The receiver's copy of this body. */
	abstract MessageBody copy();
}
