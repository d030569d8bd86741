package com.uc108.ctimageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Told how the loading of an image goes; the image uri carries the "@!type" suffix.
 */
public interface CtImageLoadingListener {
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * Called in place of onLoadingComplete or onLoadingFailed when the load is given up.
	 */
	void onLoadingCancelled(String imageUri, View view);
}
