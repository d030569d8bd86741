/*
 * Static helpers for the SDK's login screens. The dialog helpers build dialogs whose style and
 * animation are looked up by resource name at runtime. The validators check usernames, passwords,
 * phone numbers and digit-only strings; each returns false for null instead of throwing, except
 * getTextLength, whose callers must pass a non-null string.
 */
package com.ct108.usersdk.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ct108.sdk.common.PackageUtils;

public class Utility {

	public static ContextThemeWrapper getContextThemeWrapper(Context context) {
		// The style is found by name, so the host app must ship a Ct108DialogTheme style resource.
		int id = PackageUtils.getIdByName(context, "style",
				"Ct108DialogTheme");
		return new ContextThemeWrapper(context, id);
	}

	public static Dialog createAlertDialog(Context activity, View v)
	{
		return createAlertDialog(activity, v, false);
	}
	
	public static Dialog createAlertDialog(Context activity, View v,  boolean isloadingdialog) {
		int id=PackageUtils.getIdByName(activity, "style",
				"Ct108DialogTheme");
		int id_anim = PackageUtils.getIdByName(activity, "style",
				"dialogWindowAnim");
		Dialog dialog = new Dialog(activity, id);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		win.setWindowAnimations(id_anim);
		WindowManager.LayoutParams lp = win.getAttributes();
		// The window wraps its content view, so the passed view sets the dialog's size.
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		if (Build.VERSION.SDK_INT >= 19) {
			// Only on API 19 and above is the dialog window forced fullscreen.
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		dialog.setContentView(v);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * 判断activity是否为全屏
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsFullScreen(Context context) {
		if (context == null) {
			// A null context counts as fullscreen; any non-null context must be an Activity, or
			// the cast throws.
			return true;
		} else {
			Activity ac = (Activity) context;
			int val = ac.getWindow().getAttributes().flags
					& WindowManager.LayoutParams.FLAG_FULLSCREEN;
			return val == WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
	};

	/**
	 * 判断用户名是否合法
	 * 
	 * @param usernmae
	 * @return
	 */
	public static boolean isVaildName(String usernmae) {
		boolean result = false;

		if (usernmae != null) {
			// A name is valid when its weighted length is 4 to 16: 张三 is 4 and passes, abc is 3
			// and fails.
			int namelen = getTextLength(usernmae);
			do {
				if (namelen < 4) {
					break;
				}

				if (namelen > 16) {
					break;
				}
				result = true;
			} while (false);
		}

		return result;
	}

	/**
	 * 计算文本长度，汉字按2个字符计
	 * 
	 * @param usernmae
	 * @return
	 */
	public static int getTextLength(String usernmae) {
		int valueLength = 0;
		String chinese = "[\u4e00-\u9fa5]";
		// Each UTF-16 char is checked alone, so a character outside the BMP counts 1 per half and
		// totals 2; 张三ab gives 2+2+1+1 = 6.
		for (int i = 0; i < usernmae.length(); i++) {
			String temp = usernmae.substring(i, i + 1);
			if (temp.matches(chinese)) {
				valueLength += 2;
			} else {
				valueLength += 1;
			}
		}
		return valueLength;
	}

	/**
	 * 判断名字是否可修改
	 * 
	 * @param membername
	 * @return
	 */
	public static boolean isNameCanBeModify(String membername) {
		boolean result = false;
		if (membername != null) {
			char c;
			for (int i = 0; i < membername.length(); i++) {
				c = membername.charAt(i);
				// A name counts as modifiable as soon as it contains either ~ or @.
				if (c == '~' || c == '@') {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * 判断密码是否有效
	 * 
	 * @param password
	 * @return
	 */
	public static boolean isVaildPassword(String password) {

		boolean result = false;

		do {
			if (password == null) {
				break;
			}

			if (password.length() < 6) {
				break;
			}

			if (password.length() > 16) {
				break;
			}

			int char_ = 0;
			for (int j = 0; j < password.length(); j++) {
				char_ = password.charAt(j);
				// Accepts codes 48 to 57 and 65 to 122, which are digits, ASCII letters and the
				// six signs between Z and a; abc_12 passes, abc-12 returns false at once.
				if ((char_ > 96 && char_ < 123 || char_ > 64 && char_ < 123 || char_ > 47
						&& char_ < 58)) {

				} else {
					return result;
				}
			}

			result = true;
		} while (false);

		return result;
	}

	/**
	 * 手机号有效验证
	 * 
	 * @param phonenum
	 * @return
	 */
	public static boolean isVaildPhonenumber(String phonenum) {

		boolean result = false;

		do {
			if (phonenum == null) {
				break;
			}

			if (phonenum.length() != 11) {
				break;
			}

			// Only the length and the first two digits are checked, so 13800000000 passes and
			// 16000000000 fails.
			String str = phonenum.substring(0, 2);
			if (!str.equals("13") && !str.equals("15") && !str.equals("18")
					&& !str.equals("14") && !str.equals("17")) {
				break;
			}

			result = true;
		} while (false);

		return result;
	}

	/**
	 * 是否纯数字
	 * 
	 * @param username
	 * @return
	 */
	public static boolean isPureNumber(String username) {
		boolean riResult = false;
		char chr;
		if (username != null) {
			riResult = true;
			int i = username.length();
			// Scans from the end and stops at the first char outside 0 to 9; an empty string never
			// enters the loop and counts as pure digits.
			for (; --i >= 0;) {
				chr = username.charAt(i);
				if ((chr < 48 || chr > 57)) {
					riResult = false;
					break;
				}
			}
		}
		return riResult;
	}

}
