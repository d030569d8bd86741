package com.ct108.sdk.user;

import java.util.HashMap;

/**
 * The answer of a user-server request, on the UI thread: status 0 is success, desc a text for the
 * user, data the reply's fields plus the server's StatusCode.
 */
public interface MCallBack {
	/**
	 * From UserTask, data is never null, even on failure.
	 */
	void onCompleted(int status, String desc, HashMap<String, Object> data);
}
