/*
 * Checks the runtime activities. A stand-alone game starts its helpers, runs work on the main
 * thread, exposes itself as the top context and kills its process when destroyed. A platform
 * launch ends the live runtime on the GL thread before starting the new game activity, with or
 * without a library path. The relaunch helper captures stdout to read the game's shutdown lines,
 * so stdout is saved and restored after each test.
 */
package com.uc108.mobile.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.tcysdk.Tcysdk;
import com.uc108.mobile.library.mcagent.BusinessUtils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import testsupport.GameStart;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class RuntimeTest {

	private final PrintStream stdout = System.out;

	@After
	public void restoreOut() {
		System.setOut(stdout);
	}

	@Test
	public void standAloneGameStartsItsHelpersAndForwardsItsLifecycle() {
		// GameStart.launch returns the controller so the test can drive pause, stop and destroy
		// later.
		ActivityController<AloneActivity> game = GameStart.launch();
		AloneActivity activity = game.get();

		assertFalse(Cocos2dxHelper.sRuntimeDestoryed);
		// A stand-alone launch has mode 1 and an empty launch path.
		assertEquals(1, activity.mLaunchMode);
		assertEquals("", activity.mLaunchPath);
		assertTrue(new File(BusinessUtils.getRecommendInfoPath()).getParentFile().equals(activity.getFilesDir()));
		final boolean[] ran = new boolean[1];
		// The flag is set only once the posted work has run on the main thread.
		PluginWrapper.runOnMainThread(() -> ran[0] = true);
		Wait.until("work posted to the main thread", () -> ran[0]);
		assertSame(activity, TcyPluginWrapper.getTopContext());
		assertSame(activity, Tcysdk.getInstance().getTopContext());

		// Destroying the activity clears the top context and kills the process, which
		// ShadowProcess records.
		game.pause().stop().destroy();
		assertNull(TcyPluginWrapper.getTopContext());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void platformLaunchEndsTheLiveRuntimeAndStartsTheGameWithOrWithoutLibrary() throws Exception {
		// A live platform activity, whose runtime the relaunches below must end.
		PlatformActivity live = Robolectric.buildActivity(PlatformActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlatformActivity.class)).setup().get();
		assertFalse(Cocos2dxHelper.sRuntimeDestoryed);
		// The file name comes from mapLibraryName, for example libgame.so on Linux, under
		// java.library.path.
		String library = new File(System.getProperty("java.library.path"), System.mapLibraryName("game")).getAbsolutePath();

		// Without a library the new activity has mode 2 and an empty library path.
		PlatformActivity first = relaunch(live, "/games/a", null);
		assertEquals("/games/a", first.mLaunchPath);
		assertEquals(2, first.mLaunchMode);
		assertEquals("", first.mDynamicLibraryPath);

		// Relaunched from the first game, so it is that runtime that must end this time.
		PlatformActivity second = relaunch(first, "/games/b", library);
		assertEquals("/games/b", second.mLaunchPath);
		assertEquals(library, second.mDynamicLibraryPath);
	}

	/** Starts a platform game from a live one: the old runtime is ended on the GL thread first. */
	private PlatformActivity relaunch(PlatformActivity from, String path, String library) {
		final ByteArrayOutputStream game = new ByteArrayOutputStream();
		System.setOut(new PrintStream(game, true));
		// The GL thread is still busy when the launch comes: the launch waits for the old runtime's end.
		Cocos2dxHelper.runOnGLThread(() -> { try { Thread.sleep(500); } catch (InterruptedException e) { } });
		if (library == null) {
			PlatformActivity.startGameActivity(from, path);
		} else {
			PlatformActivity.startGameActivity(from, path, library);
		}
		// The start call has returned only after the runtime was marked destroyed and the game
		// printed both shutdown lines.
		assertTrue(Cocos2dxHelper.sRuntimeDestoryed);
		assertTrue(game.toString().contains("[game] app delegate released"));
		assertTrue(game.toString().contains("[game] runtime ended"));
		// Restored before building the new activity so its output reaches the console.
		System.setOut(stdout);

		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PlatformActivity.class.getName(), intent.getComponent().getClassName());
		PlatformActivity started = Robolectric.buildActivity(PlatformActivity.class, intent).setup().get();
		// Creating the new activity clears the destroyed flag.
		assertFalse(Cocos2dxHelper.sRuntimeDestoryed);
		return started;
	}
}
