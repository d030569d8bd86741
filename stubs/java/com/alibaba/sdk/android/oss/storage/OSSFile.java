// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): an object uploaded from a
// local file.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;

import java.io.File;
import java.io.FileNotFoundException;

public class OSSFile {
	private final OSSBucket bucket;
	private final String key;
	private File file;
	private String contentType;

	public OSSFile(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		this.file = file;
		this.contentType = contentType;
	}

	public void uploadInBackground(SaveCallback callback) {
		bucket.getService().upload(bucket, key, file, null, contentType, callback);
	}
}
