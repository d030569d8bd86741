// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): the callback of an upload.
// Exactly one of onSuccess and onFailure is called, on the uploading thread.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {
	void onSuccess(String objectKey);

	void onProgress(String objectKey, int current, int total);

	void onFailure(String objectKey, OSSException exception);
}
