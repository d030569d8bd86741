// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): how requests are signed.
// ORIGIN_AKSK: each request carries the signature that the token generator returns.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
	ORIGIN_AKSK
}
