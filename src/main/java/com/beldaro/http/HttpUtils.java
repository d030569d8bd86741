/*
 * Sends a GET with no params and the given Authorization header through the IHttpRequest from
 * HttpRequestFactory. It reports code 0 with the JSON to callback on success, and code -3 with a
 * fixed message on any error, discarding the error text.
 */
package com.beldaro.http;

import org.json.JSONObject;

public class HttpUtils {

	public static void getResult(String header, String urlAddress,
			final JsonCallBack callback) {
		IHttpRequest request = HttpRequestFactory.Create();
		try {
			request.request(header, 0, urlAddress, null,
					new IHttpRequest.Response() {
						@Override
						public void OnListener(JSONObject response) {
							callback.onFinish(0, null, response);
						}
					}, new IHttpRequest.ErrorResponse() {

						@Override
						public void OnListener(String error) {
							callback.onFinish(-3, "网络请求出错", null);
						}

					});
		} catch (Exception e) {
			// An exception thrown while starting the request is reported the same way as an
			// asynchronous error.
			callback.onFinish(-3, "网络请求出错", null);
		}
	}

}
