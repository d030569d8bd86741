/*
 * Offers two fire-and-forget calls, a JSON POST and a GET, that queue their work on a shared
 * single-thread executor. Each reports through JsonCallBack.onFinish, with code 0 and the response
 * object on success, or with -3, a fixed message and no data on any failure. Each call takes a
 * request object from HttpRequestFactory, applies the caller's headers and passes method 1 (POST)
 * or 0 (GET) to its request method. The error text from the request itself is never passed to the
 * callback.
 */
package com.ct108.tcysdk.http.base;

import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.SingleThreadExecutor;

import org.json.JSONObject;

import java.util.HashMap;

public class HttpUtils {

    public static void postJsonResult(final String urlAddress, final JSONObject data, final JsonCallBack callback) {
        postJsonResult(null, urlAddress, data, callback);
    }

    /**
     * The same, with the caller's own request headers (null for none).
     */
    public static void postJsonResult(final HashMap<String, String> header, final String urlAddress,
            final JSONObject data, final JsonCallBack callback) {
        // The executor thread only starts the request. onFinish arrives later when the request
        // completes, or at once from the catch if starting it throws.
        SingleThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Logs the URL and the full JSON payload before sending.
                LogTcy.LogD(urlAddress);
                if (data != null) {
                    LogTcy.LogD(data.toString());
                }

                IHttpRequest httpRequest = HttpRequestFactory.Create().setHeader(header);
                try {
                    httpRequest.request(
                            1,
                            urlAddress,
                            data,
                            new IHttpRequest.Response() {
                                @Override
                                public void OnListener(JSONObject response) {
                                    // callback is called without a null check, so callers must
                                    // supply one.
                                    callback.onFinish(0, null, response);
                                }
                            },
                            new IHttpRequest.ErrorResponse() {
                                @Override
                                public void OnListener(String error) {
                                    // The error string is dropped; callers see only -3 and this
                                    // fixed message.
                                    callback.onFinish(-3, "网络服务异常", null);
                                }
                            }
                    );
                } catch (Exception ex) {
                    callback.onFinish(-3, "网络服务异常", null);
                }

            }
        });
    }

    public static void getResult(final String urlAddress, final JsonCallBack callback) {
        getResult(null, urlAddress, callback);
    }

    /**
     * The same, with the caller's own request headers (null for none).
     */
    public static void getResult(final HashMap<String, String> header, final String urlAddress,
            final JsonCallBack callback) {
        SingleThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogTcy.LogD(urlAddress);

                IHttpRequest httpRequest = HttpRequestFactory.Create().setHeader(header);
                try {
                    // The (String) cast fixes the type parameter of the generic request method for
                    // a null argument, so no parameters are sent.
                    httpRequest.request(
                            0,
                            urlAddress,
                            (String) null,
                            new IHttpRequest.Response() {
                                @Override
                                public void OnListener(JSONObject response) {
                                    callback.onFinish(0, null, response);
                                }
                            },
                            new IHttpRequest.ErrorResponse() {
                                @Override
                                public void OnListener(String error) {
                                    // As in the POST, the request's own error text is replaced by
                                    // a fixed message.
                                    callback.onFinish(-3, "网络请求出错", null);
                                }
                            }
                    );
                } catch (Exception ex) {
                    callback.onFinish(-3, "网络请求出错", null);
                }

            }
        });
    }
}
