// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): a failed OSS request.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
	public OSSException(String message) {
		super(message);
	}

	public OSSException(String message, Throwable cause) {
		super(message, cause);
	}
}
