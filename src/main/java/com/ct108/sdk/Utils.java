package com.ct108.sdk;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 支付用的设备信息和编码工具
 */
public class Utils {

	/**
	 * @return 设备的IMEI，读不到时为""
	 */
	public static String getImei() {
		String imei = null;
		try {
			// If the SDK has not been initialized, the context is null. The NullPointerException
			// that follows is caught and the method returns "". A missing phone permission ends
			// the same way.
			Context context = Ct108Sdk.getContext();
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return imei == null ? "" : imei;
	}

	/**
	 * @return 系统标识（ANDROID_ID），读不到时为""
	 */
	public static String getSystemId() {
		String id = null;
		try {
			// As with getImei, a null SDK context is caught, so the method returns "" instead of
			// throwing.
			id = Settings.Secure.getString(Ct108Sdk.getContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id == null ? "" : id;
	}

	/**
	 * @return UTF-8字节的MD5，32位小写十六进制
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns each byte into a value from 0 to 255, printed as two hex digits.
				// For example, 0xAB becomes "ab", and the 16 bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to support MD5 and UTF-8, so these checked
			// exceptions are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String UrlEncode(String s) {
		try {
			// This is form encoding, so a space becomes '+'. For example, "a b&c" becomes
			// "a+b%26c".
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
