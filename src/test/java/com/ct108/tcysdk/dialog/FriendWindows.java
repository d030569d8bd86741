package com.ct108.tcysdk.dialog;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The windows on the screen (dialogs, the SDK's popups and floating button), found by a view id name; and their pictures. */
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

	/** Draws the window root on a dark ground to screens/NAME.png in the build folder. */
	static File png(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.DKGRAY);
		root.draw(canvas);
		File testClasses = new File(FriendWindows.class.getClassLoader().getResource("robolectric.properties").toURI()).getParentFile();
		File file = new File(testClasses.getParentFile(), "screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
