/*
 * Sends a view click to a handler method chosen by the InjectHandlerEvent annotation.
 * onExecuteClick scans the object's own declared methods and, for each annotated one, splits the
 * annotation name on commas. It resolves each name to an "id" resource and invokes the first
 * method whose list contains the clicked id. Handlers must take no parameters, since they are
 * invoked with none.
 */
package com.ct108.tcysdk.tools;

import com.ct108.tcysdk.Tcysdk;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class ReflectionHelper {
	private interface MethodCompare<T>{
		boolean isCurrentMethod(String name, T val);
	}

	static MethodCompare<Integer> idCompare  = new MethodCompare<Integer>() {
		@Override
		public boolean isCurrentMethod(String name, Integer val) {
			int id = val;
			// One method can serve several views; "btn_ok, btn_cancel" is trimmed into two names,
			// and each is resolved separately.
			String[] tmps = name.split(",");
			for(String n : tmps) {
				if(n.trim().length() == 0) continue;
				int rid = Tools.getIdByName(Tcysdk.getInstance().getContext(), "id", n.trim());
				if(rid == id) return true;
			}
			return false;
		}
	};

	static MethodCompare<String> nameCompare = new MethodCompare<String>() {
		@Override
		public boolean isCurrentMethod(String name, String val) {
			// Matches the annotation name against a plain string, ignoring case.
			return name.equalsIgnoreCase(val);
		}
	};

	public static <T> Method getMethod(Method[] methods, T val,  MethodCompare<T> compare) {
		if(compare == null || val == null || methods == null) return null;
		for(Method m : methods) {
			Annotation annotation = m.getAnnotation(InjectHandlerEvent.class);
			if(annotation != null) {
				InjectHandlerEvent inject = (InjectHandlerEvent) annotation;
				String name = inject.name();
				// An annotated method with a blank name ends the search with null, even when a
				// later method would match.
				if(name == null || name.trim().length() == 0) return null;
				if(compare.isCurrentMethod(name.trim(), val)) return m;
			}
		}
		return null;
	}

	public static void onExecuteClick(Object object, int id) {
		// getDeclaredMethods skips inherited methods, so handlers in a superclass are not found.
		Method m = getMethod(object.getClass().getDeclaredMethods(), id, idCompare);
		if(m != null) {
			try {
				m.setAccessible(true);
				m.invoke(object);
			} catch (Exception e) {
				// Errors thrown by the handler or by reflection are printed and not passed on.
				e.printStackTrace();
			}
		}
	}

}
