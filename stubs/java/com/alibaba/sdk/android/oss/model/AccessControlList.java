// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): the access of a new object,
// sent as the x-oss-object-acl header.
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
	PRIVATE("private");

	private final String header;

	AccessControlList(String header) {
		this.header = header;
	}

	@Override
	public String toString() {
		return header;
	}
}
