/*
 * A bottom-sheet activity that lets the user take a photo or pick one from the gallery.
 * onActivityResult receives the image and crop turns it into a centered square of at most 200
 * pixels, saved as JPEG to AvatarUploader.finalFile. A local broadcast then carries the file's
 * path onward. If the activity finishes without a photo, onDestroy unregisters the upload
 * receiver, because no broadcast will ever come. Camera photos are first written to
 * AvatarUploader.tempFile.
 */
package com.ct108.sdk.avatarUploader.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Toast;

import com.ct108.sdk.avatarUploader.AvatarUploader;
import com.ct108.sdk.avatarUploader.util.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择头像：拍照或从相册选择，裁剪成正方形存到 AvatarUploader.finalFile，
 * 然后发本地广播 ACTION_CROP_PHOTO（extra "finalFile"）交给 AvatarBroadcastReceiver 上传。
 */
public class SelectPhotoDialogActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "SelectPhotoDialog";
	/**
	 * The request codes let onActivityResult tell a camera result from a gallery result.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/**
	 * The avatar's largest side, in pixels. Smaller photos are never scaled up.
	 */
	private static final int AVATAR_SIZE = 200;

	/**
	 * Set only after a successful broadcast. onDestroy reads it to decide whether the receiver is
	 * still needed.
	 */
	private boolean photoSent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and ids are looked up by name at runtime instead of through an R class.
		setContentView(Utils.getIdByName(this, "layout", "au_select_photo_dialog_activity"));
		// Full width, content height and bottom gravity make the window sit at the bottom of the
		// screen like a sheet.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		findViewById(Utils.getIdByName(this, "id", "btn_camera")).setOnClickListener(this);
		findViewById(Utils.getIdByName(this, "id", "btn_photo")).setOnClickListener(this);
		findViewById(Utils.getIdByName(this, "id", "btn_cancel")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The ids are looked up by name on every click, and the clicked view's id is compared
		// against them.
		if (id == Utils.getIdByName(this, "id", "btn_camera")) {
			// 相机返回照片（extra "data"）；不给它文件Uri，新版系统不许把file://交给别的应用
			startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else if (id == Utils.getIdByName(this, "id", "btn_photo")) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startForResult(intent, REQUEST_GALLERY);
		} else {
			// Any other view, meaning the cancel button, closes the dialog. onDestroy then
			// unregisters the receiver.
			finish();
		}
	}

	private void startForResult(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可用的应用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored, and the dialog stays open for another try.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri photo = null;
		// The camera returns only a small bitmap in the "data" extra. The instanceof check also
		// covers the case where the extra is missing.
		if (requestCode == REQUEST_CAMERA && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
			photo = saveCameraPhoto((Bitmap) data.getParcelableExtra("data"));
		} else if (requestCode == REQUEST_GALLERY && data != null) {
			// The gallery returns a content Uri, which crop reads through the content resolver.
			photo = data.getData();
		}
		if (photo != null && crop(photo)) {
			// The flag is set before finish so that onDestroy leaves the receiver registered for
			// this broadcast.
			photoSent = true;
			Intent intent = new Intent(AvatarUploader.ACTION_CROP_PHOTO);
			// The receiver gets the path of the cropped file, which crop has just written.
			intent.putExtra("finalFile", AvatarUploader.finalFile.getAbsolutePath());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			finish();
		} else {
			// If reading, cropping or saving fails, a toast is shown and the dialog stays open.
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消选择时没有广播，不再等待
		if (isFinishing() && !photoSent) {
			AvatarUploader.unregisterReceiver(this);
		}
	}

	// 相机的照片先存到 tempFile
	private Uri saveCameraPhoto(Bitmap bitmap) {
		try {
			// Quality 100 keeps the camera image at full quality. Its size is reduced later, in
			// crop.
			FileOutputStream out = new FileOutputStream(AvatarUploader.tempFile);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			// A file Uri is enough here, because the Uri is only opened by this activity's own
			// content resolver.
			return Uri.fromFile(AvatarUploader.tempFile);
		} catch (IOException e) {
			Log.e(TAG, "saveCameraPhoto: " + e);
			return null;
		}
	}

	// 居中裁剪成正方形，缩放到 AVATAR_SIZE，以JPEG存到 finalFile
	private boolean crop(Uri photo) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(photo, options);
			// The shorter side sets both the square's size and the sample size. A source that
			// cannot be decoded gives 0 or -1 and fails the check below.
			int side = Math.min(options.outWidth, options.outHeight);
			if (side <= 0) {
				return false;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			// For example, with a 1200x900 photo the side is 900. The sample size grows from 1 to
			// 2 (450) and to 4 (225), then stops at 8 because 112 is under 200. The image is
			// decoded at about 300x225.
			while (side / (options.inSampleSize * 2) >= AVATAR_SIZE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(photo, options);
			if (bitmap == null) {
				return false;
			}
			// The side is recomputed from the decoded bitmap, because sampling has changed the
			// dimensions.
			side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// The crop is centered on the longer axis. In the 300x225 example, the x offset is
			// (300-225)/2 = 37 and the y offset is 0.
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
			// For example, a square with side 225 is scaled to 200x200, while a square with side
			// 150 stays 150x150.
			Bitmap avatar = Bitmap.createScaledBitmap(square, Math.min(side, AVATAR_SIZE), Math.min(side, AVATAR_SIZE), true);
			FileOutputStream out = new FileOutputStream(AvatarUploader.finalFile);
			try {
				// The compress result is returned, so a failed write reports false and
				// onActivityResult shows the failure toast.
				return avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "crop: " + e);
			return false;
		}
	}

	private Bitmap decode(Uri photo, BitmapFactory.Options options) throws IOException {
		// Opening through the content resolver handles both the content Uri from the gallery and
		// the file Uri of the saved camera photo.
		InputStream in = getContentResolver().openInputStream(photo);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
