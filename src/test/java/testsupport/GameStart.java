package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.uc108.mobile.runtime.AloneActivity;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.cocos2dx.plugin.PluginWrapper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;

/** Starts the game as the device does, and plays the engine's part for the game's native side. */
public final class GameStart {

	private GameStart() {
	}

	/**
	 * Starts the stand-alone game from the manifest's launcher entry, up to resumed and visible. Like a
	 * fresh start it has none of the SDK's windows (kept in statics) that an earlier test's game showed
	 * (their window manager is gone, and closing them now would undo this test's layout), nor its place.
	 */
	public static ActivityController<AloneActivity> launch() {
		try {
			Field floating = FloatingWindow.class.getDeclaredField("instance");
			floating.setAccessible(true);
			floating.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// GlobalData.instance is null before the first start, so only an existing instance is
		// reset.
		if (GlobalData.instance != null) {
			GlobalData.instance.dialogBase = null;
			GlobalData.instance.numSDKDialog = 0;
			GlobalData.instance.myPositionData = null;
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// A device lists the caller's own task, with the game in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = launcher.getComponent();
		// The task list is set before setup, so it is already in place during the activity's
		// create and resume.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		ActivityController<AloneActivity> game = Robolectric.buildActivity(AloneActivity.class, launcher).setup();
		return game;
	}

	/** Builds the friend plugin by class name, as the engine does when the game asks for it. */
	public static InterfaceTcyFriend friendPlugin() {
		InterfaceTcyFriend plugin = (InterfaceTcyFriend) PluginWrapper.initPlugin("org/cocos2dx/plugin/TcyFriendSDK");
		// Start-up counts as done once the SDK holds the very same context object as the engine.
		Wait.until("the friend SDK's start-up", () -> Tcysdk.getInstance().getContext() == PluginWrapper.getContext());
		return plugin;
	}
}
