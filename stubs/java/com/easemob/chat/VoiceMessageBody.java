// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {

	private int length;

	public VoiceMessageBody(File file, int lengthSeconds) {
		super(file);
		length = lengthSeconds;
	}

	private VoiceMessageBody() {
	}

	public int getLength() {
		return length;
	}

	@Override
	MessageBody copy() {
		VoiceMessageBody copy = new VoiceMessageBody();
		copyInto(copy);
		copy.length = length;
		return copy;
	}
}
