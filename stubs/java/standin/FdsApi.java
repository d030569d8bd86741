// Part of the server stand-in (see StandInServer): the cloud-file signing, object-storage and portrait-binding servers.
//  - signing, fdsapi-test.example: POST api/Authentication/GenerateToken, header
//    "Authorization: CtUserAuth <Base64 of userId=..&appId=..&userToken=..>" of a known user, JSON body
//    {HttpMethod, Md5, Type, Date, OssHeader, Resource} -> {StatusCode 0, Data: "OSS <key id>:<signature>"},
//    the signature being Base64(HMAC-SHA1(secret, HttpMethod\nMd5\nType\nDate\nOssHeader+Resource)).
//  - object store, fdstest.example (bucket fdstest): PUT /<bucket>/<key> keeps the object when its
//    Authorization is that signature over the request as sent (and Content-MD5 matches the body);
//    otherwise 403 SignatureDoesNotMatch (400 BadDigest). The image host fdsimgtest.debug.example
//    serves a stored object back: GET /<key>, with or without an image style suffix "@!<style>".
//  - portrait binding, portraitapi.debug.example: POST portrait/updateportrait, header
//    "Authorization: CtUserAuth UserID=..&AppID=..&AccessToken=..", form PortraitKey, FromAppID: binds a
//    stored object as the user's portrait -> {StatusCode 0}.
// PORTRAITS (userId -> key and url) holds the bound portraits; the friend server's portrait/getportrait
// (FriendApi) reads it. The url points at the image host of this stand-in (port 1505).
package standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class FdsApi implements StandInServer.Api {

	/** A portrait bound through portrait/updateportrait. */
	public static class Portrait {
		public final String key;
		public final String url;

		Portrait(String key, String url) {
			this.key = key;
			this.url = url;
		}
	}

	/** An object of the store. */
	public static class StoredObject {
		public final byte[] data;
		public final String contentType;

		StoredObject(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}
	}

	/** The bound portraits: user id -> portrait. */
	public static final Map<Integer, Portrait> PORTRAITS = Collections.synchronizedMap(new HashMap<Integer, Portrait>());

	/** The stored objects: "<bucket>/<key>" -> object. */
	private static final Map<String, StoredObject> objects = Collections.synchronizedMap(new HashMap<String, StoredObject>());

	static final String SIGN_HOST = "fdsapi-test.example";
	static final String STORE_HOST = "fdstest.example";
	static final String BUCKET = "fdstest";
	static final String IMAGE_HOST = "fdsimgtest.debug.example";
	static final String PORTRAIT_HOST = "portraitapi.debug.example";

	private static final String KEY_ID = "standin";
	private static final String SECRET = UUID.randomUUID().toString();

	/** The stored object of the debug bucket, or null. */
	public static StoredObject object(String key) {
		return objects.get(BUCKET + "/" + key);
	}

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		if (request.host.equals(SIGN_HOST) && request.path.equals("/api/Authentication/GenerateToken")) {
			generateToken(request);
		} else if (request.host.equals(STORE_HOST) && request.method.equals("PUT")) {
			put(request);
		} else if (request.host.equals(IMAGE_HOST) && request.method.equals("GET")) {
			get(request);
		} else if (request.host.equals(PORTRAIT_HOST) && request.path.equals("/portrait/updateportrait")) {
			updatePortrait(request);
		} else {
			return false;
		}
		return true;
	}

	private void generateToken(StandInServer.Request request) throws IOException, JSONException {
		Map<String, String> auth = new HashMap<String, String>();
		String header = request.header("Authorization");
		if (header != null && header.startsWith("CtUserAuth ")) {
			try {
				StandInServer.parseForm(new String(Base64.getDecoder().decode(header.substring(11).trim()), "UTF-8"), auth);
			} catch (IllegalArgumentException e) {
				auth.clear();
			}
		}
		if (user(auth.get("userId"), auth.get("userToken")) == null) {
			reply(request, 401, StandInServer.status(401, "用户验证失败", null));
			return;
		}
		JSONObject body = request.json();
		String signature = sign(body.optString("HttpMethod"), body.optString("Md5"), body.optString("Type"),
				body.optString("Date"), body.optString("OssHeader"), body.optString("Resource"));
		request.replyJson(StandInServer.status(0, "", signature));
	}

	private void put(StandInServer.Request request) throws IOException {
		String resource = URLDecoder.decode(request.path, "UTF-8");
		int slash = resource.indexOf('/', 1);
		if (slash < 0 || !resource.substring(1, slash).equals(BUCKET)) {
			ossError(request, 404, "NoSuchBucket");
			return;
		}
		List<String> ossHeaders = new ArrayList<String>();
		for (Map.Entry<String, List<String>> h : request.exchange.getRequestHeaders().entrySet()) {
			String name = h.getKey().toLowerCase(Locale.US);
			if (name.startsWith("x-oss-")) {
				ossHeaders.add(name + ":" + h.getValue().get(0) + "\n");
			}
		}
		Collections.sort(ossHeaders);
		StringBuilder ossHeader = new StringBuilder();
		for (String h : ossHeaders) {
			ossHeader.append(h);
		}
		String md5 = value(request.header("Content-MD5"));
		String contentType = value(request.header("Content-Type"));
		// Date goes into the signature but is never compared with the clock, so any date is
		// accepted; OSS refuses a request whose Date is more than 15 minutes off the server time.
		String expected = sign("PUT", md5, contentType, value(request.header("Date")), ossHeader.toString(), resource);
		if (!expected.equals(request.header("Authorization"))) {
			ossError(request, 403, "SignatureDoesNotMatch");
			return;
		}
		if (!md5.isEmpty() && !md5.equals(Base64.getEncoder().encodeToString(md5(request.body)))) {
			ossError(request, 400, "BadDigest");
			return;
		}
		objects.put(resource.substring(1), new StoredObject(request.body, contentType));
		request.exchange.getResponseHeaders().set("ETag", "\"" + hex(md5(request.body)) + "\"");
		request.reply(200, "text/plain", new byte[0]);
	}

	private void get(StandInServer.Request request) throws IOException {
		String key = URLDecoder.decode(request.path.substring(1), "UTF-8");
		// The "@!<style>" suffix is only cut off, and the stored bytes come back unchanged; an OSS
		// image host returns the image as processed by that named style.
		int style = key.indexOf("@!");
		StoredObject object = object(style < 0 ? key : key.substring(0, style));
		if (object == null) {
			ossError(request, 404, "NoSuchKey");
			return;
		}
		request.reply(200, object.contentType.isEmpty() ? "application/octet-stream" : object.contentType, object.data);
	}

	private void updatePortrait(StandInServer.Request request) throws IOException, JSONException {
		Map<String, String> auth = new HashMap<String, String>();
		String header = request.header("Authorization");
		if (header != null && header.startsWith("CtUserAuth ")) {
			StandInServer.parseForm(header.substring(11).trim(), auth);
		}
		Accounts.User user = user(auth.get("UserID"), auth.get("AccessToken"));
		if (user == null) {
			request.replyJson(StandInServer.status(401, "用户验证失败", null));
			return;
		}
		String key = request.form().get("PortraitKey");
		if (key == null || object(key) == null) {
			request.replyJson(StandInServer.status(404, "头像文件不存在", null));
			return;
		}
		PORTRAITS.put(user.id, new Portrait(key, "http://" + IMAGE_HOST + ":" + StandInServer.PORT + "/" + key));
		request.replyJson(StandInServer.status(0, "", null));
	}

	private static Accounts.User user(String id, String token) {
		try {
			return id == null || token == null ? null : Accounts.check(Integer.parseInt(id), token);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String sign(String httpMethod, String md5, String type, String date, String ossHeader, String resource) {
		String text = httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeader + resource;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(SECRET.getBytes("UTF-8"), "HmacSHA1"));
			return "OSS " + KEY_ID + ":" + Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data) {
		StringBuilder s = new StringBuilder();
		for (byte b : data) {
			s.append(String.format("%02x", b & 0xff));
		}
		return s.toString();
	}

	private static String value(String header) {
		return header == null ? "" : header;
	}

	private static void reply(StandInServer.Request request, int status, JSONObject json) throws IOException {
		request.reply(status, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
	}

	private static void ossError(StandInServer.Request request, int status, String code) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code></Error>";
		request.reply(status, "application/xml", xml.getBytes("UTF-8"));
	}
}
