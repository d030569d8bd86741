/*
 * Opens and closes the SDK's user activity, com.ct108.sdk.usercenter.UserActivity, which is
 * addressed by class name inside the package of the SDK context. The DIALOG_* string constants are
 * the values passed in the DIALOG_MODE extra to say which screen to show. showUserDialog builds an
 * explicit intent, copies any extra parameters into it as strings, and starts the activity.
 * closeUserDialog finishes the given context only when that context is that same activity, so it
 * does nothing for any other screen. Both methods print or ignore their exceptions and never throw
 * them to the caller.
 */
package com.ct108.usersdk.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ct108.sdk.Ct108Sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * 页面切换帮助类
 */
public class DialogHelper {
	/**
	 * Intent extra key that carries one of the dialog mode values below.
	 */
	public final static String DIALOG_MODE = "DIALOG_MODE";

	public final static String DIALOG_MODIFY_USERNAME_AND_PASSWORD = "DIALOG_MODIFY_USERNAME_AND_PASSWORD";
	public final static String DIALOG_INPUT_USERNAME = "DIALOG_INPUT_USERNAME";
	public final static String DIALOG_USER_REGISTER_NORMAL = "DIALOG_USER_REGISTER_NORMAL";
	public final static String DIALOG_USER_REGISTER_ONEKEY = "DIALOG_USER_REGISTER_ONEKEY";
	public final static String DIALOG_USER_CENTER = "DIALOG_USER_CENTER";
	public final static String DIALOG_USER_SWITCHACCOUNT_SIMGLR = "DIALOG_USER_SWITCHACCOUNT_SIMGLR";
	public final static String DIALOG_USER_LOGINBYUSERINFO = "DIALOG_USER_LOGINBYUSERINFO";
	public final static String DIALOG_USER_SWITCHACCOUNT = "DIALOG_USER_SWITCHACCOUNT";
	public final static String DIALOG_USER_MODIFYPWDBYHARDINFO = "DIALOG_USER_MODIFYPWDBYHARDINFO";
	public final static String DIALOG_USER_MODIFYPWDBYPHONE = "DIALOG_USER_MODIFYPWDBYPHONE";
	public final static String DIALOG_USER_MODIFYPWDBYPASSWORD = "DIALOG_USER_MODIFYPWDBYPASSWORD";
	public final static String DIALOG_USER_MODIFYNAME = "DIALOG_USER_MODIFYNAME";
	public final static String DIALOG_USER_MODIFYSEX = "DIALOG_USER_MODIFYSEX";
	public final static String DIALOG_USER_MOBILEBIND = "DIALOG_USER_MOBILEBIND";
	public final static String DIALOG_USER_MOBILEBINDED = "DIALOG_USER_MOBILEBINDED";
	public final static String DIALOG_USER_MOBILEUNBIND = "DIALOG_USER_MOBILEUNBIND";
	public final static String DIALOG_USER_MOBILEBINDED_AND_UNOPEN = "DIALOG_USER_MOBILEBINDED_AND_UNOPEN";
	public final static String DIALOG_USER_MOBILEUNBINDANDBIND = "DIALOG_USER_MOBILEUNBINDANDBIND";
	public final static String DIALOG_USER_ACTIVITY = "DIALOG_USER_ACTIVITY";
	public final static String DIALOG_PROMPT = "DIALOG_PROMPT";
	public final static String DIALOG_USER_AUTOLOGIN = "DIALOG_USER_AUTOLOGIN";
	public final static String DIALOG_FIND_PASSWORD_BY_PHONE = "DIALOG_FIND_PASSWORD_BY_PHONE";
	public final static String DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE = "DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE";
	public final static String DIALOG_BIND_OPENING = "DIALOG_BIND_OPENING";

	/**
	 * The value ends in an extra S that the name lacks, so receivers must compare against this
	 * constant, not a hand-written string.
	 */
	public final static String DIALOG_MOBILE_SMS_LOGIN = "DIALOG_MOBILE_SMS_LOGINS";

	public final static String OPEN_MOBILE_LOGIN = "OPEN_MOBILE_LOGIN"; // 开通免密码手机登录
	public final static String MODIFY_MOBILE_LOGIN = "MODIFY_MOBILE_LOGIN"; // 修改免密码手机登录手机号
	public final static String VERIFY_HADBIND_MOBILE = "VERIFY_HADBIND_MOBILE"; // 修改免密码手机登录手机号时的第一验证步骤

	/**
	 * Value rather than an extra key; it is the string YES.
	 */
	public static final String FROM_USERCENTER = "YES";

	public static void showUserDialog(String dialogMode) {
		showUserDialog(dialogMode, null);
	}

	/*
	 * 切换到用户的登陆注册Activity
	 */
	public static void showUserDialog(String dialogMode,
			HashMap<String, Object> params) {
		Context ctx = Ct108Sdk.getContext();
		// Without an SDK context there is nothing to launch from, so the call only logs and
		// returns.
		if (ctx == null) {
			Log.d("Ct108UserSDK", "未初始化SDK");
			return;
		}
		try {

			Intent theintent = new Intent();
			ComponentName com = new ComponentName(ctx.getPackageName(),
					"com.ct108.sdk.usercenter.UserActivity");
			theintent.setComponent(com);
			// The context may be an application context rather than an Activity, and starting an
			// activity from such a context requires NEW_TASK.
			theintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			theintent.putExtra(DIALOG_MODE, dialogMode);
			if (params != null) {
				Iterator<Map.Entry<String, Object>> iter = params.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					Object val = entry.getValue();
					// Entries with a null key or null value are skipped; all others travel as
					// String extras via toString, so the receiver must read them with
					// getStringExtra.
					if (key != null && val != null) {
						theintent.putExtra(key, val.toString());
					}
				}

			}
			// Failures such as the activity not being declared are printed and swallowed, so the
			// caller gets no signal.
			ctx.startActivity(theintent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeUserDialog(Context context) {
		if (context != null) {
			try {
				// A non-Activity context fails this cast and the exception is ignored, so nothing
				// is closed.
				Activity ac = (Activity) context;
				// The class name is compared ignoring case, so a context that is any other
				// activity stays open.
				if (ac.getComponentName()
						.getClassName()
						.equalsIgnoreCase(
								"com.ct108.sdk.usercenter.UserActivity")) {
					ac.finish();
				}
			} catch (Exception e) {

			}
		}
	}

}
