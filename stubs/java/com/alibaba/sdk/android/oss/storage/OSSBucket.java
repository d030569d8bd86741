// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): a bucket of the object store.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;

public class OSSBucket {
	private final OSSService service;
	private final String name;

	public OSSBucket(OSSService service, String name) {
		this.service = service;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	OSSService getService() {
		return service;
	}
}
