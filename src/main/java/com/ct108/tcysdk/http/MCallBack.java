/*
 * Reports one request's result code, its message and any returned data.
 */
package com.ct108.tcysdk.http;

import java.util.HashMap;

/**
 * 请求结果：result为0成功，-1服务器或网络请求失败，-3数据解析失败
 */
public interface MCallBack {

	void onCompleted(int result, String msg, HashMap<String, Object> data);
}
