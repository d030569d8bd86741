package com.ct108.sdk;

import android.content.Context;

/**
 * The SDK's host context. The plugin glue that loads the user and pay SDKs calls init once with the
 * game's context; until then getContext answers null and the user screens do not open.
 */
public class Ct108Sdk {
	private static Context context;

	public static void init(Context ctx) {
		// Keeping the application context does not hold the activity after it is destroyed; null
		// clears the context.
		context = ctx == null ? null : ctx.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
