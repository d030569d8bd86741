/*
 * Runs the program's start as one test. It starts StandInServer with two users made friends,
 * launches the game and its friend plugin, and logs in as the first user. It prints the friend
 * list, opens the friend list dialog and prints every visible text on screen. It then draws all
 * windows into start-screen.png. Each step waits for its result or idles the main looper, because
 * answers from the server and screen updates arrive on the main thread.
 */
package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.uc108.mobile.runtime.AloneActivity;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.Accounts;
import standin.FriendApi;
import standin.StandInServer;
import testsupport.GameStart;
import testsupport.Wait;

/**
 * The start of the program: the game's part and no more. Runs under Robolectric with
 * `mvn -B test -Dtest=StartExample`; prints what the app shows and answers, and writes the screen
 * to start-screen.png in the build folder.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/** The stand-in game's id; the friend SDK's app id is 1880000 + it. */
	private static final int GAME_ID = 5;

	@Test
	public void start() throws Exception {
		StandInServer.start();
		// A clock-based suffix gives new names on each run; sex 1 is passed to the login below.
		Accounts.User me = Accounts.add("小明" + (System.nanoTime() % 10000), "secret1");
		me.sex = 1;
		Accounts.User friend = Accounts.add("小红" + (System.nanoTime() % 10000), "secret2");
		// The server records the friendship before login, so the friend list fetched at login
		// includes it.
		FriendApi.befriend(me.id, friend.id);
		say("server stand-in on 127.0.0.1:" + StandInServer.PORT + "; user " + me.id + " " + me.name + ", friend "
				+ friend.id + " " + friend.name);

		ActivityController<AloneActivity> game = GameStart.launch();
		say("launched " + game.get().getClass().getName());
		InterfaceTcyFriend plugin = GameStart.friendPlugin();
		say("friend plugin " + plugin.getClass().getName() + " " + plugin.getPluginVersion());

		plugin.loginFriend(me.id, me.name, GAME_ID, me.token, me.sex);
		// Waits for the flag set when the friend list arrives, then idles so the rest of the login
		// work runs.
		Wait.until("the friend list", () -> GlobalData.getInstance().isgotfriendlist);
		idle(1000);
		say("logged in: isFriend(" + friend.id + ") = " + plugin.isFriend(friend.id) + ", remark \""
				+ plugin.getRemarkName(friend.id) + "\"");
		List<FriendData> friends = GlobalData.getInstance().friendlist;
		// The list may still be null, so its size prints as 0.
		say("friend list (" + (friends == null ? 0 : friends.size()) + "):");
		if (friends != null) {
			for (FriendData data : friends) {
				say("  " + data.FriendId + " " + data.FriendName + " state " + data.State);
			}
		}

		plugin.showFriendListDialog();
		// Idles long enough for the dialog to build and fill its views before they are read.
		idle(2000);
		say("on screen:");
		for (View root : windows()) {
			say("  window " + root.getClass().getSimpleName() + " " + root.getWidth() + "x" + root.getHeight());
			printTexts(root, "    ");
		}
		// The folder holding robolectric.properties is the test classes folder; its parent is the
		// build folder where the PNG goes.
		File testClasses = new File(StartExample.class.getResource("/robolectric.properties").toURI()).getParentFile();
		File png = screenshot(game.get(), new File(testClasses.getParentFile(), "start-screen.png"));
		say("screen written to " + png);
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}

	/** Lets the app's main thread and its requests run for a while. */
	private static void idle(long millis) throws InterruptedException {
		// Alternates running queued main-thread work with short sleeps until the time is up, so
		// work started by requests can post back and run.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** The root views of the app's windows, bottom first. */
	@SuppressWarnings("unchecked")
	private static List<View> windows() throws Exception {
		// Reads the private mViews list of WindowManagerGlobal by reflection and returns a copy,
		// so later window changes do not affect the caller's loop.
		Class<?> global = Class.forName("android.view.WindowManagerGlobal");
		Object instance = global.getMethod("getInstance").invoke(null);
		Field views = global.getDeclaredField("mViews");
		views.setAccessible(true);
		return new ArrayList<View>((List<View>) views.get(instance));
	}

	private static void printTexts(View view, String indent) {
		// A hidden view hides its whole subtree, so nothing under it is printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// The resource entry name is looked up only for views with a positive id; others print
			// an empty id.
			String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
			say(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Recurses with the same indent, so all texts of one window print at one level.
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i), indent);
			}
		}
	}

	/** Draws every window where it stands on the screen, dimming behind dialogs that ask for it. */
	private static File screenshot(AloneActivity activity, File file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the size of the activity's decor view, which covers the screen, and
		// starts black.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		for (View root : windows()) {
			if (!root.isShown()) {
				continue;
			}
			ViewGroup.LayoutParams params = root.getLayoutParams();
			// A window that asks to dim behind darkens everything drawn so far; dimAmount 0.6
			// gives alpha 153 (255 × 0.6).
			if (params instanceof WindowManager.LayoutParams
					&& (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (255 * ((WindowManager.LayoutParams) params).dimAmount), 0, 0, 0));
			}
			// Each window is drawn at its screen position; save and restore undo the translation
			// before the next window.
			int[] at = new int[2];
			root.getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			root.draw(canvas);
			canvas.restore();
		}
		// Writes the bitmap as PNG at full quality and returns the file for printing.
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
