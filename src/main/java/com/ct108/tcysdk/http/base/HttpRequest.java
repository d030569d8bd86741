/*
 * Sends one HTTP request per call on an AsyncTask and reports either a parsed JSON object or an
 * error message through a callback. CustomHttpRequest packs the method, URL, parameters and
 * headers into HttpArgs, which builds a GET or a POST. AsyncHttpRequest adds the Authorization
 * header, runs the request on a new DefaultHttpClient and parses the whole body as JSON;
 * onPostExecute then maps the HttpResult to the HttpRequestCompleted callback. CookieHelper keeps
 * one static cookie store shared by all requests. That store is attached to each client while it
 * holds cookies and is replaced by the client's store after each response, so cookies from the
 * server or from setCookie carry over.
 */
package com.ct108.tcysdk.http.base;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

    public HttpRequest() {

    }

    /**
     * Builds the value "CtUserAuth UserID=…&AppID=…&AccessToken=…" from the global user data. It
     * is set before the caller's headers, so a caller header named Authorization replaces it.
     */
    @SuppressLint("NewApi")
    private static void setHeader(HttpRequestBase httpRequest) {
        String authorization = "CtUserAuth UserID=" + GlobalData.getInstance().userid + "&AppID=" + GlobalData.getInstance().getAppID(Tcysdk.getInstance().getTopContext()) + "&AccessToken=" + GlobalData.getInstance().getAccesstoken(Tcysdk.getInstance().getTopContext());
        httpRequest.setHeader("Authorization", authorization);
    }

    /**
     * Describes one request; setters fill it and getHttpClient reads it. Method 0 means GET and
     * any other value means POST.
     */
    public static class HttpArgs {

        private String url;
        private int method;
        /**
         * May be a String, a JSONObject or a Map of strings; any other type yields no parameter
         * text.
         */
        private Object param;
        /**
         * Extra headers that doInBackground applies after the Authorization header; null means
         * none.
         */
        private Map<String, String> header;

        public int getMethod() {
            return method;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A String comes back as is and a JSONObject as its JSON text. A Map becomes key=value
         * pairs with url-encoded values, each followed by '&', e.g. {q: "a b"} gives "q=a+b&".
         * Keys are not encoded, and a pair whose value fails to encode is left out. Anything else
         * gives null.
         */
        public String getParam() {

            if (param instanceof String)
                return (String) param;

            if (param instanceof JSONObject)
                return param.toString();


            if (param instanceof Map<?, ?>) {

                Map<String, String> map = (Map<String, String>) param;
                String newParam = "";
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    try {
                        newParam += entry.getKey()
                                + "="
                                + URLEncoder
                                .encode(entry.getValue(),
                                        "utf-8") + "&";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                return newParam;
            }
            return null;
        }

        /**
         * Appends the query with '?', or with '&' when the URL already has one, e.g. "h/p?x=1"
         * with "y=2&" gives "h/p?x=1&y=2&". A null or empty query returns the URL unchanged, which
         * is how a GET without parameters is built.
         */
        @SuppressLint("NewApi")
        private String parseQueryString(String queryString) {


            if (queryString == null || queryString.isEmpty())
                return url;

            if (this.url.contains("?"))
                return this.url + "&" + queryString;

            return this.url + "?" + queryString;
        }

        public void setHeader(Map<String, String> header) {
            this.header = header;
        }

        public void setParam(Object param) {
            this.param = param;
        }

        /**
         * Method 0 builds a GET with the parameters in the query string. Any other value builds a
         * POST with the parameters in the body.
         */
        public HttpRequestBase getHttpClient() {

            HttpRequestBase httpRequest;
            if (this.method == 0) {

                httpRequest = new HttpGet(parseQueryString(getParam()));

            } else {
                httpRequest = new HttpPost(url);
                if (param != null) {
                    StringEntity strentity;
                    // For a POST, a Map becomes a url-encoded form body (the pairs of getParam);
                    // a String or JSONObject becomes a JSON body.
                    if (param instanceof Map<?, ?>) {

                        strentity = new StringEntity(getParam(), "utf-8");
                        strentity.setContentType("application/x-www-form-urlencoded");
                        ((HttpPost) httpRequest).setEntity(strentity);
                    } else if ((strentity = parseParams()) != null) {
                        ((HttpPost) httpRequest).setEntity(strentity);
                    }
                }

            }

            return httpRequest;
        }

        /**
         * Wraps getParam's text as a UTF-8 JSON entity. A null text makes the StringEntity
         * constructor throw IllegalArgumentException; this is caught and null is returned, so the
         * POST goes out without a body.
         */
        private StringEntity parseParams() {

            StringEntity result = null;
            try {
                result = new StringEntity(getParam(), "utf-8");
                result.setContentEncoding("UTF-8");
                result.setContentType("application/json");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Result of doInBackground. On success, result holds the parsed JSONObject; otherwise msg
     * holds the failure text and succeed stays false.
     */
    public static class HttpResult {

        private String msg;
        private Object result;
        private boolean succeed;

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public Object getResult() {
            return result;
        }

        public void setResult(Object result) {
            this.result = result;
        }

        public boolean isSucceed() {
            return succeed;
        }

        public void setSucceed(boolean success) {
            this.succeed = success;
        }
    }

    public interface HttpRequestCompleted {

        public void OnCompleted(boolean success, String msg, JSONObject data);
    }


    /**
     * doInBackground runs the request and onPostExecute calls the completion callback with its
     * outcome. A cancelled task reports through onCancelled instead, because AsyncTask skips
     * onPostExecute after cancellation.
     */
    public static class AsyncHttpRequest extends
            AsyncTask<HttpArgs, Void, HttpResult> {

        /**
         * May be null, in which case outcomes are dropped.
         */
        private HttpRequestCompleted completed;

        public AsyncHttpRequest(HttpRequestCompleted completed) {

            this.completed = completed;
        }

        private void onCompleted(boolean success, String msg, JSONObject data) {
            if (completed != null)
                completed.OnCompleted(success, msg, data);
        }

        @Override
        protected void onCancelled() {
            onCompleted(false, "请求被取消", null);
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(HttpResult data) {
            if (data == null) {
                onCompleted(false, "操作失败", null);
            } else {

                // The catch covers a result that is not a JSONObject and also an exception thrown
                // by the callback itself. Either way the same callback is then called as a
                // failure, with the exception's message or a default text.
                try {
                    if (data.isSucceed()) {
                        onCompleted(true, "", (JSONObject) data.getResult());
                    } else {
                        onCompleted(false, data.getMsg(), null);
                    }
                } catch (Exception ex) {

                    String msg = ex.getMessage();
                    if (msg == null || TextUtils.isEmpty(msg)) {
                        msg = "请求发送异常，请重试";
                    }
                    onCompleted(false, msg, null);
                }

            }
        }

        /**
         * Only params[0] is used; a call with no arguments returns a failed result with a message
         * instead of throwing.
         */
        @Override
        protected HttpResult doInBackground(HttpArgs... params) {

            HttpResult result = new HttpResult();

            if (params == null || params.length == 0) {
                result.setMsg("请求参数无效");
                return result;
            }

            // A new client serves each request, so cookies pass between requests only through
            // CookieHelper's static store.
            DefaultHttpClient httpclient = new DefaultHttpClient();

            // With no stored cookies the client keeps its own new store; that store is still saved
            // back after the response.
            if (!CookieHelper.isEmptyCookie())
                httpclient.setCookieStore(CookieHelper.GetCookieStore());

            HttpArgs args = params[0];
            HttpRequestBase httpRequest = args.getHttpClient();
            // Authorization is set first so that an entry in args.header with the same name
            // overwrites it.
            setHeader(httpRequest);
            if (args.header != null) {
                for (Map.Entry<String, String> entry : args.header.entrySet()) {
                    httpRequest.setHeader(entry.getKey(), entry.getValue());
                }
            }
            try {
                HttpParams httpParams = httpclient.getParams();
                // The value is in milliseconds and is applied only to CONNECTION_TIMEOUT, the time
                // allowed to establish the connection.
                int REQUEST_TIMEOUT = 10 * 1000;//设置请求超时10秒钟
                httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
                HttpResponse httpResponse = httpclient.execute(httpRequest);
                InputStream inStream = (httpResponse.getEntity()).getContent();

                // Saved before the body is read, so cookies from this response reach later
                // requests even if the body then fails to parse.
                CookieHelper.SetCookieStore(httpclient.getCookieStore());

                String fullbody = streamToString(inStream);

                // The status code is not checked; any response whose body is one JSON object
                // counts as success. An array or non-JSON text ends in JSONException and the
                // parse-failure message.
                JSONObject jsonOj = new JSONObject(fullbody);
                result.setResult(jsonOj);
                result.setSucceed(true);

            } catch (ClientProtocolException e) {
                result.setMsg("网络请求异常");
                e.printStackTrace();
            } catch (IOException e) {
                result.setMsg("网络请求异常");
                e.printStackTrace();
            } catch (JSONException e) {
                result.setMsg("请求结果解析异常");
                e.printStackTrace();
            } finally {
                // The client serves this request only; shutting it down closes its connection.
                httpclient.getConnectionManager().shutdown();
            }

            return result;

        }

        /**
         * Reads with the platform default charset and joins lines without separators, so line
         * breaks between JSON tokens disappear without changing the parse.
         */
        private String streamToString(InputStream is) throws IOException {
            String line;
            StringBuilder total = new StringBuilder();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));

            try {
                line = rd.readLine();

                while (line != null) {
                    total.append(line);
                    line = rd.readLine();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                // A body cut off while reading is a network failure, not a shorter body.
                throw e1;
            }

            return total.toString();
        }
    }

    /**
     * Gives static, synchronized access to one cookie store shared by all requests. The store is
     * null until setCookie or a completed request supplies one.
     */
    public static class CookieHelper {

        static CookieManager localCm = null;
        private static CookieStore cookieStore;

        /**
         * Chosen once, from the debug flag, when the class loads. Every cookie made by setCookie
         * gets this domain and path "/".
         */
        private static final String cookieDomain = Tcysdk.getInstance().getDebug()?".sdk-test.example":".sdk-live.example";

        /**
         * 获得单例的CookieStore对象
         *
         * @return
         */
        public synchronized static CookieStore GetCookieStore() {
            return cookieStore;
        }

        /**
         * 设置CookieStore对象
         *
         * @param _cookieStore
         */
        public static synchronized void SetCookieStore(CookieStore _cookieStore) {

            // A null store is ignored and the current one is kept.
            if (_cookieStore != null) {
                cookieStore = _cookieStore;
            }
        }

        /**
         * 设置Cookie值
         *
         * @param key
         * @param value
         */
        @SuppressLint("NewApi")
        public static synchronized void setCookie(String key, String value) {

            // A missing store, or one holding no cookies, is replaced by a new BasicCookieStore.
            if (isEmptyCookie()) {
                cookieStore = new BasicCookieStore();

                localCm = new CookieManager();
                localCm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            }


            BasicClientCookie cookie = new BasicClientCookie(key, value);

            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // The expiry is one day ahead. Calendar is lenient by default, so day 31 plus one
            // rolls over to the 1st of the next month.
            cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);
            cookie.setExpiryDate(cal.getTime());
            cookie.setDomain(cookieDomain);
            cookie.setPath("/");
            cookieStore.addCookie(cookie);
        }

        /**
         * 获取Cookie值
         *
         * @param key
         * @return
         */
        public synchronized static String getCookie(String key) {

            // Returns the value of the first cookie whose name matches key, ignoring case. Returns
            // null when there is no store or no cookie matches.
            String result = null;

            if (cookieStore == null) {
                return result;
            }

            List<Cookie> cookies = cookieStore.getCookies();
            if (cookies != null && !cookies.isEmpty()) {
                Iterator<Cookie> iterator = cookies.iterator();
                Cookie cookie;
                while (iterator.hasNext()) {

                    cookie = iterator.next();
                    if (cookie.getName().equalsIgnoreCase(key)) {
                        result = cookie.getValue();
                        break;
                    }

                }
            }

            return result;
        }

        /**
         * 是否为空Cookie
         *
         * @return
         */
        public synchronized static boolean isEmptyCookie() {

            // True both when there is no store and when the store holds zero cookies.
            if (cookieStore == null)
                return true;
            return cookieStore.getCookies().size() == 0;
        }

        /**
         * 清空Cookie值
         */
        public synchronized static void clearCookie() {

            // Empties the store but keeps the object, so isEmptyCookie turns true and the next
            // setCookie replaces it.
            if (cookieStore != null)
                cookieStore.clear();
        }
    }


    /**
     * Adapts IHttpRequest to AsyncHttpRequest. Success goes to onResponse with the JSON object and
     * failure to onErrorResponse with the message; either listener may be null.
     */
    public static class CustomHttpRequest extends IHttpRequest {

        @Override
        public <T> void request(int method, String url, T params, final Response onResponse,
                                final ErrorResponse onErrorResponse) throws Exception{


            HttpArgs arg = new HttpArgs();
            arg.setMethod(method);
            arg.setUrl(url);
            arg.setParam(params);
            // Passes on the headers held by this request object.
            arg.setHeader(header);
            HttpRequest.AsyncHttpRequest req = new HttpRequest.AsyncHttpRequest(new HttpRequestCompleted() {
                @Override
                public void OnCompleted(boolean success, String msg, JSONObject data) {


                    if (success) {
                        if (onResponse != null)
                            onResponse.OnListener(data);
                    } else {
                        if (onErrorResponse != null)
                            onErrorResponse.OnListener(msg);
                    }
                }
            });
            // Returns at once; the listeners are called when the task finishes. Each call creates
            // its own task, so no task is executed twice.
            req.execute(arg);
        }
    }
}
