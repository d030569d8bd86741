/*
 * Starts an avatar upload in three steps: it prepares file paths, opens the photo selection
 * activity and registers an AvatarBroadcastReceiver on LocalBroadcastManager for
 * ACTION_CROP_PHOTO. The receiver is held in a single static field, so starting again replaces the
 * earlier registration. The receiver removes itself through unregisterReceiver when the broadcast
 * arrives.
 */
package com.ct108.sdk.avatarUploader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.ct108.sdk.avatarUploader.ui.SelectPhotoDialogActivity;

import java.io.File;

public class AvatarUploader {
	private static final String TAG = AvatarUploader.class.getSimpleName();
	private static BroadcastReceiver receiver = null;

	/**
	 * These static paths are reset by initFile on each startUpload call. The temporary file takes
	 * the "IMG_" prefix and the final one "avatar_", and both are named from the current time.
	 */
	public static File tempFile;
	public static File finalFile;

	public static final String ACTION_CROP_PHOTO = "action_crop_photo";

	public static void startUpload(Context context,String appId, int userId,String userToken,boolean debug,Callback callback) {
       initFile(context);

		Intent intent = new Intent(context, SelectPhotoDialogActivity.class);
		context.startActivity(intent);
		// Dropping any earlier receiver first keeps just one registered, so a crop broadcast is
		// handled with the settings of the latest call alone.
		unregisterReceiver(context);
		IntentFilter filter = new IntentFilter(ACTION_CROP_PHOTO);
		receiver = new AvatarBroadcastReceiver(context, appId,  userId, userToken, debug, callback);
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
	}

	/**
	 * Same as the full overload with debug false, so the release hosts are used.
	 */
	public static void startUpload(Context context,String appId, int userId,String userToken,Callback callback){
		startUpload(context, appId, userId, userToken, false, callback);
	}

	/**
	 * Does nothing when no receiver is registered. Because the field is cleared, a repeated call
	 * also does nothing.
	 */
	public static void unregisterReceiver(Context context)
	{
		if (receiver != null)
		{
			LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
			receiver = null;
		}
	}
    private static void initFile(Context context){
        String rootPath = "";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName() + File.separator +"avatar";
        } else {
            rootPath = Environment.getDataDirectory().getAbsolutePath() + File.separator + "data"+ File.separator + context.getPackageName() + File.separator +"avatar";
        }
        File folder = new File(rootPath);
        folder.mkdirs();
        // The two timestamps are read separately and may differ by a millisecond, while the
        // different prefixes keep the two names distinct either way.
        AvatarUploader.finalFile = new File(rootPath + File.separator + "avatar_" + System.currentTimeMillis() + ".jpg");
        AvatarUploader.tempFile = new File(rootPath + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg");
    }

	/**
	 * Results are posted through a Handler created where the broadcast is received. onFailure gets
	 * a null exception when the bind step failed rather than the file upload.
	 */
	public interface Callback {
		public void onSuccess(final String url, final String localPath);

		public void onFailure(final String message, final Exception exception);
	}
}
