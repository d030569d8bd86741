/*
 * A single static check of the external storage state, needing no setup or instance.
 */
package com.uc108.mobile.library.mcagent;

import android.os.Environment;

public class DeviceUtils {

    /**
     * 外部存储已挂载且可写时返回true
     */
    public static boolean isSdCardSupported() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
