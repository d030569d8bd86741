/*
 * Checks both CloudFds upload paths against the local server started in setUp. Each test waits for
 * the callback, then reads the object back from FdsApi to compare bytes and content type. setUp
 * gives the factory instance a new account's id and token, calls Init, and writes DATA to a cache
 * file for the path upload.
 */
package com.ct108.cloudfds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ct108.cloudfds.callback.UploadCallback;
import com.ct108.cloudfds.library.CloudFds;
import com.ct108.cloudfds.library.CloudFdsFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import standin.Accounts;
import standin.FdsApi;
import testsupport.Wait;

/** Cloud files: a file by path and bytes go through CloudFdsFactory into the object store. */
@RunWith(RobolectricTestRunner.class)
public class CloudFdsTest {
	private static final byte[] DATA = "云存储文件 cloud file".getBytes();

	private CloudFds cloud;
	private Accounts.User user;
	private File file;

	/**
	 * Both callbacks set done last. A waiter that sees done true also sees key or error, since
	 * done is volatile.
	 */
	static class Result extends UploadCallback {
		volatile String key;
		volatile Exception error;
		volatile boolean done;

		@Override
		public void onSuccess(String fileKey) {
			key = fileKey;
			done = true;
		}

		@Override
		public void onProgress(String fileKey, int current, int total) {
		}

		@Override
		public void onFailure(String fileKey, Exception fileException) {
			error = fileException;
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		standin.StandInServer.start();
		// A random UUID makes a new account for every test.
		user = Accounts.add("fds" + UUID.randomUUID(), "pw");
		cloud = CloudFdsFactory.getInstance(RuntimeEnvironment.getApplication());
		cloud.setAppId("1880001");
		cloud.setUserId(user.id);
		cloud.setUserToken(user.token);
		cloud.setDebug(true);
		cloud.Init();
		file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(DATA);
		out.close();
	}

	private void assertStored(Result result, String extension, String contentType) {
		Wait.until("the upload", () -> result.done);
		assertNull(result.error);
		// A key is folder, prefixed user id, a 36-character UUID and the extension, for example
		// Notes/ct7-<uuid>.txt for user 7. The key is the message, so a mismatch shows it.
		assertTrue(result.key, result.key.matches("Notes/ct" + user.id + "-[-0-9a-f]{36}\\." + extension));
		assertArrayEquals(DATA, FdsApi.object(result.key).data);
		assertEquals(contentType, FdsApi.object(result.key).contentType);
	}

	@Test
	public void uploadsAFileByPath() {
		Result result = new Result();
		cloud.asyncUpload(file.getAbsolutePath(), "Notes/", result);
		// Extension and content type come from the file name: note.txt gives txt and text/plain.
		assertStored(result, "txt", "text/plain");
	}

	@Test
	public void uploadsBytes() {
		Result result = new Result();
		// With bytes, the caller supplies the extension and content type, and both are stored as
		// given.
		cloud.asyncUploadBytes(DATA, "dat", "application/x-test", "Notes/", result);
		assertStored(result, "dat", "application/x-test");
	}
}
