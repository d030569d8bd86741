/*
 * A singleton that stands between the SDKs and the game's TcySDKListener. onActionCallback turns a
 * user-center action plus its result code into a single listener code. onCallback logs every code
 * and forwards it to the listener the game registered, if there is one. Results that arrive before
 * setTcySDKListener is called are logged but dropped.
 */
package com.ct108.plugin;

import android.util.Log;

import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.usercenter.ActionCallback;

import java.util.Hashtable;

/**
 * Hands the SDKs' results (the TcySDKListener codes) to the listener the game sets.
 */
public class TcyListenerWrapper implements TcySDKListener {
	private static final String TAG = "TcyListenerWrapper";
	private static TcyListenerWrapper instance = null;

	/**
	 * Null until the game sets a listener. Setting it again replaces the previous one.
	 */
	private TcySDKListener listener;

	public static synchronized TcyListenerWrapper getInstance() {
		if (instance == null) {
			instance = new TcyListenerWrapper();
		}
		return instance;
	}

	public void setTcySDKListener(TcySDKListener listener) {
		this.listener = listener;
	}

	/**
	 * Hands a user-SDK result (an ActionCallback action with code 0 for success) on as the
	 * TcySDKListener code of its success or failure; actions without such a code are not handed on.
	 */
	public void onActionCallback(int actionID, int code, String msg) {
		int success;
		switch (actionID) {
		case ActionCallback.Login:
			success = LOGIN_SUCCESSED;
			break;
		case ActionCallback.Modify_name:
			success = MODIFYNAME_SUCCESS;
			break;
		case ActionCallback.Modify_sex:
			success = MODIFYSEX_SUCCESS;
			break;
		// The three ways of changing the password all report the same code.
		case ActionCallback.Modify_passwordbypassword:
		case ActionCallback.Modify_passwordbyphone:
		case ActionCallback.Modify_passwordbyHI:
			success = MODIFYPASSWORD_SUCCESS;
			break;
		case ActionCallback.Register:
			success = REGISTER_SUCCEES;
			break;
		// A customer-service click is forwarded as-is. The result code is ignored and no success
		// or failure code is chosen.
		case ActionCallback.Click_CustomerService:
			onCallback(CLICK_CUSTOMERSERVICE, msg, null);
			return;
		case ActionCallback.Bind_phone:
			success = BINDMOBILE_SUCCEES;
			break;
		case ActionCallback.Unbind_phone:
			success = UNBINDMOBILE_SUCCEES;
			break;
		case ActionCallback.Open_MobileLogin:
			success = OPENMOBILELOGIN_SUCCEES;
			break;
		case ActionCallback.Modify_MobileLogin:
			success = MODIFYMOBILELOGIN_SUCCEES;
			break;
		case ActionCallback.Verify_HadBindMobile:
			success = VERIFYHADBINDMOBILE_SUCCEES;
			break;
		case ActionCallback.Update_Birthday:
			success = UpdateBirthday_SUCCEES;
			break;
		// Actions that have no mapping are neither logged nor forwarded.
		default:
			return;
		}
		// Code 0 sends the success code, and any other code sends the success code plus one. For
		// example, a Login that returns 0 sends LOGIN_SUCCESSED, while a Login that returns 3
		// sends LOGIN_SUCCESSED + 1.
		onCallback(code == 0 ? success : success + 1, msg, null);
	}

	@Override
	public void onCallback(int what, String msg, Hashtable<String, String> args) {
		// The log is written before the listener check, so it records every code, including codes
		// with no listener to receive them.
		Log.d(TAG, "onCallback what=" + what + ", msg=" + msg);
		if (listener != null) {
			listener.onCallback(what, msg, args);
		}
	}
}
