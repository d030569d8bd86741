package com.ct108.tcysdk.dialog;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The windows on the screen (dialogs, the SDK's popups and floating button), found by a view id name. */
final class FriendWindows {

	private FriendWindows() {
	}

	/** The root views of the app's windows, bottom first. */
	@SuppressWarnings("unchecked")
	static List<View> windows() {
		try {
			Class<?> global = Class.forName("android.view.WindowManagerGlobal");
			Object instance = global.getMethod("getInstance").invoke(null);
			Field views = global.getDeclaredField("mViews");
			views.setAccessible(true);
			return new ArrayList<View>((List<View>) views.get(instance));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The newest shown window holding a view of this id name, or null. */
	static View window(String name) {
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			if (roots.get(i).isShown() && FriendScreens.find(roots.get(i), name) != null) {
				return roots.get(i);
			}
		}
		return null;
	}

	/** The view of this id name in the newest window that has one. */
	static View in(String name) {
		View root = window(name);
		assertNotNull("no window shows a view " + name, root);
		return FriendScreens.find(root, name);
	}
}
