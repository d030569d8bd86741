/*
 * Sends location requests to the LBS server and passes each reply to the caller's MCallBack. Most
 * methods copy chosen keys from the caller's map into a JSON body and wrap the MCallBack in a
 * JsonCallBack. Its onFinish hands the status code, state text and reply JSON to a JsonParseUtils
 * parser. The URL is RequestUrl.LBS_URL plus an endpoint path, and it is logged along with the
 * body before the request is posted. getPositionInfo builds no body and sends a GET instead.
 */
package com.uc108.mobile.lbs.http;

import com.ct108.tcysdk.http.JsonParseUtils;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.RequestUrl;
import com.ct108.tcysdk.http.base.HttpUtils;
import com.ct108.tcysdk.http.base.JsonCallBack;
import com.ct108.tcysdk.tools.LogTcy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * http请求
 * 
 */
public class Requests {

	/**
	 * 更新用户定位坐标
	 * 
	 * @param header
	 * @param postData
	 * @param mCallBack
	 */
	public static void updatePosition(HashMap<String, String> header,
			Map<String, Object> postData, final MCallBack mCallBack) {
		JSONObject jsObj = new JSONObject();
		try {
			// A key missing from postData yields null, and org.json's put with a null value
			// removes the key rather than storing null, so the field is left out of the body. A
			// Double NaN or infinite value throws JSONException instead.
			jsObj.put("Longitude", postData.get("Longitude")); // 经度
			jsObj.put("Latitude", postData.get("Latitude")); // 纬度
		} catch (JSONException ex) {
			ex.printStackTrace();
			// A value the body cannot hold ends the call here with -3; nothing is sent.
			mCallBack.onCompleted(-3, "数据解析异常", null);
			return;
		}

		// The reply goes through the same getPositionInfo parser that getUserPosition and
		// getPositionInfo use.
		JsonCallBack callBack = new JsonCallBack() {
			@Override
			public void onFinish(int stateCode, String state, JSONObject json) {
				JsonParseUtils.getPositionInfo(mCallBack, stateCode, state,
						json);
			}
		};

		String url = RequestUrl.LBS_URL + "geo/updateposition";
		LogTcy.LogD(url);
		if (jsObj != null) {
			LogTcy.LogD(jsObj.toString());
		}
		HttpUtils.postJsonResult(header, url, jsObj, callBack);
	}

	/**
	 * 更新用户定位位置信息
	 * 
	 * @param header
	 * @param postData
	 * @param mCallBack
	 */
	public static void updatePositionInfo(HashMap<String, String> header,
			Map<String, Object> postData, final MCallBack mCallBack) {
		JSONObject jsObj = new JSONObject();
		try {
			// All eleven fields are copied key for key, so the map must use these exact spellings;
			// any key it lacks is dropped from the body.
			jsObj.put("Longitude", postData.get("Longitude")); // 经度
			jsObj.put("Latitude", postData.get("Latitude")); // 纬度
			jsObj.put("ProvinceCode", postData.get("ProvinceCode")); // 省份编号
			jsObj.put("ProvinceName", postData.get("ProvinceName")); // 省份名称
			jsObj.put("CityCode", postData.get("CityCode")); // 城市编号
			jsObj.put("CityName", postData.get("CityName")); // 城市名称
			jsObj.put("DistrictCode", postData.get("DistrictCode")); // 区编号
			jsObj.put("DistrictName", postData.get("DistrictName")); // 区名称
			jsObj.put("Township", postData.get("Township")); // 乡镇村名称
			jsObj.put("Building", postData.get("Building")); // 大厦名称
			jsObj.put("Street", postData.get("Street")); // 街道／门牌信息
		} catch (JSONException ex) {
			ex.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
			return;
		}

		JsonCallBack callBack = new JsonCallBack() {
			@Override
			public void onFinish(int stateCode, String state, JSONObject json) {
				// The generic getResult parser is used here, not a position parser, so the
				// callback gets only the outcome of the update.
				JsonParseUtils.getResult(mCallBack, stateCode, state, json);
			}
		};

		String url = RequestUrl.LBS_URL + "geo/updatepositioninfo";
		LogTcy.LogD(url);
		if (jsObj != null) {
			LogTcy.LogD(jsObj.toString());
		}
		HttpUtils.postJsonResult(header, url, jsObj, callBack);
	}

	/**
	 * 获取用户定位坐标
	 * 
	 * @param header
	 * @param userid
	 * @param mCallBack
	 */
	public static void getUserPosition(HashMap<String, String> header,
			int userid, final MCallBack mCallBack) {
		// The body holds only the numeric user id, so the server is asked about that user rather
		// than the caller.
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("UserID", userid); // 用户编号
		} catch (JSONException ex) {
			ex.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
		}

		JsonCallBack callBack = new JsonCallBack() {
			@Override
			public void onFinish(int stateCode, String state, JSONObject json) {
				JsonParseUtils.getPositionInfo(mCallBack, stateCode, state,
						json);
			}
		};

		String url = RequestUrl.LBS_URL + "geo/getuserposition";
		LogTcy.LogD(url);
		if (jsObj != null) {
			LogTcy.LogD(jsObj.toString());
		}
		HttpUtils.postJsonResult(header, url, jsObj, callBack);
	}

	/**
	 * 查找用户附近的人
	 * 
	 * @param header
	 * @param postData
	 * @param mCallBack
	 */
	public static void searchNear(HashMap<String, String> header,
			Map<String, Object> postData, final MCallBack mCallBack) {
		JSONObject jsObj = new JSONObject();
		try {
			jsObj.put("Longitude", postData.get("Longitude")); // 经度
			jsObj.put("Latitude", postData.get("Latitude")); // 纬度
			jsObj.put("PageIndex", postData.get("PageIndex")); // 表示请求第几页的数据
			jsObj.put("PageSize", postData.get("PageSize")); // 表示每页几条数据 0表示请求全部

			// Optional filters go in only when the caller set the key. A key present with a null
			// value still ends with no field, because a null put removes it.
			if (postData.containsKey("Areatype")) {
				jsObj.put("Areatype", postData.get("Areatype")); // 区域类型
			}
			if (postData.containsKey("Days")) {
				jsObj.put("Days", postData.get("Days")); // 最后更新天数
			}
			if (postData.containsKey("MaxDistance")) {
				jsObj.put("MaxDistance", postData.get("MaxDistance")); // 最大距离
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析异常", null);
			return;
		}

		JsonCallBack callBack = new JsonCallBack() {
			@Override
			public void onFinish(int stateCode, String state, JSONObject json) {
				// Nearby-user replies have their own parser, getSearchNear.
				JsonParseUtils.getSearchNear(mCallBack, stateCode, state, json);
			}
		};

		String url = RequestUrl.LBS_URL + "geo/searchnear";
		LogTcy.LogD(url);
		if (jsObj != null) {
			LogTcy.LogD(jsObj.toString());
		}
		HttpUtils.postJsonResult(header, url, jsObj, callBack);
	}

	/**
	 * 获取用户位置详细信息
	 * 
	 * @param header
	 * @param mCallBack
	 */
	public static void getPositionInfo(HashMap<String, String> header,
			final MCallBack mCallBack) {

		JsonCallBack callBack = new JsonCallBack() {
			@Override
			public void onFinish(int stateCode, String state, JSONObject json) {
				JsonParseUtils.getPositionInfo(mCallBack, stateCode, state,
						json);
			}
		};

		// No body is built, so this call has no -3 path. The request is a GET carrying only the
		// header and URL.
		String url = RequestUrl.LBS_URL + "geo/getposition";
		LogTcy.LogD(url);
		HttpUtils.getResult(header, url, callBack);
	}

}
