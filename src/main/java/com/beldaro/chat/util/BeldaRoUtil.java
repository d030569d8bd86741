/*
 * Converts between the app's ids and chat accounts by adding or stripping the "ct" user prefix.
 */
package com.beldaro.chat.util;

import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.Constant;

public class BeldaRoUtil {
	public static String getTargetId(String toTargetId, ChatMessage.ChatType chatType) {
		if (chatType == ChatMessage.ChatType.Chat) {
			return Constant.USER_PREFIX + toTargetId;
		}
		return toTargetId;
	}

	public static String getUserIdFromChatAccount (String account) {
		// String.replace removes every occurrence of the prefix, not only a leading one; for
		// example, "ct42" gives "42".
		return account.replace(Constant.USER_PREFIX, "");
	}
}
