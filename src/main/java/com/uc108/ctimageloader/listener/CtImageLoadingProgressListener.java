package com.uc108.ctimageloader.listener;

import android.view.View;

/**
 * Told how many bytes of an image have arrived.
 */
public interface CtImageLoadingProgressListener {
	/**
	 * current and total count bytes of the image so far.
	 */
	void onProgressUpdate(String imageUri, View view, int current, int total);
}
