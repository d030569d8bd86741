package com.ct108.usersdk.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names what a method handles: a view id name for a dialog's click handler, or a dialog key for a
 * UserCenter method. Read at run time by ReflectionHelper.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InjectHandlerEvent {
	/**
	 * Runtime retention lets getAnnotation find it. Several id names are separated by commas.
	 */
	String name();
}
