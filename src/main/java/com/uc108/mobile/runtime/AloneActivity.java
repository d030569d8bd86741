/*
 * Runs the game in standalone mode. Each lifecycle callback calls super and then forwards to
 * TcyPluginWrapper, and some also go to TcyFriendSDK. Destroying the activity ends the whole
 * process. On start, the GL surface is resumed only when another activity sits on top of the task.
 */
package com.uc108.mobile.runtime;

import android.app.ActivityManager;
import android.content.Intent;

import com.ct108.plugin.TcyPluginWrapper;

import java.util.List;

import org.cocos2dx.plugin.TcyFriendSDK;

public class AloneActivity extends AppActivity {
    protected static String TAG = "AloneActivity";

    // Called when the activity is not visible.
    @Override
    public void onStop() {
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
        // The process is killed after the SDK teardown calls, so they run first, and nothing runs
        // after this line.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onStart() {
        super.onStart();
        TcyPluginWrapper.onStart(this);
        resumeGLSurfaceView();
    }

    @Override
    public void finish() {
        super.finish();
        TcyPluginWrapper.finish(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TcyPluginWrapper.onNewIntent(this, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        TcyPluginWrapper.onActivityResult(this, requestCode, responseCode, data);
        TcyFriendSDK.onActivityResult(requestCode, responseCode, data);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        TcyPluginWrapper.onRestart(this);
    }

    // True when another activity is on top of the task.
    private boolean isStartSdkActivty() {
        String className = getClass().getName();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for just the front task. get(0) needs that list to be non-empty.
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1);
        String activityName = task.get(0).topActivity.getClassName();

        // Class names are compared case-insensitively, so this returns true only when the top
        // activity's class name differs from this one's.
        return !activityName.equalsIgnoreCase(className);
    }

    private void resumeGLSurfaceView() {
        // The surface is resumed only while another activity, such as an SDK screen, is on top.
        if (isStartSdkActivty()) {
            try {
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.onResume();
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }
}
