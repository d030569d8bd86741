// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): the folders of
// the app's chat client, per logged-in account (see com.easemob.chat.LocalChatService.folderOf).
package com.easemob.util;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.LocalChatService;

import java.io.File;

public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	/** Where received images, their thumbnails and camera shots go. */
	public File getImagePath() {
		return LocalChatService.folderOf(EMChatManager.getInstance().getCurrentUser(), "image");
	}

	/** Where the voice recorder writes. */
	public File getVoicePath() {
		return LocalChatService.folderOf(EMChatManager.getInstance().getCurrentUser(), "voice");
	}
}
