package com.ct108.sdk.common;

import org.json.JSONObject;

/**
 * Lenient reads from config JSON.
 */
public class JSONHelper {

	/** The int under key, 0 when it is absent or not a number. */
	public static int getJSONInt(JSONObject json, String key) {
		return json == null ? 0 : json.optInt(key, 0);
	}

	/** The text under key, defValue when it is absent or null. */
	public static String getJSONString(JSONObject json, String key, String defValue) {
		// isNull is true for both a missing key and a JSON null, so neither yields the text
		// "null".
		if (json == null || json.isNull(key)) {
			return defValue;
		}
		return json.optString(key, defValue);
	}
}
