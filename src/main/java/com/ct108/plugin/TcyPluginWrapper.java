/*
 * Static hooks that the game's runtime activity calls at each step of its lifecycle. onCreate
 * records the activity and initializes Ct108Sdk with it. onResume makes the activity the top
 * context again, and onDestroy clears that context only if it still points to the destroyed
 * activity. onPause is also passed to Tcysdk. The other hooks only log.
 */
package com.ct108.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.tcysdk.Tcysdk;

/**
 * The Java side of the game's plugins: created with the runtime activity, told of every step of
 * its life, and keeping the activity in front as the top context for the SDKs' screens and toasts.
 */
public class TcyPluginWrapper {
	private static final String TAG = "TcyPluginWrapper";

	/**
	 * Created when the class loads, with a new PluginContext whose game id stays 0 until it is
	 * set.
	 */
	private static TcyPlugin plugin = new TcyPlugin(new PluginContext());
	/**
	 * Holds the activity itself rather than the application context, so screens and toasts can
	 * open from it. This activity is what getTopContext returns.
	 */
	private static Context topContext = null;

	public static void onCreate(Activity activity) {
		Log.d(TAG, "onCreate " + activity);
		// The top context is set before the SDK is initialized, so it exists when init runs.
		topContext = activity;
		Ct108Sdk.init(activity);
	}

	public static TcyPlugin getPlugin() {
		return plugin;
	}

	public static Context getTopContext() {
		return topContext;
	}

	public static void onStart(Activity activity) {
		Log.d(TAG, "onStart " + activity);
	}

	public static void onRestart(Activity activity) {
		Log.d(TAG, "onRestart " + activity);
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume " + activity);
		// When several activities call these hooks, the one resumed most recently becomes the top
		// context.
		topContext = activity;
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause " + activity);
		Tcysdk.getInstance().onPause(activity);
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop " + activity);
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy " + activity);
		// The context is cleared only if it still refers to this activity. Destroying an older
		// activity therefore does not drop a newer one that was resumed later.
		if (topContext == activity) {
			topContext = null;
		}
	}

	public static void finish(Activity activity) {
		Log.d(TAG, "finish " + activity);
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		Log.d(TAG, "onNewIntent " + activity);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + activity + " " + requestCode + " " + resultCode);
	}
}
