/*
 * Maps a file extension to the Content-Type used for the object. A fixed table, filled once when
 * the class loads, covers common image, audio, video, text and archive types. Any extension not in
 * the table, and a null extension, get the binary-stream type.
 */
package com.ct108.cloudfds.util;

import java.util.HashMap;
import java.util.Locale;

public class ExtensionWithContentType {
	private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
	/**
	 * The keys are lower case and include the leading dot. getContentType normalizes its input to
	 * match.
	 */
	private static final HashMap<String, String> contentTypes = new HashMap<String, String>();

	static {
		contentTypes.put(".jpg", "image/jpeg");
		contentTypes.put(".jpeg", "image/jpeg");
		contentTypes.put(".png", "image/png");
		contentTypes.put(".gif", "image/gif");
		contentTypes.put(".bmp", "image/bmp");
		contentTypes.put(".webp", "image/webp");
		contentTypes.put(".amr", "audio/amr");
		contentTypes.put(".mp3", "audio/mpeg");
		contentTypes.put(".wav", "audio/x-wav");
		contentTypes.put(".mp4", "video/mp4");
		contentTypes.put(".3gp", "video/3gpp");
		contentTypes.put(".txt", "text/plain");
		contentTypes.put(".json", "application/json");
		contentTypes.put(".xml", "text/xml");
		contentTypes.put(".html", "text/html");
		contentTypes.put(".zip", "application/zip");
		contentTypes.put(".apk", "application/vnd.android.package-archive");
	}

	//根据带点的扩展名（如".jpg"）取对象的Content-Type，未知的扩展名按二进制流
	public static String getContentType(String extension) {
		// Locale.US keeps the lower-casing independent of the device's language. For example,
		// ".JPG" becomes ".jpg", which gives image/jpeg. An extension without a dot, such as
		// "jpg", is not found.
		String contentType = extension == null ? null : contentTypes.get(extension.toLowerCase(Locale.US));
		return contentType == null ? DEFAULT_CONTENT_TYPE : contentType;
	}
}
