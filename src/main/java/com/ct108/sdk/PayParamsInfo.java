/*
 * One key/value pair of a pay request. The value must already be URL-encoded, for example with
 * Utils.UrlEncode.
 */
package com.ct108.sdk;

/**
 * 支付请求的一个参数（值已经过URL编码）
 */
public class PayParamsInfo {
	public String key;
	public String value;
}
