package com.uc108.mobile.runtime;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ct108.plugin.TcyPluginWrapper;
import com.uc108.mobile.library.mcagent.BusinessUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * The game runtime both runtime activities share. It reads the launch extras (LaunchPath: the
 * game's resource root, "" for the packaged game; LaunchMode: 1 stand-alone, 2 started from the
 * platform; DynamicLibraryPath: the game library to load, "" for the engine's own), starts the
 * engine, and then does the start-up work the game's Java helpers need: the business helpers, the
 * plugin-x wrapper with the GL view, and the plugin wrapper's create step. From then on the runtime
 * is live, so a later platform launch tears it down first.
 */
public class AppActivity extends Cocos2dxActivity {
    protected static String TAG = "AppActivity";

    public static final int LAUNCH_MODE_ALONE = 1;
    public static final int LAUNCH_MODE_PLATFORM = 2;

    protected Cocos2dxGLSurfaceView mGLSurfaceView = null;
    protected String mLaunchPath = "";
    protected int mLaunchMode = LAUNCH_MODE_ALONE;
    protected String mDynamicLibraryPath = "";

    // Ends the game runtime and releases the native application delegate (the game's native side).
    public static native void nativeRuntimeEnd();

    public static native void nativeReleaseAppDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A missing extra keeps the "" default, so the length check below needs no null test.
        if (intent.getStringExtra("LaunchPath") != null) {
            mLaunchPath = intent.getStringExtra("LaunchPath");
        }
        // Falls back to stand-alone when the extra is absent.
        mLaunchMode = intent.getIntExtra("LaunchMode", LAUNCH_MODE_ALONE);
        if (intent.getStringExtra("DynamicLibraryPath") != null) {
            mDynamicLibraryPath = intent.getStringExtra("DynamicLibraryPath");
        }
        Log.d(TAG, "LaunchPath=" + mLaunchPath + ", LaunchMode=" + mLaunchMode + ", DynamicLibraryPath=" + mDynamicLibraryPath);
        // The game library is loaded before super.onCreate starts the engine, so the library is
        // already in place when the engine starts.
        if (mDynamicLibraryPath.length() > 0) {
            System.load(mDynamicLibraryPath);
        }

        super.onCreate(savedInstanceState);

        // These run only after super.onCreate, because they need the activity's engine and GL view
        // already set up.
        BusinessUtils.init(this);
        PluginWrapper.init(this);
        PluginWrapper.setGLSurfaceView(mGLSurfaceView);
        TcyPluginWrapper.onCreate(this);
        // Cleared last, once every helper above is ready, which marks the runtime as live.
        Cocos2dxHelper.sRuntimeDestoryed = false;
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Kept here because onCreate hands it to PluginWrapper right after super.onCreate. It must
        // be set by the time super.onCreate returns.
        mGLSurfaceView = super.onCreateView();
        return mGLSurfaceView;
    }
}
