package testsupport;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/** Waits for the app's asynchronous work: runs the main looper until a condition holds. */
public final class Wait {

	private Wait() {
	}

	public static void until(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		ShadowLooper.idleMainLooper();
	}
}
