/*
 * Wraps android.util.Log with one fixed tag and writes nothing unless the SDK's debug flag is on;
 * the flag is checked on every call.
 */
package com.ct108.tcysdk.tools;

import android.util.Log;

import com.ct108.tcysdk.Tcysdk;

public class LogTcy {
	public static final String TAG = "TCYSDK";

	public static void LogI(String msg) {
		if (Tcysdk.getInstance().getDebug()){
			Log.i(TAG, msg);
		}
	}

	public static void LogD(String msg) {
		if (Tcysdk.getInstance().getDebug()){
			Log.d(TAG, msg);
		}
	}

	/**
	 * The exception's stack trace is logged with the message.
	 */
	public static void LogE(String msg, Exception e) {
		if (Tcysdk.getInstance().getDebug()){
			Log.e(TAG, msg, e);
		}
	}
	
	public static void LogW(String msg){
		if(Tcysdk.getInstance().getDebug())
			Log.w(TAG, msg);
	}
	
	public static void LogV(String msg){
		if(Tcysdk.getInstance().getDebug())
			Log.v(TAG,msg);
	}

}
