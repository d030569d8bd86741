/*
 * Checks that BusinessUtils.init creates the game's common, temp and update folders and puts the
 * update folder under the activity's files folder.
 */
package com.uc108.mobile.library.mcagent;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BusinessUtilsTest {

	@Test
	public void gameWorkingFoldersExistAfterInit() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BusinessUtils.init(activity);
		// Each path is passed as the assertion message, so a failure names the missing folder.
		for (String dir : new String[] { BusinessUtils.getCommonDirectory(), BusinessUtils.getTempDirectory(),
				BusinessUtils.getUpdateDirectory() }) {
			assertTrue(dir, new File(dir).isDirectory());
		}
		assertTrue(BusinessUtils.getUpdateDirectory().startsWith(activity.getFilesDir().getAbsolutePath()));
	}
}
