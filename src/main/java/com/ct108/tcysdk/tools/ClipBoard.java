/*
 * Clipboard helpers that write plain text with a fixed label and read back the text of the first
 * item, but only when the primary clip is described as plain text.
 */
package com.ct108.tcysdk.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

@TargetApi(11)
@SuppressLint("NewApi")
public class ClipBoard {

	private static final int FIRST = 0;

	public ClipBoard() {
		super();
	}

	@TargetApi(11)
	@SuppressLint("NewApi")
	public static void CopyMessagetoClipboard(final Context context,
			final String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		// Only the text is meant for readers; ReadClipBoard ignores the fixed label.
		ClipData clip = ClipData.newPlainText("label", text);
		clipboard.setPrimaryClip(clip);
	}

	@TargetApi(11)
	@SuppressLint("NewApi")
	public static String ReadClipBoard(final Context context) {
		String content = null;
		ClipboardManager cb = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The result stays null when there is no clipboard service, no primary clip, a clip that
		// is not plain text, or a clip with zero items.
		boolean getClipboardContent = (cb != null && cb.hasPrimaryClip());
		if (getClipboardContent) {
			android.content.ClipDescription description = cb
					.getPrimaryClipDescription();
			if (description.hasMimeType(android.content.ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				ClipData clip = cb.getPrimaryClip();
				if (clip.getItemCount() == 0) {
					return content;
				}
				ClipData.Item item = clip.getItemAt(FIRST);
				content = item.getText().toString();
			}
		}
		return content;
	}
}
