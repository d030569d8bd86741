// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// com.easemob.chat.LocalChatService for the in-process chat service behind it.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
