/*
 * Runs AvatarUploader end to end under Robolectric. startUpload launches SelectPhotoDialogActivity
 * from a bare activity; the test builds that activity from the launched intent, clicks a button,
 * and answers the camera or gallery request itself. The upload result then arrives through a
 * Result, which pick() waits on. Success is checked against the object and portrait record FdsApi
 * holds; failure is checked by the callback's fields and by the missing record.
 */
package com.ct108.sdk.avatarUploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.ct108.sdk.avatarUploader.ui.SelectPhotoDialogActivity;
import com.uc108.mobile.ddlt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import standin.Accounts;
import standin.FdsApi;
import standin.StandInServer;
import testsupport.Wait;

/** The game's avatar upload: pick a photo (the camera and gallery are played by the test), upload, bind. */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploaderTest {
	private Accounts.User user;
	private Activity game;
	/**
	 * One Result per test instance, which JUnit creates afresh for each test.
	 */
	private Result result = new Result();

	static class Result implements AvatarUploader.Callback {
		/**
		 * Only done is volatile. Each callback writes its other fields before done, so reading
		 * them after seeing done true gets the written values.
		 */
		volatile boolean done;
		String url;
		String message;
		Exception exception;

		@Override
		public void onSuccess(String url, String localPath) {
			this.url = url;
			done = true;
		}

		@Override
		public void onFailure(String message, Exception exception) {
			this.message = message;
			this.exception = exception;
			done = true;
		}
	}

	@Before
	public void setUp() {
		StandInServer.start();
		// Makes external storage report mounted for the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		user = Accounts.add("avatar" + UUID.randomUUID(), "pw");
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Starts the upload and answers the picker's request for a photo as the camera or gallery app. */
	private SelectPhotoDialogActivity pick(String token, int button, Uri galleryPhoto) throws Exception {
		AvatarUploader.startUpload(game, "1880001", user.id, token, true, result);
		Intent started = shadowOf(game).getNextStartedActivity();
		// Built from the exact intent startUpload sent, so its extras reach the picker.
		SelectPhotoDialogActivity picker = Robolectric.buildActivity(SelectPhotoDialogActivity.class, started).setup().get();
		picker.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
		Intent answer;
		// A null gallery photo means the camera path. There the request must be an image capture,
		// answered with a bitmap under the data extra. Otherwise it must be a pick, answered with
		// the photo's uri.
		if (galleryPhoto == null) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
			answer = new Intent().putExtra("data", photo());
		} else {
			assertEquals(Intent.ACTION_PICK, request.intent.getAction());
			answer = new Intent().setData(galleryPhoto);
		}
		// Delivering RESULT_OK hands the answer to the picker's onActivityResult, after which the
		// test waits for the upload callback.
		shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, answer);
		Wait.until("the avatar callback", () -> result.done);
		return picker;
	}

	private static Bitmap photo() {
		// 320x240, not square, so the 200x200 stored avatar shows the photo was cropped and
		// scaled.
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		return photo;
	}

	@Test
	public void cameraPhotoIsCroppedUploadedAndBoundAsPortrait() throws Exception {
		SelectPhotoDialogActivity picker = pick(user.token, R.id.btn_camera, null);

		FdsApi.Portrait portrait = FdsApi.PORTRAITS.get(user.id);
		// The reported address is the image host followed by the stored key. The key starts with
		// Portrait/ and the prefixed user id.
		assertEquals("http://fdsimgtest.debug.example/" + portrait.key, result.url);
		assertTrue(portrait.key, portrait.key.startsWith("Portrait/ct" + user.id + "-"));
		byte[] stored = FdsApi.object(portrait.key).data;
		Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		assertEquals(200, avatar.getWidth());
		assertEquals(200, avatar.getHeight());
		// The picker has finished itself once the upload succeeded.
		assertTrue(picker.isFinishing());
	}

	@Test
	public void refusedUploadIsReportedThroughOnFailure() throws Exception {
		File photo = new File(game.getCacheDir(), "gallery.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// A wrong token takes the gallery photo into a refused upload.
		pick("wrong-token", R.id.btn_photo, Uri.fromFile(photo));

		assertNull(result.url);
		// Failure carries the uploader's own message and the storage SDK's exception, and no
		// portrait gets bound.
		assertEquals("上传失败", result.message);
		assertTrue(result.exception instanceof OSSException);
		assertNull(FdsApi.PORTRAITS.get(user.id));
	}
}
