/*
 * Checks that CtImageLoader records each loaded image per user and image type, and that the record
 * can be queried, replaced and removed. The test writes a red 4x4 PNG to the cache folder under
 * the name the loader will ask for. It loads the image through a file URL and waits for the
 * listener's bitmap. Then it checks the record, with and without the URL, for the right and wrong
 * URL and type.
 */
package com.uc108.ctimageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.uc108.ctimageloader.data.ImageData;
import com.uc108.ctimageloader.listener.CtImageLoadingListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class CtImageLoaderTest {

	@Test
	public void loadedImageIsRecordedAndItsRecordReadReplacedAndDeleted() throws Exception {
		CtImageLoader loader = CtImageLoader.getInstance();
		// init is given the application before any other call on the loader.
		loader.init(RuntimeEnvironment.getApplication());
		// The user key includes the clock, so records from earlier runs do not match.
		String user = "u" + System.nanoTime();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		// The loader asks for "<url>@!<type>": the file of that name stands for the styled image.
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		FileOutputStream out = new FileOutputStream(new File(dir, user + ".png@!100-100"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The URL names the file without the suffix; only the file with "@!100-100" added exists,
		// so loading succeeds only if the loader adds the type.
		String url = "file://" + new File(dir, user + ".png").getAbsolutePath();
		final Bitmap[] loaded = new Bitmap[1];
		// Nothing is recorded before the load.
		assertFalse(loader.isLocalImageExist(user, null, "100-100"));

		loader.loadImage(user, url, "100-100", new CtImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View view) {
			}

			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loaded[0] = loadedImage;
			}

			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		Wait.until("image loaded", () -> loaded[0] != null);

		// A null URL matches any recorded URL for the user and type; another URL or another type
		// does not match.
		assertTrue(loader.isLocalImageExist(user, url, "100-100"));
		assertTrue(loader.isLocalImageExist(user, null, "100-100"));
		assertFalse(loader.isLocalImageExist(user, url + "x", "100-100"));
		assertFalse(loader.isLocalImageExist(user, url, "200-200"));
		// setImageData overwrites the user's record for the type with a new URL.
		loader.setImageData(new ImageData(user, "http://fdsimg.example/new.jpg", "100-100"));
		assertEquals("http://fdsimg.example/new.jpg", loader.getLocalImageData(user, "100-100").url);
		// deleteImageData takes only the user, and afterward neither the record nor the
		// image-exists check finds anything.
		loader.deleteImageData(user);
		assertNull(loader.getLocalImageData(user, "100-100"));
		assertFalse(loader.isLocalImageExist(user, null, "100-100"));
	}
}
