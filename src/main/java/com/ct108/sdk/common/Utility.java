package com.ct108.sdk.common;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Device and request helpers shared by the user and pay SDKs.
 */
public class Utility {

	/** The device's IPv4 address on its first up, non-loopback interface; 127.0.0.1 without one. */
	public static String getIpAddress(Context context) {
		// Interfaces that are down or loopback are skipped. The first IPv4 address found wins, and
		// IPv6 addresses are passed over.
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Any failure while listing interfaces falls through to the loopback address below.
			e.printStackTrace();
		}
		return "127.0.0.1";
	}

	/**
	 * The sign of a pay-server URL: lower-case hex MD5 of the URL exactly as sent (before
	 * "&sign=") followed by the pay key of the SDK config.
	 */
	public static String makePaySign(String url) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// The pay key is appended after the URL text, and the whole string is encoded as
			// UTF-8.
			byte[] digest = md5.digest((url + ConfigReader.getInstance().getPayKey()).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives the unsigned value, so byte -1 becomes "ff". The 16 digest bytes
				// give 32 hex characters.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
