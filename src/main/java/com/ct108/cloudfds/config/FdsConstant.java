/*
 * Server endpoints, object-key prefix, and storage host and bucket names, each paired with a debug
 * variant chosen by the debug flag.
 */
package com.ct108.cloudfds.config;

public class FdsConstant {
	public static final String CTCLOUD_FDS_APISERVER = "https://fdsapi.example/";
	public static final String CTCLOUD_FDS_APISERVER_DEBUG = "https://fdsapi-test.example:1505/";
	/**
	 * Appended to either signing server base, which already ends in a slash.
	 */
	public static final String SIGN_URL = "api/Authentication/GenerateToken";
	public static final String FILE_PREFIX = "ct";
	public static final String CTCLOUD_FDS_HOST = "fds.example";
	public static final String BUCKET_NAME = "ctcloudfds";
	public static final String CTCLOUD_FDS_HOST_DEBUG = "fdstest.example";
	public static final String BUCKET_NAME_DEBUG = "fdstest";
}
