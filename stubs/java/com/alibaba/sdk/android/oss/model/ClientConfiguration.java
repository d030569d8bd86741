// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): connection settings.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
	int connectTimeout = 15 * 1000;
	int socketTimeout = 15 * 1000;
	int maxConnections = 5;

	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public void setSocketTimeout(int socketTimeout) {
		this.socketTimeout = socketTimeout;
	}

	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	/** Used by the stand-in's uploads. */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}

	public int getMaxConnections() {
		return maxConnections;
	}
}
