// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): hands out the one OSSService
// of the process.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
	private static OSSService service;

	public static synchronized OSSService getService() {
		if (service == null) {
			service = new OSSService();
		}
		return service;
	}
}
