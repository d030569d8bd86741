/*
 * Runs a game in platform mode, launched by startGameActivity with the game path in the intent. A
 * static flag records whether an instance is between onStart and onStop. Lifecycle callbacks are
 * forwarded to TcyPluginWrapper and TcyFriendSDK. Before a new instance is started, the previous
 * native runtime is ended on the GL thread and the caller blocks until that work is done.
 */
package com.uc108.mobile.runtime;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ct108.plugin.TcyPluginWrapper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.TcyFriendSDK;

import java.util.concurrent.CountDownLatch;

public class PlatformActivity extends AppActivity {
    private final static String TAG = "PlatformActivity";

    /**
     * Static, so it is shared by every instance. It is set in onStart and cleared in onStop.
     */
    private static boolean isRunning = false;

    public static boolean isRunning() {
        return isRunning;
    }

    @Override
    public void onStart() {
        isRunning = true;
        super.onStart();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onStop() {
        isRunning = false;
        super.onStop();
        TcyPluginWrapper.onStop(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TcyPluginWrapper.onResume(this);
        TcyFriendSDK.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TcyPluginWrapper.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TcyPluginWrapper.onDestroy(this);
        TcyFriendSDK.onDestroy(this);
    }

    private static void makeSureRuntimeClear() {
        // The flag is set before the work is queued, so a second call skips teardown. It also
        // skips when the flag is already true.
        if (!Cocos2dxHelper.sRuntimeDestoryed) {
            Cocos2dxHelper.sRuntimeDestoryed = true;
            // The native end and release calls are queued on the GL thread; the new activity
            // starts only once they have finished.
            final CountDownLatch released = new CountDownLatch(1);
            Cocos2dxHelper.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeRuntimeEnd();
                    nativeReleaseAppDelegate();
                    released.countDown();
                }
            });
            try {
                // Blocks the calling thread. This must not run on the GL thread, or the queued
                // runnable could never count down.
                released.await();
            } catch (InterruptedException e) {
                // When interrupted, the method returns without waiting, and the activity may then
                // start before teardown ends.
                e.printStackTrace();
            }
        }
    }

    public static void startGameActivity(Context context, String strGamePath) {
        makeSureRuntimeClear();
        Intent intent = new Intent(context, PlatformActivity.class);
        // The activity reads these extras: LaunchPath is the game to run and LaunchMode marks
        // platform mode.
        intent.putExtra("LaunchPath", strGamePath);
        intent.putExtra("LaunchMode", LAUNCH_MODE_PLATFORM);
        context.startActivity(intent);
    }

    public static void startGameActivity(Context context, String strGamePath, String dynamicLibraryPath) {
        makeSureRuntimeClear();
        Intent intent = new Intent(context, PlatformActivity.class);
        intent.putExtra("LaunchPath", strGamePath);
        intent.putExtra("LaunchMode", LAUNCH_MODE_PLATFORM);
        // The same launch as above, plus the path of a dynamic library for the runtime.
        intent.putExtra("DynamicLibraryPath", dynamicLibraryPath);
        context.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Only TcyFriendSDK gets the result here; TcyPluginWrapper does not.
        TcyFriendSDK.onActivityResult(requestCode,responseCode,data);
    }
}
