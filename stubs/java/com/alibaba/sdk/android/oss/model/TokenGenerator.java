// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): the app's signer. For each
// request the client calls generateToken with the parts of the request that are signed and sends the
// answer as the request's Authorization header.
package com.alibaba.sdk.android.oss.model;

public abstract class TokenGenerator {
	public abstract String generateToken(String httpMethod, String md5, String type, String date,
			String ossHeader, String resource);
}
