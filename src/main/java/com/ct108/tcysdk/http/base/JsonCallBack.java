/*
 * Callback that delivers an error number, its message and a JSON object together.
 */
package com.ct108.tcysdk.http.base;

import org.json.JSONObject;

public interface JsonCallBack {

    void onFinish(int errno, String errmsg, JSONObject object);
}
