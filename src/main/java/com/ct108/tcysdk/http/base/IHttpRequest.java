package com.ct108.tcysdk.http.base;

import org.json.JSONObject;

import java.util.Map;

/**
 * method为0时GET，其它为POST
 */
public abstract class IHttpRequest {

    public interface Response {
        void OnListener(JSONObject response);
    }

    public interface ErrorResponse {
        void OnListener(String error);
    }

    /** Request headers of the caller, sent as they are (they replace the SDK's own of the same name). */
    protected Map<String, String> header;

    /**
     * Returns this so calls can be chained. The map is kept by reference, and null means no caller
     * headers.
     */
    public IHttpRequest setHeader(Map<String, String> header) {
        this.header = header;
        return this;
    }

    /**
     * HttpUtils reports an exception thrown here as code -3, the same as a call to
     * onErrorResponse.
     */
    public abstract <T> void request(int method, String url, T params, Response onResponse,
                                     ErrorResponse onErrorResponse) throws Exception;
}
