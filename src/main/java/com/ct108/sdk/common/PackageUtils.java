package com.ct108.sdk.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.tcysdk.tools.Tools;
import com.uc108.mobile.library.mcagent.BusinessUtils;

/**
 * Package facts of the host game: resource ids by name, recommender id, version.
 */
public class PackageUtils {

	/** The id of resource type/name in the host app's R class, 0 when there is none. */
	public static int getIdByName(Context context, String type, String name) {
		return Tools.getIdByName(context, type, name);
	}

	/**
	 * The recommender (promotion channel) id the game was shipped with; the same for every game id
	 * of this package.
	 */
	public static Object getTcyRecommender(Context context, int gameId) {
		// context and gameId are ignored; the value comes from BusinessUtils alone.
		return BusinessUtils.getRecommendIDValue();
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		// Before Ct108Sdk.init, or when the lookup fails, the name is "" and the code 0.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo() {
		Context context = Ct108Sdk.getContext();
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			Log.e("PackageUtils", "no package info", e);
			return null;
		}
	}
}
