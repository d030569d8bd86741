package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserActivity;
import com.ct108.sdk.usercenter.UserData;
import com.uc108.mobile.runtime.AloneActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Accounts;
import standin.StandInServer;

/**
 * Plays the player on the account screens: starts the UserActivity the SDK asked for, as the system
 * would, and reads, fills and taps the views of the dialog it shows by their id names.
 */
public final class UserScreens {

	private UserScreens() {
	}

	/** Results the SDK reported to the game, as "action:code". */
	public static final List<String> results = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Added to the time-based suffixes, so two calls within the same clock tick still give
	 * different values.
	 */
	private static int serial;

	/**
	 * The game's start for the account screens: the server stand-in, the game's activity, the SDK's
	 * context (handed on by the plugin glue) and the game's result callback.
	 */
	public static AloneActivity start() {
		StandInServer.start();
		AloneActivity game = GameStart.launch().get();
		// Cleared on every start, because results is static and outlives a test.
		results.clear();
		Ct108UserSdk.init((action, code, message) -> results.add(action + ":" + code));
		return game;
	}

	/** A new account on the sign-in server, password "abc123"; its name has a '~', so it may be renamed. */
	public static Accounts.User user(String prefix) {
		// For example, prefix "u", nanoTime % 100000 = 4321 and serial 7 give "u~43217".
		return Accounts.add(prefix + "~" + (System.nanoTime() % 100000) + (serial++), "abc123");
	}

	/** A phone number no account has yet. */
	public static String phone() {
		// Eight digits follow "138": (nanoTime / 1000 + serial) % 10^8, padded with zeros, so 42
		// gives 13800000042.
		return "138" + String.format("%08d", (System.nanoTime() / 1000 + serial++) % 100000000);
	}

	/** Waits until the SDK reported this result ("action:code"). */
	public static void reported(String result) {
		Wait.until("result " + result + " in " + results, () -> results.contains(result));
	}

	/** Logs the user in as the game does with known credentials (saving the account on the device). */
	public static void login(Accounts.User user) {
		Ct108UserSdk.LoginByUserinfo(user.name, user.password);
		open("DIALOG_USER_LOGINBYUSERINFO");
		Wait.until(user.name + " logged in", () -> user.name.equals(UserData.getInstance().getUserName()));
		// Cleared so the login's own results cannot satisfy a later reported().
		results.clear();
	}

	/** Starts the screen the SDK asked for last and checks it is the one named. */
	public static Activity open(String mode) {
		// This takes the intent off Robolectric's queue, so the same screen is not opened twice;
		// asked() only peeks at it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no account screen was asked for (expected " + mode + ")", intent);
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(mode, intent.getStringExtra("DIALOG_MODE"));
		// Robolectric starts no activity on its own, so the UserActivity is built from the intent
		// here.
		Activity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The screen asked for last, without starting it; null when none. */
	public static String asked() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return intent == null ? null : intent.getStringExtra("DIALOG_MODE");
	}

	/** The screen's dialog: the last one shown that is still showing, leaving out loading indicators. */
	public static Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		Dialog latest = null;
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			Context context = dialog.getContext();
			// A dialog that holds a view named progress counts as a loading indicator and is
			// passed over.
			if (dialog.findViewById(context.getResources().getIdentifier("progress", "id", context.getPackageName())) != null) {
				continue;
			}
			if (dialog.isShowing()) {
				return dialog;
			}
			// When nothing is showing, the most recent dismissed dialog is returned, so a screen
			// can still be read after it closes.
			if (latest == null) {
				latest = dialog;
			}
		}
		assertNotNull("no dialog was shown", latest);
		return latest;
	}

	public static View view(String name) {
		// The dialog is looked up afresh on every call, so the lookup follows the screen as it
		// changes.
		Dialog dialog = dialog();
		int id = dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName());
		View view = dialog.findViewById(id);
		assertNotNull("no view " + name + " on the screen", view);
		return view;
	}

	/** The view of this name inside root (for screens with pages that reuse ids). */
	public static View view(View root, String name) {
		View view = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
		assertNotNull("no view " + name + " in " + root, view);
		return view;
	}

	public static String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	public static void type(String name, String text) {
		((TextView) view(name)).setText(text);
	}

	public static void tap(String name) {
		view(name).performClick();
		// Idling lets the work the click posted run before the next step.
		ShadowLooper.idleMainLooper();
	}
}
