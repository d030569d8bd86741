/*
 * Runs HTTP GET or POST requests on a background AsyncTask using Apache HttpClient, and hands back
 * either the parsed JSON object or an error message through callbacks. CustomHttpRequest.request
 * packs the method, url, params and header into HttpArgs and starts an AsyncHttpRequest.
 * doInBackground builds the request from HttpArgs, adds the Authorization header and reads the
 * response body into an HttpResult. onPostExecute turns that result into an HttpRequestCompleted
 * call, which CustomHttpRequest routes to Response or ErrorResponse. Method 0 means GET and any
 * other value means POST.
 */
package com.beldaro.http;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {
	
	public interface HttpRequestCompleted {
		public void OnCompleted(boolean bIsSuccess, String strErrMsg, JSONObject data);
	}
	
	/**
	 * Only the first HttpArgs passed to execute is used; any further ones are ignored.
	 */
	public static class AsyncHttpRequest extends AsyncTask<HttpArgs, Void, HttpResult> {

		private HttpRequestCompleted completed;
		

		public AsyncHttpRequest(HttpRequestCompleted completed) {
			super();
			this.completed = completed;
		}

		private void onCompleted(boolean bIsSuccess, String strErrMsg, JSONObject data)
		{
			if(this.completed!=null)
				this.completed.OnCompleted(bIsSuccess, strErrMsg, data);
		}
		
		@Override
		protected void onCancelled() {
			// Cancellation is reported to the callback as a failure with a fixed message and no
			// data.
			onCompleted(false, "请求被取消", null);
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(HttpResult data) {
			
			if(data==null)
				onCompleted(false, "操作失败", null);
			else{

				try{
					// The result is cast to JSONObject; if the cast throws, the catch below
					// reports the exception message as the failure.
					if(data.isSucceed())
						onCompleted(true, "", (JSONObject)(data.getResult()));
					else
						onCompleted(false, data.getMsg(), null);
				}catch(Exception ex){
					String sMsg = ex.getMessage();
					// An exception with no message falls back to a fixed retry prompt, so the
					// callback never gets an empty error.
					if(sMsg==null || TextUtils.isEmpty(sMsg))
						sMsg = "请求发送异常，请重试";
					onCompleted(false, sMsg, null);
				}
			}
		}
		
		/**
		 * Lines are joined without separators, so a multi-line body becomes one line. If an
		 * IOException happens partway, the text read so far is returned.
		 */
		private String streamToString(InputStream is) {
			String line = "";
			StringBuilder total = new StringBuilder();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));

			try {
				line = rd.readLine();

				while (line != null) {
					total.append(line);
					line = rd.readLine();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			return total.toString();
		}
		
		
		@Override
		protected HttpResult doInBackground(HttpArgs... args) {
			HttpResult result = new HttpResult();
			
			// With no arguments, succeed stays false and only the message is set, so onPostExecute
			// reports it as a failure.
			if(args == null || args.length==0)
				result.setMsg("请求参数无效");
			else{
				DefaultHttpClient client = new DefaultHttpClient();
				HttpArgs arg = args[0];
				HttpRequestBase http = arg.getHttpClient();
				// The Authorization header is the one given to this request's CustomHttpRequest.request call.
				HttpRequest.setHeader(http, arg.header);
				try {
					// Only the connection timeout is set, to 10*1000 = 10,000 ms; no read timeout
					// is configured here.
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10*1000);
					HttpResponse response = client.execute(http);
					InputStream is = response.getEntity().getContent();
					String str = streamToString(is);
					// The HTTP status code is not checked, so any body that parses as a JSON
					// object counts as success. A non-JSON body or a top-level array throws
					// JSONException, which is reported as a parse error.
					result.setResult(new JSONObject(str));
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
					client.getConnectionManager().shutdown();
				}
			}
			return result;
		}
		
		

	}
	
	public static class CustomHttpRequest extends IHttpRequest{
		
		public static String getHeader()
		{
			return headerString;
		}
		/**
		 * The header of the most recent request call; each request sends the header it was given.
		 */
		private static String headerString;
		@Override
		public <T> void request(String header,int method, String url, T params,
				final Response onResponse,final ErrorResponse onErrorResponse)  throws Exception {
			headerString = header;
			HttpArgs arg = new HttpArgs();
			arg.setMethod(method);
			arg.setUrl(url);
			arg.setParam(params);
			arg.setHeader(header);
			// The callback runs from onPostExecute, so Response or ErrorResponse is called on the
			// main thread; either listener may be null.
			AsyncHttpRequest req  = new AsyncHttpRequest(new HttpRequestCompleted() {
				
				@Override
				public void OnCompleted(boolean bIsSuccess, String strErrMsg, JSONObject data) {
					if(bIsSuccess)
					{
						if(onResponse!=null)
							onResponse.OnListener(data);
					}
					else{
						if(onErrorResponse!=null)
							onErrorResponse.OnListener(strErrMsg);
					}	
				}
			});
			// request returns once the task is queued, and results arrive later through the
			// callbacks.
			req.execute(arg);
		}
		
	}
	/**
	 * succeed defaults to false, so any path that never sets it is treated as a failure.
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
		public void setSucceed(boolean succeed) {
			this.succeed = succeed;
		}
	}
	

	
	public static class HttpArgs
	{
		
		private int method;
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
		
		
		private Object param;
		private String url;
		private String header;
		
		/**
		 * String params are returned as they are and JSONObject params as their JSON text. Map
		 * params become key=value& pairs, with UTF-8 URL-encoded values, unencoded keys and a
		 * trailing &; for example {a="x y"} gives "a=x+y&". null or any other type gives null.
		 */
		public String getParam()
		{
			if(param instanceof String)
				return (String)param;
			else if(param instanceof JSONObject){
				return param.toString();
			}
			else if(param instanceof Map<?,?>){
				@SuppressWarnings("unchecked")
				Map<String, String> ps = (Map<String, String>)param;
	    		String paramsString = "";

	    		for(Map.Entry<String, String> map : ps.entrySet())
	    		{
	    			try {
						paramsString = paramsString + map.getKey() + "=" + URLEncoder.encode(map.getValue(),"utf-8") + "&";
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
	    		}
	    		return paramsString;
			}
			return null;
		}
		
		@SuppressLint("NewApi")
		private String parseQueryString(String queryString)
		{
			// The query is appended after "?" or, if the url already has one, after "&". For
			// example, url "h/p?x=1" with "a=2&" gives "h/p?x=1&a=2&". A null or empty query
			// leaves the url unchanged.
			String result = url;
			// if has params
			if (queryString != null && !queryString.isEmpty()) {
				result += url.contains("?") ? "&" + queryString
						: "?" + queryString;
			}
			return result;
		}
		
	
		
		public void setParam(Object param) {
			this.param = param;
		}
		
		public void setHeader(String header) {
			this.header = header;
		}
		
		public HttpRequestBase getHttpClient()
		{
			// For GET, the params travel only in the url. A POST with null params is sent with no
			// body.
			if(method==0){
				return new HttpGet(parseQueryString(getParam()));
			}else{
				HttpPost request = new HttpPost(url);
				if(param!=null)
				{
					if(param instanceof Map<?,?>)
					{
						// Map params are sent as an url-encoded form body.
						StringEntity entity = new StringEntity(getParam(), "utf-8");
						entity.setContentType("application/x-www-form-urlencoded");
						request.setEntity(entity);
					}else{
						// String and JSONObject params are sent as a UTF-8 body labelled
						// application/json. If building the entity throws
						// IllegalArgumentException, parseParams returns null and no body is set.
						StringEntity entity = parseParams();
						if(entity!=null)
							request.setEntity(entity);
					}
				}
				return request;
			}
		}
		
		private StringEntity parseParams(){
			
			StringEntity entity = null;
			try {
				entity = new StringEntity(getParam(), "utf-8");
				entity.setContentEncoding("UTF-8");
				entity.setContentType("application/json");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		
			return entity;
		}
		
	}
	
	
	@SuppressLint("NewApi")
	private static void setHeader(HttpRequestBase httpRequest, String header)
	{
		// The header value is prefixed with the scheme "CtUserAuth "; through string
		// concatenation, a null header becomes "CtUserAuth null".
		httpRequest.setHeader("Authorization","CtUserAuth "+header);
	}
	
	

}
