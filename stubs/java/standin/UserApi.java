// Part of the server stand-in (see StandInServer): the user sign-in server (userapi-test.example), a
// plain stand-in for the account service. It keeps the accounts of Accounts with their passwords,
// login tokens, bound phones and one-key devices, makes up SMS codes and login captchas (read by
// tests through smsCode and captchaCode) and answers {StatusCode, Message, Data}.
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class UserApi implements StandInServer.Api {

	static final String HOST = "userapi-test.example";
	static final int TYPE_REGISTER = 3;
	static final int TYPE_MOBILE_LOGIN = 17;
	/** Wrong passwords in a row after which a name must also give the login captcha. */
	static final int CAPTCHA_AFTER = 5;

	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Map<String, String> lastSms = new HashMap<String, String>();
	private static final Map<String, String> captchas = new HashMap<String, String>();
	private static final Map<String, Integer> qrCodes = new HashMap<String, Integer>();
	private static final Map<Integer, String> loginTokens = new HashMap<Integer, String>();
	private static final Map<Integer, String> smsTokens = new HashMap<Integer, String>();
	private static final Map<String, Integer> wrongPasswords = new HashMap<String, Integer>();

	/** The last SMS code "sent" to this number, or null. */
	public static synchronized String smsCode(String mobile) {
		return lastSms.get(mobile);
	}

	/** The text of the login captcha with this CodeID, or null. */
	public static synchronized String captchaCode(String codeId) {
		return captchas.get(codeId);
	}

	/** A QR code that the user's logged-in app would show; LoginByQRCode takes it once. */
	public static synchronized String issueQRCode(int userId) {
		String code = UUID.randomUUID().toString();
		qrCodes.put(code, userId);
		return code;
	}

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		if (!HOST.equals(request.host) || !request.path.startsWith("/api/")) {
			return false;
		}
		JSONObject in = request.json();
		JSONObject out;
		synchronized (UserApi.class) {
			out = answer(request.path.substring("/api/".length()).toLowerCase(), in);
		}
		if (out == null) {
			return false;
		}
		request.replyJson(out);
		return true;
	}

	private JSONObject answer(String path, JSONObject in) throws JSONException {
		switch (path) {
		case "login/loginbyusername":
			return login(in);
		case "login/loginbyqrcode": {
			Integer id = qrCodes.get(str(in, "QRCode"));
			if (id == null || id != in.optInt("UserID")) {
				return fail(20130, "二维码已失效");
			}
			qrCodes.remove(str(in, "QRCode"));
			Accounts.User u = Accounts.byId(id);
			return ok("登录成功", new JSONObject().put("UserName", u.name).put("LoginToken", loginToken(u)));
		}
		case "login/getverifyimage": {
			String codeId = UUID.randomUUID().toString();
			String code = digits(4);
			captchas.put(codeId, code);
			return ok("", new JSONObject().put("CodeID", codeId).put("VerifyImage", captchaPng(code)));
		}
		case "sms/send":
			return sendSms(in);
		case "register/onekey": {
			String name;
			do {
				name = "ddlt~" + digits(6);
			} while (Accounts.byName(name) != null);
			Accounts.User u = Accounts.add(name, letters(8));
			u.hardInfo = str(in, "HardInfo");
			return registered(u);
		}
		case "register/byusername": {
			String name = str(in, "UserName");
			if (name == null || name.length() < 2) {
				return fail(10006, "用户名不符合规范");
			}
			if (Accounts.byName(name) != null || byMobile(name) != null) {
				return fail(10005, "用户名已存在");
			}
			if (!validPassword(str(in, "Password"))) {
				return fail(10010, "密码不符合规范");
			}
			return registered(Accounts.add(name, str(in, "Password")));
		}
		case "register/bymobile": {
			String mobile = str(in, "Mobile");
			if (byMobile(mobile) != null) {
				return fail(30002, "手机号已被注册");
			}
			if (!checkSms(mobile, str(in, "VerifyCode"), TYPE_REGISTER, TYPE_MOBILE_LOGIN)) {
				return fail(30010, "短信验证码错误");
			}
			String password = str(in, "Password");
			if (password == null || password.isEmpty()) {
				password = letters(8);
			} else if (!validPassword(password)) {
				return fail(10010, "密码不符合规范");
			}
			Accounts.User u = Accounts.add("m~" + mobile, password);
			u.mobile = mobile;
			u.mobileLogin = true;
			return registered(u);
		}
		case "user/getuserinfobyusername": {
			String name = str(in, "UserName");
			Accounts.User u = Accounts.byName(name);
			if (u == null) {
				u = byMobile(name);
			}
			if (u == null) {
				return fail(10004, "用户不存在");
			}
			return ok("", new JSONObject().put("UserID", u.id).put("UserName", u.name)
					.put("Mobile", u.mobile == null ? "" : u.mobile).put("IsBindMobile", u.mobile != null)
					.put("IsOneKeyRegHardInfo", u.hardInfo != null));
		}
		case "user/updatepasswordbymobile": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			if (u == null || !u.name.equals(str(in, "UserName")) || u.mobile == null || !u.mobile.equals(str(in, "Mobile"))) {
				return fail(10004, "用户信息不符");
			}
			if (!checkSms(u.mobile, str(in, "VerifyCode"), 13)) {
				return fail(30010, "短信验证码错误");
			}
			return setPassword(u, str(in, "newPassword"));
		}
		case "user/updatepasswordbyhardinfo": {
			Accounts.User u = Accounts.byName(str(in, "UserName"));
			if (u == null) {
				return fail(10004, "用户不存在");
			}
			if (u.hardInfo == null || !u.hardInfo.equals(str(in, "HardInfo"))) {
				return fail(10020, "只能在注册账号的设备上修改密码");
			}
			return setPassword(u, str(in, "newPassword"));
		}
		case "user/updatepasswordbypassword": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			if (u == null) {
				return fail(10004, "用户不存在");
			}
			if (!u.password.equals(str(in, "oldPassword"))) {
				return fail(20104, "原密码错误");
			}
			return setPassword(u, str(in, "newPassword"));
		}
		case "user/updateusernameandpassword": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			if (u == null || !u.name.equals(str(in, "OldUserName"))) {
				return fail(10004, "用户不存在", new JSONObject().put("IsUpdateUserNameSuccessed", false));
			}
			String problem = nameProblem(u, str(in, "NewUserName"));
			if (problem != null) {
				return fail(10005, problem, new JSONObject().put("IsUpdateUserNameSuccessed", false));
			}
			u.name = str(in, "NewUserName");
			if (!validPassword(str(in, "newPassword"))) {
				return fail(10010, "用户名已修改，密码不符合规范", new JSONObject().put("IsUpdateUserNameSuccessed", true));
			}
			u.password = str(in, "newPassword");
			return ok("修改成功", new JSONObject().put("IsUpdateUserNameSuccessed", true));
		}
		case "user/updateusername": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			if (u == null) {
				return fail(10004, "用户不存在");
			}
			String problem = nameProblem(u, str(in, "NewUserName"));
			if (problem != null) {
				return fail(10005, problem);
			}
			u.name = str(in, "NewUserName");
			return ok("修改成功", new JSONObject());
		}
		case "user/updatesex": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			if (u == null) {
				return fail(10004, "用户不存在");
			}
			u.sex = in.optInt("Sex");
			return ok("修改成功", new JSONObject());
		}
		case "mobile/bind":
		case "mobile/openmobilelogin": {
			boolean open = path.endsWith("openmobilelogin");
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			String mobile = str(in, "Mobile");
			if (u == null) {
				return fail(10004, "用户不存在");
			}
			Accounts.User other = byMobile(mobile);
			if (other != null && other != u) {
				return fail(30003, "手机号已绑定其他账号");
			}
			if (!checkSms(mobile, str(in, "VerifyCode"), open ? 16 : 7)) {
				return fail(30010, "短信验证码错误");
			}
			u.mobile = mobile;
			u.mobileLogin = u.mobileLogin || open;
			return ok(open ? "开通成功" : "绑定成功", new JSONObject());
		}
		case "mobile/unbind": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			if (u == null || u.mobile == null || !u.mobile.equals(str(in, "Mobile"))) {
				return fail(30004, "该账号未绑定此手机号");
			}
			if (!checkSms(u.mobile, str(in, "VerifyCode"), 4)) {
				return fail(30010, "短信验证码错误");
			}
			u.mobile = null;
			u.mobileLogin = false;
			return ok("解绑成功", new JSONObject());
		}
		case "mobile/verifyhadbindmobile": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			if (u == null || u.mobile == null) {
				return fail(30004, "该账号未绑定手机");
			}
			if (!checkSms(u.mobile, str(in, "VerifyCode"), 15)) {
				return fail(30010, "短信验证码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			smsTokens.put(u.id, token);
			return ok("验证成功", new JSONObject().put("SmsToken", token));
		}
		case "mobile/modifymobilelogin": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			String mobile = str(in, "Mobile");
			if (u == null) {
				return fail(10004, "用户不存在");
			}
			String token = smsTokens.get(u.id);
			if (token == null || !token.equals(str(in, "SmsToken"))) {
				return fail(30011, "请先验证原手机号");
			}
			Accounts.User other = byMobile(mobile);
			if (other != null && other != u) {
				return fail(30003, "手机号已绑定其他账号");
			}
			if (!checkSms(mobile, str(in, "VerifyCode"), 16)) {
				return fail(30010, "短信验证码错误");
			}
			smsTokens.remove(u.id);
			u.mobile = mobile;
			u.mobileLogin = true;
			return ok("修改成功", new JSONObject());
		}
		case "mobile/cancelmobilelogin": {
			Accounts.User u = Accounts.byId(in.optInt("UserID"));
			if (u == null || u.mobile == null || !u.mobile.equals(str(in, "Mobile"))) {
				return fail(30004, "该账号未绑定此手机号");
			}
			if (!checkSms(u.mobile, str(in, "VerifyCode"), 18)) {
				return fail(30010, "短信验证码错误");
			}
			u.mobileLogin = false;
			return ok("已关闭手机登录", new JSONObject());
		}
		case "mobile/isopenmobilelogin":
			return byMobile(str(in, "Mobile")) != null ? ok("该手机号已绑定账号", new JSONObject())
					: fail(30005, "该手机号未绑定账号");
		default:
			return null;
		}
	}

	private JSONObject login(JSONObject in) throws JSONException {
		String name = str(in, "UserName");
		String password = str(in, "Password");
		Accounts.User u = Accounts.byName(name);
		if (u == null) {
			Accounts.User byPhone = byMobile(name);
			u = byPhone != null && byPhone.mobileLogin ? byPhone : null;
		}
		if (u == null) {
			return fail(10004, "用户不存在");
		}
		if (password == null || password.isEmpty()) {
			if (!u.mobileLogin || !name.equals(u.mobile)) {
				return fail(20103, "请输入密码");
			}
			if (!checkSms(u.mobile, str(in, "VerifyCode"), TYPE_MOBILE_LOGIN)) {
				return fail(30010, "短信验证码错误");
			}
		} else {
			Integer wrong = wrongPasswords.get(u.name);
			if (wrong != null && wrong >= CAPTCHA_AFTER) {
				String codeId = str(in, "CodeID");
				if (codeId == null) {
					return fail(20120, "请输入验证码");
				}
				String code = captchas.remove(codeId);
				if (code == null || !code.equalsIgnoreCase(str(in, "VerifyCode"))) {
					return fail(20121, "验证码错误");
				}
			}
			if (!password.equals(u.password) && !password.equals(loginTokens.get(u.id))) {
				wrongPasswords.put(u.name, wrong == null ? 1 : wrong + 1);
				return fail(20104, "密码错误");
			}
		}
		wrongPasswords.remove(u.name);
		if (u.activeUrl != null) {
			return fail(20105, "账号需要激活", new JSONObject().put("ActiveUrl", u.activeUrl));
		}
		return ok("登录成功", userData(u).put("LoginToken", loginToken(u)).put("AccessToken", u.token)
				.put("ExpiredTimestamp", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 24 * 3600)));
	}

	private JSONObject sendSms(JSONObject in) throws JSONException {
		String mobile = str(in, "Mobile");
		int type = in.optInt("VerifyCodeType");
		if (mobile == null || !mobile.matches("1\\d{10}")) {
			return fail(30001, "手机号不符合规范");
		}
		Accounts.User owner = byMobile(mobile);
		Accounts.User user = Accounts.byId(in.optInt("UserID"));
		if (type == TYPE_REGISTER && owner != null) {
			return fail(30002, "手机号已被注册");
		}
		if ((type == 7 || type == 16) && owner != null && owner != user) {
			return fail(30003, "手机号已绑定其他账号");
		}
		if ((type == 4 || type == 13 || type == 15 || type == 18) && (user == null || !mobile.equals(user.mobile))) {
			return fail(30004, "该账号未绑定此手机号");
		}
		// No text message is sent here, unlike the sign-in service this file imitates. The code is
		// only stored under mobile#type, for checkSms to take once, and as the number's latest
		// code, which tests read through smsCode.
		String code = digits(6);
		smsCodes.put(mobile + "#" + type, code);
		lastSms.put(mobile, code);
		return ok("验证码已发送", new JSONObject().put("IsOpenMobileLogin", owner != null && owner.mobileLogin));
	}

	/** Takes the code sent to mobile for one of the types; a code is good once. */
	private static boolean checkSms(String mobile, String code, int... types) {
		for (int type : types) {
			String key = mobile + "#" + type;
			if (code != null && code.equals(smsCodes.get(key))) {
				smsCodes.remove(key);
				return true;
			}
		}
		return false;
	}

	private static Accounts.User byMobile(String mobile) {
		if (mobile == null) {
			return null;
		}
		for (Accounts.User u : Accounts.all()) {
			if (mobile.equals(u.mobile)) {
				return u;
			}
		}
		return null;
	}

	private static String nameProblem(Accounts.User u, String name) {
		if (name == null || name.length() < 2) {
			return "用户名不符合规范";
		}
		Accounts.User other = Accounts.byName(name);
		return other != null && other != u ? "用户名已存在" : null;
	}

	private static boolean validPassword(String password) {
		return password != null && password.matches("[0-9A-Za-z_]{6,16}");
	}

	private static JSONObject setPassword(Accounts.User u, String password) throws JSONException {
		if (!validPassword(password)) {
			return fail(10010, "密码不符合规范");
		}
		u.password = password;
		return ok("修改成功", new JSONObject());
	}

	private static JSONObject registered(Accounts.User u) throws JSONException {
		return ok("注册成功", new JSONObject().put("UserID", u.id).put("UserName", u.name).put("Password", u.password));
	}

	private static JSONObject userData(Accounts.User u) throws JSONException {
		return new JSONObject().put("UserID", u.id).put("UserName", u.name)
				.put("HandPhone", u.mobile == null ? "" : u.mobile).put("IsVerifiedMobile", u.mobile != null)
				.put("Sex", u.sex).put("UserType", 0).put("IsOneKeyRegHardInfo", u.hardInfo != null)
				.put("IsOpenMobileLogon", u.mobileLogin).put("Birthday", "");
	}

	private static String loginToken(Accounts.User u) {
		String token = loginTokens.get(u.id);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			loginTokens.put(u.id, token);
		}
		return token;
	}

	private static String str(JSONObject in, String key) {
		return in.isNull(key) ? null : in.optString(key);
	}

	private static JSONObject ok(String message, JSONObject data) throws JSONException {
		return StandInServer.status(0, message, data);
	}

	private static JSONObject fail(int code, String message) throws JSONException {
		return StandInServer.status(code, message, new JSONObject());
	}

	private static JSONObject fail(int code, String message, JSONObject data) throws JSONException {
		return StandInServer.status(code, message, data);
	}

	private static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static String letters(int n) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** The captcha's digits drawn as seven-segment figures, as a base64 PNG. */
	private static String captchaPng(String code) {
		// segments a..g of each digit: top, upper right, lower right, bottom, lower left, upper left, middle
		int[] masks = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		int[][] segments = { { 2, 0, 10, 2 }, { 12, 2, 2, 10 }, { 12, 14, 2, 10 }, { 2, 24, 10, 2 }, { 0, 14, 2, 10 },
				{ 0, 2, 2, 10 }, { 2, 12, 10, 2 } };
		BufferedImage image = new BufferedImage(20 * code.length() + 8, 34, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF0F0E0));
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(new Color(0x203080));
		for (int i = 0; i < code.length(); i++) {
			int mask = masks[code.charAt(i) - '0'];
			for (int s = 0; s < 7; s++) {
				if ((mask & (1 << s)) != 0) {
					int[] r = segments[s];
					g.fillRect(6 + 20 * i + r[0], 4 + r[1], r[2], r[3]);
				}
			}
		}
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
