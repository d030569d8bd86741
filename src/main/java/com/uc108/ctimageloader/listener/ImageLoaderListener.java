/*
 * Bridges the image loader's ImageLoadingListener callbacks to an optional CtImageLoadingListener.
 * It holds the identity of one load from construction until that load completes.
 */
package com.uc108.ctimageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc108.ctimageloader.CtImageLoader;
import com.uc108.ctimageloader.data.ImageData;

/**
 * Records a loaded image (user, address, type) with CtImageLoader, and passes every step on to the
 * caller's listener when there is one.
 */
public class ImageLoaderListener implements ImageLoadingListener {
	/**
	 * These three values are read only when the load completes, where they are copied into a new
	 * ImageData.
	 */
	private String userid;
	private String url;
	private String type;
	/**
	 * May be null. Each callback checks it before forwarding.
	 */
	private CtImageLoadingListener listener;

	public ImageLoaderListener(String userid, String url, String type, CtImageLoadingListener listener) {
		this.userid = userid;
		this.url = url;
		this.type = type;
		this.listener = listener;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (listener != null) {
			listener.onLoadingStarted(imageUri, view);
		}
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (listener != null) {
			listener.onLoadingFailed(imageUri, view, failReason);
		}
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Runs before the forward and whether or not a listener is set, so a null listener still
		// gets the image recorded. Failed or cancelled loads record nothing.
		CtImageLoader.getInstance().setImageData(new ImageData(userid, url, type));
		if (listener != null) {
			listener.onLoadingComplete(imageUri, view, loadedImage);
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (listener != null) {
			listener.onLoadingCancelled(imageUri, view);
		}
	}
}
