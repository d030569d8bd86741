/*
 * Keeps a single floating button over the current top Activity. When the top Activity changes,
 * showFloatingWindow detaches from the old one, inflates the layout and builds window params for
 * the new one, then adds the view once. onDestroy releases the views of the Activity being
 * destroyed. The wanted red-dot state lives in isRedCircleShown, so it carries over when the
 * button is rebuilt for another Activity.
 */
package com.ct108.tcysdk.floatingwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.dialog.DialogMain;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.Tools;

/**
 * The SDK's button floating over the top Activity (layout tcy_floatingwindow), at the left edge a
 * third of the way down. A click opens the main dialog; the red dot marks unread messages or
 * invites. Hidden while an SDK dialog is open. Call it on the UI thread.
 */
@SuppressLint("RtlHardcoded")
public class FloatingWindow implements View.OnClickListener {

	private static FloatingWindow instance = null;

	private Activity activity;		// the Activity whose window holds the button
	private WindowManager windowManager;
	private LayoutParams params;
	private View layout;
	private View redcircle;
	private View animation;
	/**
	 * True only while layout is added to windowManager. It stops the view from being added twice
	 * or removed when it is not attached.
	 */
	private boolean isShowing = false;
	private boolean isRedCircleShown = false;

	public static FloatingWindow getInstance() {
		if (instance == null)
			instance = new FloatingWindow();
		return instance;
	}

	public void showFloatingWindow() {
		Context top = Tcysdk.getInstance().getTopContext();
		// Does nothing unless the user is logged in, the SDK shows UI, and the top context is an
		// Activity, whose WindowManager hosts the button.
		if (!GlobalData.getInstance().islogined || !Tcysdk.getInstance().needUI()
				|| !(top instanceof Activity))
			return;
		// The view is removed from the old Activity before the rebuild, which clears isShowing so
		// the new view is added below.
		if (activity != top) {
			removeView();
			attach((Activity) top);
		}
		if (isShowing)
			return;
		try {
			windowManager.addView(layout, params);
			isShowing = true;
		} catch (WindowManager.BadTokenException e) {
			LogTcy.LogD("floating window not shown: " + e.getMessage());
		}
	}

	public void hideFloatingWindow() {
		removeView();
	}

	public void showRedCircle() {
		isRedCircleShown = true;
		// The dot and the glow change only when the dot was not already visible, so repeated calls
		// don't restart the animation. Before attach, only the flag is set.
		if (redcircle != null && redcircle.getVisibility() != View.VISIBLE) {
			redcircle.setVisibility(View.VISIBLE);
			playAnimation();
		}
	}

	public void hideRedCircle() {
		isRedCircleShown = false;
		if (redcircle != null) {
			redcircle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The button's window position; 0 when it was never attached.
	 */
	public int getX() {
		return params == null ? 0 : params.x;
	}

	public int getY() {
		return params == null ? 0 : params.y;
	}

	/**
	 * Acts only when c is the Activity the button is attached to. Nulling the views drops
	 * references to that Activity, and because activity is null, the next show attaches afresh.
	 */
	public static void onDestroy(Context c) {
		if (instance != null && instance.activity == c) {
			instance.removeView();
			instance.activity = null;
			instance.layout = null;
			instance.redcircle = null;
			instance.animation = null;
		}
	}

	@Override
	public void onClick(View v) {
		hideRedCircle();
		// Opens the message tab when Tools.hasNewMessage reports something new, otherwise the
		// friend tab.
		new DialogMain(Tools.hasNewMessage() ? DialogMain.TAB_MESSAGE : DialogMain.TAB_FRIEND).show(true);
	}

	private void attach(Activity a) {
		activity = a;
		windowManager = a.getWindowManager();
		layout = View.inflate(a, Tools.getIdByName(a, "layout", "tcy_floatingwindow"), null);
		layout.findViewById(Tools.getIdByName(a, "id", "floatingbutton")).setOnClickListener(this);
		redcircle = layout.findViewById(Tools.getIdByName(a, "id", "redcircle"));
		animation = layout.findViewById(Tools.getIdByName(a, "id", "animation"));
		// Restores the red-dot state kept across Activities.
		redcircle.setVisibility(isRedCircleShown ? View.VISIBLE : View.INVISIBLE);

		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		params = new LayoutParams();
		// A sub-panel of the Activity's window that takes no focus and lets touches outside the
		// button pass through.
		params.type = LayoutParams.TYPE_APPLICATION_SUB_PANEL;
		params.format = PixelFormat.RGBA_8888;
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		// Left edge, one third of the way down; for example, a screen 1920 px tall gives y = 640.
		params.y = dm.heightPixels / 3;
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
	}

	private void removeView() {
		if (isShowing) {
			isShowing = false;
			try {
				// isShowing was cleared first, so a failed removal still leaves the button counted
				// as hidden.
				windowManager.removeView(layout);
			} catch (IllegalArgumentException e) {
				// the Activity's window is already gone
			}
		}
	}

	// a short glow around the button when something new arrives
	private void playAnimation() {
		// There is nothing to animate before attach or after onDestroy.
		if (animation == null)
			return;
		animation.setVisibility(View.VISIBLE);
		animation.startAnimation(AnimationUtils.loadAnimation(activity,
				Tools.getIdByName(activity, "anim", "tcy_floatingwindowanimation")));
	}
}
