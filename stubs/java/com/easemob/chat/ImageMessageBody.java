// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** An image; the chat service keeps a small JPEG thumbnail of it beside it (thumbnail url and secret). */
public class ImageMessageBody extends FileMessageBody {

	String thumbnailUrl;
	String thumbnailSecret;
	private int width;
	private int height;

	public ImageMessageBody(File file) {
		super(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (FileInputStream in = new FileInputStream(file)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			// no such file: sending it fails
		}
		width = Math.max(options.outWidth, 0);
		height = Math.max(options.outHeight, 0);
	}

	private ImageMessageBody() {
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getThumbnailSecret() {
		return thumbnailSecret;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	MessageBody copy() {
		ImageMessageBody copy = new ImageMessageBody();
		copyInto(copy);
		copy.thumbnailUrl = thumbnailUrl;
		copy.thumbnailSecret = thumbnailSecret;
		copy.width = width;
		copy.height = height;
		return copy;
	}
}
