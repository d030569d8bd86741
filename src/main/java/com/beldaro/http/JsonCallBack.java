package com.beldaro.http;

import org.json.JSONObject;

/**
 * Result of an HTTP request: result 0 with the reply's JSON, or an error code and message.
 */
public interface JsonCallBack {
	/**
	 * HttpUtils passes -3 for every failure, with data null.
	 */
	void onFinish(int result, String msg, JSONObject data);
}
