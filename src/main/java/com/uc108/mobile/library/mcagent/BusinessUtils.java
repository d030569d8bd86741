/*
 * Keeps the Activity given to init and uses it to find and create the app's storage directories
 * and to send a game-update broadcast. It also exposes build settings read from native code. Each
 * directory getter creates its directory when it is missing and returns the path with a trailing
 * slash. Where a choice is made, paths go under external storage when DeviceUtils reports an SD
 * card, and otherwise under the Activity's internal files dir. init must run before any method
 * that uses sActivity; getUpdateDirectory(Context) does not need it.
 */
package com.uc108.mobile.library.mcagent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

public class BusinessUtils {

    /**
     * Set only by init and null until then. Methods that dereference it throw NullPointerException
     * if called earlier.
     */
    private static Activity sActivity = null;

    private final static String UPDATE_DIR = "/Update/";

    private final static String ENGINE_VERSION_STRING = "1.0.20151228";

    private final static String ENGINE_VERSION_CODE = "6";

    public static String getEngineVersion() {
        return ENGINE_VERSION_STRING;
    }

    /**
     * These values come from native code, so calling them before the native library is loaded
     * throws UnsatisfiedLinkError.
     */
    public native static String nativeGetAppVersion();

    public native static String nativeGetAppCode();

    public native static String nativeGetRecommenderId();

    public native static boolean nativeIsSupportTcyFriendSDK();

    public native static boolean nativeIsTcyFriendSDKDebugMode();

    public native static boolean nativeIsUmengGame();

    public native static String nativeGetUmengAppKey();

    public native static String nativeGetUmengChannelID();

    public native static String nativeGetSharedTitle();

    public native static String nativeGetSharedUrl();

    public native static String nativeGetSharedContent();

    public native static String nativeGetSharedGameName();

    public native static boolean nativeIsSupportTcyLogSDK();

    public native static boolean nativeIsTcyLogSDKDebugMode();

    public native static boolean nativeIsTcyLogSDKSupportGPS();

    public native static boolean nativeIsModeAlone();

    /**
     * 初始化一些信息
     *
     * @param activity 调用Activity
     */
    public static void init(Activity activity) {
        sActivity = activity;
        // The temp directories are created at init, so later getTempDirectory paths already exist.
        makeTempDir();
    }

    public static String getCommonDirectory() {
        String retDir = "";
        if (DeviceUtils.isSdCardSupported()) {
            retDir = Environment.getExternalStorageDirectory().getPath() + "/tcy/";
            File dirFile = new File(retDir);
            if (!dirFile.exists()) {
                // mkdir creates only the last path component, and its boolean result is ignored.
                dirFile.mkdir();
            }
        } else {
            retDir = sActivity.getFilesDir().getAbsolutePath() + "/tcy/";
            File dirFile = new File(retDir);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
        }
        return retDir;
    }


    public static String getTempDirectory() {
        // On external storage the directory is only created by makeTempDir, not below. For package
        // com.example.game the result is <external>/.com.example.game/temp/.
        makeTempDir();
        String retDir = "";
        if (DeviceUtils.isSdCardSupported()) {
            String packageName = sActivity.getPackageName();
            retDir = Environment.getExternalStorageDirectory().getPath() + "/." + packageName
                    + "/temp/";
        } else {
            retDir = sActivity.getFilesDir().getAbsolutePath() + "/temp/";
            File dirFile = new File(retDir);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
        }
        return retDir;
    }

    private static void makeTempDir() {
        String packageName = sActivity.getPackageName();
        String strPath = Environment.getExternalStorageDirectory().getPath() + "/." + packageName;
        // The hidden parent is made first because mkdir cannot create temp while its parent does
        // not exist.
        if (DeviceUtils.isSdCardSupported()) {
            File dirFile = new File(strPath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            strPath += "/temp";
            dirFile = new File(strPath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
        } else {
            strPath = sActivity.getFilesDir().getAbsolutePath() + "/temp";
            File dirFile = new File(strPath);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
        }
    }

    public static String getUpdateDirectory() {
        // This path always uses internal storage, whatever the SD card state.
        String updatePath = sActivity.getFilesDir().getAbsolutePath() + UPDATE_DIR;
        File updateDir = new File(updatePath);
        if (!updateDir.exists()) {
            updateDir.mkdir();
        }
        return updatePath;
    }

    /**
     * Same path as the no-argument overload, but resolved from the given Context, so it works
     * before init.
     */
    public static String getUpdateDirectory(Context context) {
        String updatePath = context.getFilesDir().getAbsolutePath() + UPDATE_DIR;
        File updateDir = new File(updatePath);
        if (!updateDir.exists()) {
            updateDir.mkdir();
        }
        return updatePath;
    }

    public static String getRecommendInfoPath() {
        // The directory is named by the native app code, for example <files>/1234/ when that code
        // is "1234".
        String recommendPath = sActivity.getFilesDir().getAbsolutePath() + "/" + nativeGetAppCode() + "/";
        File recommend = new File(recommendPath);
        if (!recommend.exists()) {
            recommend.mkdir();
        }
        return recommendPath;
    }

    public static void notifyPlatformToUpdateGame(String strPackageName) {
        // Does nothing before init. The ordered broadcast is sent with no receiver permission.
        if (sActivity != null) {
            Intent intent = new Intent(
                    "com.uc108.mobile.action.gameUpdate");
            intent.putExtra("gamePackageName", strPackageName);
            sActivity.sendOrderedBroadcast(intent, null);
        }
    }

    static public int getRecommendIDValue() {
        int supplyId = 0;
        try {
            // A null or non-numeric id makes parseInt throw NumberFormatException, so "abc" gives
            // 0 and "123" gives 123.
            supplyId = Integer.parseInt(nativeGetRecommenderId());
        } catch (NumberFormatException nfe) {
            supplyId = 0;
        }
        return supplyId;
    }

}
