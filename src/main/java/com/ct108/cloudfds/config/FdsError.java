/*
 * Message text handed to upload failure callbacks.
 */
package com.ct108.cloudfds.config;

public class FdsError {
	public static final String GET_EXTENSION_ERROR = "无法获取文件扩展名";
}
