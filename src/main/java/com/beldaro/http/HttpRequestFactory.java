/*
 * Returns the IHttpRequest implementation that the rest of the code uses for HTTP calls.
 */
package com.beldaro.http;

public class HttpRequestFactory {

	public static IHttpRequest Create() {
		return new HttpRequest.CustomHttpRequest();
	}
}
