package com.ct108.usersdk.tools;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.sdk.common.PackageUtils;

import java.lang.reflect.Method;

/**
 * Calls the method annotated with @InjectHandlerEvent for a clicked view; the user SDK's twin of
 * the friend SDK's ReflectionHelper. The annotation's name is the view's id name; several names may
 * be given separated by commas.
 */
public class ReflectionHelper {

	private static boolean isCurrentMethod(String name, int id) {
		for (String n : name.split(",")) {
			// Empty names, as from "a,,b" or a trailing comma, are skipped.
			if (n.trim().length() == 0) continue;
			// Ids are looked up by name in the SDK context on each click.
			if (PackageUtils.getIdByName(Ct108Sdk.getContext(), "id", n.trim()) == id) return true;
		}
		return false;
	}

	/**
	 * Only methods declared on the object's own class are searched; the handler is called with no
	 * arguments.
	 */
	public static void onExecuteClick(Object object, int id) {
		// Private methods are found, but inherited ones are not. The order is unspecified, so if
		// two methods name the same id, either may run.
		for (Method m : object.getClass().getDeclaredMethods()) {
			InjectHandlerEvent inject = m.getAnnotation(InjectHandlerEvent.class);
			if (inject != null && isCurrentMethod(inject.name(), id)) {
				try {
					// Needed because handlers such as onShutDown are private.
					m.setAccessible(true);
					// The handler must take no arguments. Otherwise the exception is printed and
					// nothing runs.
					m.invoke(object);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// At most one handler runs per click, even when it threw.
				return;
			}
		}
	}
}
