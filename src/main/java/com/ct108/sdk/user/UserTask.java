/*
 * Each public method maps to one endpoint path and funnels into post. post builds the JSON body on
 * the caller's thread, then runs request and convert on a shared cached thread pool. The base URL
 * is chosen on each call from the native debug-mode flag. All results go back through one
 * main-looper handler.
 */
package com.ct108.sdk.user;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.uc108.mobile.library.mcagent.BusinessUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP client of the user server. Each request posts its fields as a JSON object and answers
 * asynchronously on the UI thread through MCallBack: the reply {StatusCode, Message, Data} becomes
 * status (0, or the server's StatusCode; -1 when the server cannot be reached), desc (Message) and
 * data (Data's fields as Integer/Boolean/String, VerifyImage as a Bitmap, plus StatusCode).
 */
public class UserTask {
	private static final String TAG = "UserTask";
	private static final String DEBUG_URL = "http://userapi-test.example:1505/";
	private static final String RELEASE_URL = "http://userapi.example/";

	/**
	 * A cached pool runs requests in parallel and reuses idle threads, so results can arrive in
	 * any order.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The wrappers differ only in their path, and params become the body fields unchanged.
	 */
	public static void loginUserName(Map<String, Object> params, MCallBack cb) {
		post("api/login/loginbyusername", params, cb);
	}

	public static void LoginByQRCode(Map<String, Object> params, MCallBack cb) {
		post("api/login/loginbyqrcode", params, cb);
	}

	public static void getLoginVerifyImage(MCallBack cb) {
		// Sends an empty JSON object, "{}".
		post("api/login/getverifyimage", new HashMap<String, Object>(), cb);
	}

	public static void registerOneKey(Map<String, Object> params, MCallBack cb) {
		post("api/register/onekey", params, cb);
	}

	public static void registerByUserName(Map<String, Object> params, MCallBack cb) {
		post("api/register/byusername", params, cb);
	}

	public static void registerByMobile(Map<String, Object> params, MCallBack cb) {
		post("api/register/bymobile", params, cb);
	}

	public static void sendSmsCode(Map<String, Object> params, MCallBack cb) {
		post("api/sms/send", params, cb);
	}

	public static void getUserinfoByUsername(Map<String, Object> params, MCallBack cb) {
		post("api/user/getuserinfobyusername", params, cb);
	}

	public static void updatePasswordByMobile(Map<String, Object> params, MCallBack cb) {
		post("api/user/updatepasswordbymobile", params, cb);
	}

	public static void updatePasswordByHardInfo(Map<String, Object> params, MCallBack cb) {
		post("api/user/updatepasswordbyhardinfo", params, cb);
	}

	public static void updatePasswordByPassword(Map<String, Object> params, MCallBack cb) {
		post("api/user/updatepasswordbypassword", params, cb);
	}

	public static void updataUsernameAndPassword(Map<String, Object> params, MCallBack cb) {
		post("api/user/updateusernameandpassword", params, cb);
	}

	public static void updateUsername(Map<String, Object> params, MCallBack cb) {
		post("api/user/updateusername", params, cb);
	}

	public static void updateSex(Map<String, Object> params, MCallBack cb) {
		post("api/user/updatesex", params, cb);
	}

	public static void bindMobile(Map<String, Object> params, MCallBack cb) {
		post("api/mobile/bind", params, cb);
	}

	public static void unBindMobile(Map<String, Object> params, MCallBack cb) {
		post("api/mobile/unbind", params, cb);
	}

	public static void openMobileLogin(Map<String, Object> params, MCallBack cb) {
		post("api/mobile/openmobilelogin", params, cb);
	}

	public static void modifyMobileLogin(Map<String, Object> params, MCallBack cb) {
		post("api/mobile/modifymobilelogin", params, cb);
	}

	public static void VerifyHadBindMobile(Map<String, Object> params, MCallBack cb) {
		post("api/mobile/verifyhadbindmobile", params, cb);
	}

	public static void CancelMobileLogon(Map<String, Object> params, MCallBack cb) {
		post("api/mobile/cancelmobilelogin", params, cb);
	}

	/** Status 0 when the number is bound to an account (so it can log in), else the server's code. */
	public static void IsOpenMobileLoginByMobile(String mobile, MCallBack cb) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("Mobile", mobile);
		post("api/mobile/isopenmobilelogin", params, cb);
	}

	private static String baseUrl() {
		// Read on every request, so a change of mode affects the next call.
		return BusinessUtils.nativeIsTcyFriendSDKDebugMode() ? DEBUG_URL : RELEASE_URL;
	}

	private static void post(String path, Map<String, Object> params, final MCallBack cb) {
		final String url = baseUrl() + path;
		final JSONObject body = new JSONObject();
		try {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// A null value is sent as an explicit JSON null instead of dropping the key.
				body.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
			}
		} catch (Exception e) {
			Log.e(TAG, "bad request fields", e);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final HashMap<String, Object> data = new HashMap<String, Object>();
				int status;
				String desc;
				try {
					JSONObject reply = request(url, body.toString());
					// A reply without StatusCode counts as -1, the same as a server that cannot be
					// reached.
					int statusCode = reply.optInt("StatusCode", -1);
					// A missing or JSON-null Message becomes an empty string instead of the text
					// "null".
					desc = reply.isNull("Message") ? "" : reply.optString("Message");
					// Data that is missing or is not an object just yields no fields.
					JSONObject fields = reply.optJSONObject("Data");
					if (fields != null) {
						Iterator<String> keys = fields.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							data.put(key, convert(key, fields.get(key)));
						}
					}
					// Put last, so it overrides any Data field with the same name. For example,
					// Data {"UserId":7} with StatusCode 0 gives status 0 and data {UserId=7,
					// StatusCode=0}.
					data.put("StatusCode", statusCode);
					status = statusCode;
				} catch (Exception e) {
					Log.e(TAG, url, e);
					status = -1;
					desc = "网络连接失败，请稍后再试";
				}
				final int s = status;
				final String d = desc;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With a null callback the request is still sent and the result is
						// dropped.
						if (cb != null) {
							cb.onCompleted(s, d, data);
						}
					}
				});
			}
		});
	}

	private static JSONObject request(String url, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Only 200 is accepted. Any other status, such as 201 or 500, throws and is reported
			// like a network failure.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			// A body that is not a JSON object throws JSONException, which is also reported as -1.
			return new JSONObject(buf.toString("UTF-8"));
		} finally {
			// Runs both on success and on any thrown error, releasing the connection.
			conn.disconnect();
		}
	}

	private static Object convert(String key, Object value) {
		// JSON null is mapped to Java null, so callers see the key present with a null value.
		if (value == JSONObject.NULL) {
			return null;
		}
		if ("VerifyImage".equals(key) && value instanceof String) {
			// Invalid Base64 throws IllegalArgumentException, and decodeByteArray returns null
			// when the bytes are not an image it can decode.
			byte[] png = Base64.decode((String) value, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(png, 0, png.length);
		}
		// Only Longs that fit in an int are narrowed: 42L becomes 42, while 3000000000L stays a
		// Long. Booleans, Strings, Doubles and nested JSON values pass through unchanged.
		if (value instanceof Long && (Long) value <= Integer.MAX_VALUE && (Long) value >= Integer.MIN_VALUE) {
			return ((Long) value).intValue();
		}
		return value;
	}
}
