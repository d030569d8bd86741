package com.beldaro.http;

import org.json.JSONObject;

/**
 * An HTTP request with an Authorization header; method 0 is GET, any other value POST.
 */
public abstract class IHttpRequest {

	public interface Response {
		void OnListener(JSONObject response);
	}

	public interface ErrorResponse {
		void OnListener(String error);
	}

	/**
	 * params is null for the GETs HttpUtils sends.
	 */
	public abstract <T> void request(String header, int method, String url, T params,
			Response onResponse, ErrorResponse onErrorResponse) throws Exception;
}
