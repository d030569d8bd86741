/*
 * Hands out the SDK's HTTP request implementation, a new instance on each call.
 */
package com.ct108.tcysdk.http.base;

public class HttpRequestFactory {

    public static IHttpRequest Create() {
        return new HttpRequest.CustomHttpRequest();
    }
}
