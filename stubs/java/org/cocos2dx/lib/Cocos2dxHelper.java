// Stand-in for cocos2d-x's Cocos2dxHelper: the engine is a host that is not rebuilt. It loads the
// stand-in game's native library (stubs/native/game.c, libgame.so), remembers the current runtime
// activity (refreshed for every runtime activity) and queues work on its GL thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

	/** True while no game runtime is live; the runtime activity clears it once one is. */
	public static boolean sRuntimeDestoryed = true;

	private static Activity sActivity = null;

	private static boolean sLoaded = false;

	public static void init(final Activity activity) {
		if (!sLoaded) {
			System.loadLibrary("game");
			sLoaded = true;
		}
		sActivity = activity;
	}

	public static void runOnGLThread(final Runnable r) {
		((Cocos2dxActivity) sActivity).runOnGLThread(r);
	}
}
