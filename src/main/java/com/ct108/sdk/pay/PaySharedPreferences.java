/*
 * Reads and writes int values in the app-private "ct108_pay" preferences file.
 */
package com.ct108.sdk.pay;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 支付模块保存的本地设置（如上一次成功的支付方式）
 */
public class PaySharedPreferences {
	private static final String NAME = "ct108_pay";

	/**
	 * @return 保存的值，没有保存过时为0
	 */
	public static int GetIntgerValue(Context context, String key) {
		// A stored 0 cannot be told apart from a key that was never saved.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE)
				.getInt(key, 0);
	}

	public static void SetIntgerValue(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		editor.commit();
	}
}
