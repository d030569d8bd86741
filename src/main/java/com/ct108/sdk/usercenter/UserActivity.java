package com.ct108.sdk.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The activity every account screen runs in: it runs the UserCenter handler whose InjectHandlerEvent
 * name is the DIALOG_MODE extra, with itself as the context. The screen finishes it when it closes;
 * an absent or unknown mode finishes it at once.
 */
public class UserActivity extends Activity {
	private static final String TAG = "UserActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		String mode = getIntent().getStringExtra(DialogHelper.DIALOG_MODE);
		Method handler = findHandler(mode);
		if (handler == null) {
			Log.e(TAG, "no user dialog " + mode);
			finish();
			return;
		}
		try {
			// The handler must be static and take one parameter that accepts this activity.
			// Finishing the activity is then up to the handler.
			handler.invoke(null, this);
		} catch (Exception e) {
			Log.e(TAG, "user dialog " + mode + " failed", e);
			// A handler that throws finishes the activity at once.
			finish();
		}
	}

	private static Method findHandler(String mode) {
		if (mode == null) {
			return null;
		}
		// getDeclaredMethods returns methods in no set order, so each name should appear on only
		// one method.
		for (Method m : UserCenter.class.getDeclaredMethods()) {
			InjectHandlerEvent event = m.getAnnotation(InjectHandlerEvent.class);
			if (event != null && mode.equals(event.name()) && Modifier.isStatic(m.getModifiers())) {
				return m;
			}
		}
		return null;
	}
}
