/*
 * Receives the outcome and progress of one upload, with each call keyed by the object key.
 */
package com.ct108.cloudfds.callback;

public abstract class UploadCallback {
	public abstract void onSuccess(String fileKey);
	public abstract void onProgress(String fileKey, int current, int total);
	public abstract void onFailure(String fileKey, Exception fileException);
}
