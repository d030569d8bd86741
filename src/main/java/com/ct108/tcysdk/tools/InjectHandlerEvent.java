/*
 * Kept at run time and allowed only on methods, so its name can be read by reflection.
 */
package com.ct108.tcysdk.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件处理方法：name为控件的id名，多个用逗号分开（见ReflectionHelper）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface InjectHandlerEvent {

	String name();
}
