package com.ct108.sdk.avatarUploader.util;

import android.content.Context;

import com.ct108.tcysdk.tools.Tools;

public class Utils {
	/** The id of the resource named {@code name} of the given type; the same lookup as Tools.getIdByName. */
	public static int getIdByName(Context context, String type, String name) {
		return Tools.getIdByName(context, type, name);
	}
}
