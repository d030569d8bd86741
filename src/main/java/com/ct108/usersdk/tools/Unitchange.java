package com.ct108.usersdk.tools;

import android.content.Context;

import com.ct108.tcysdk.tools.Tools;

/**
 * dp and px conversion for the user dialogs; the friend SDK's Tools does the work.
 */
public class Unitchange {

	/**
	 * Results are the same as the friend SDK's Tools for the same context.
	 */
	public static int dip2px(Context context, float dipValue) {
		return Tools.dip2px(context, dipValue);
	}

	public static int px2dip(Context context, float pxValue) {
		return Tools.px2dip(context, pxValue);
	}
}
