// Stand-in for cocos2d-x plugin-x's PluginWrapper: the engine is a host that is not rebuilt. It
// keeps the context and GL view the runtime gives it, runs work on the main thread (dropped, as the
// engine does, until init was called) or on the GL thread, and builds a plugin by class name with
// its (Context) constructor, as the engine's native side does when the game asks for a plugin.
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PluginWrapper {

	private static final String TAG = "PluginWrapper";

	private static Context sContext = null;
	private static GLSurfaceView sGLSurfaceView = null;
	private static Handler sMainThreadHandler = null;

	public static void init(Context context) {
		sContext = context;
		sMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public static Context getContext() {
		return sContext;
	}

	public static void setGLSurfaceView(GLSurfaceView value) {
		sGLSurfaceView = value;
	}

	/** Builds the plugin of this class with its (Context) constructor; null when that fails. */
	public static Object initPlugin(String classFullName) {
		try {
			Class<?> c = Class.forName(classFullName.replace('/', '.'));
			return c.getDeclaredConstructor(Context.class).newInstance(sContext);
		} catch (Exception e) {
			Log.e(TAG, "plugin " + classFullName + " not built", e);
			return null;
		}
	}

	public static void runOnMainThread(Runnable r) {
		if (sMainThreadHandler == null) {
			Log.w(TAG, "runOnMainThread before init: dropped");
			return;
		}
		sMainThreadHandler.post(r);
	}

	public static void runOnGLThread(Runnable r) {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else {
			r.run();
		}
	}
}
