package com.ct108.sdk.common;

import android.content.Context;
import android.util.Log;

import com.ct108.sdk.Ct108Sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The SDK config that ships with the game: assets/ct108sdk_config.json, read once the SDK context
 * is set. Keys: appid (the game's app id), gameappids (game id -> app id, for games of one package
 * with app ids of their own), appcode, support (switches by name), usingsdk, downgroupid, paykey,
 * usersdk (object, optional), payways (array of {id, name, method, version}).
 */
public class ConfigReader {
	public static final String CONFIG_FILE = "ct108sdk_config.json";

	private static ConfigReader instance;
	private JSONObject config;

	public static synchronized ConfigReader getInstance() {
		// A reader whose config did not load, for example before Ct108Sdk.init, is replaced on the
		// next call. The file is retried until it reads.
		if (instance == null || instance.config == null) {
			ConfigReader reader = new ConfigReader();
			reader.config = read(Ct108Sdk.getContext());
			instance = reader;
		}
		return instance;
	}

	private static JSONObject read(Context context) {
		if (context == null) {
			return null;
		}
		try {
			InputStream in = context.getAssets().open(CONFIG_FILE);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			Log.e("ConfigReader", "cannot read " + CONFIG_FILE, e);
			return null;
		}
	}

	private JSONObject config() {
		// A missing or broken file acts as an empty config, so every getter returns its default.
		return config == null ? new JSONObject() : config;
	}

	/** The app id the user server knows the game by. */
	public Object getGameAppId(int gameId) {
		JSONObject ids = config().optJSONObject("gameappids");
		// Keys are the game id as text, e.g. "1234"; a game without its own entry uses appid.
		// Non-numeric values read as 0.
		if (ids != null && ids.has(String.valueOf(gameId))) {
			return ids.optInt(String.valueOf(gameId));
		}
		return config().optInt("appid");
	}

	public Object getAppCode() {
		return config().optString("appcode", "");
	}

	/** Whether the switch of this name is on (false when absent). */
	public boolean isSupoort(String key) {
		JSONObject support = config().optJSONObject("support");
		return support != null && support.optBoolean(key, false);
	}

	public JSONArray getPayWays() {
		JSONArray ways = config().optJSONArray("payways");
		return ways == null ? new JSONArray() : ways;
	}

	public String getUsingSDKName() {
		// "tcy" when the key is absent.
		return config().optString("usingsdk", "tcy");
	}

	public int getDownGroupId() {
		return config().optInt("downgroupid", 0);
	}

	public JSONObject getUserSDK() {
		return config().optJSONObject("usersdk");
	}

	/**
	 * Package-private: only this package reads the pay key.
	 */
	String getPayKey() {
		return config().optString("paykey", "");
	}
}
