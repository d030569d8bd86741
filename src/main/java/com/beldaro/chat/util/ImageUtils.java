/*
 * Static helpers for images: decoding an image file at reduced size, and finding where the chat
 * SDK stores a received image's thumbnail.
 */
package com.beldaro.chat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.easemob.util.PathUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * 按所需宽高缩小解码图片（按2的幂采样，不小于所需大小）
	 */
	public static Bitmap decodeScaleImage(String path, int reqWidth, int reqHeight) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image's dimensions into outWidth and outHeight, so no
		// pixels are allocated.
		options.inJustDecodeBounds = true;
		decode(path, options);
		int sampleSize = 1;
		// The sample size doubles while a further halving still meets both required sizes. For
		// example, a 1000x800 image with a required 200x200 goes to 2 (500x400), then to 4
		// (250x200), and stops because 125 is under 200. The image is decoded at 250x200.
		while (options.outWidth / (sampleSize * 2) >= reqWidth
				&& options.outHeight / (sampleSize * 2) >= reqHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return decode(path, options);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * 聊天SDK把收到图片的缩略图存在图片目录下，文件名为"th"加远程地址的最后一段
	 */
	public static String getThumbnailImagePath(String remoteUrl) {
		// If the URL has no '/', lastIndexOf returns -1, so the whole string follows "th".
		String name = "th" + remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1);
		return new File(PathUtil.getInstance().getImagePath(), name).getAbsolutePath();
	}
}
