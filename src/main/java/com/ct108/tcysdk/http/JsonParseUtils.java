/*
 * Turns JSON replies from the backend into results handed to an MCallBack, with one static method
 * per reply shape. Each method checks the transport result and the reply's status field. On
 * success it converts the Data part into data structs through JSONObjectToDataStruct and puts them
 * in a HashMap keyed by ProtocalKey constants. Failures become result -1, carrying the server
 * message or a fixed network-failure text. Parse errors become -3. getStateList alone writes its
 * entries into GlobalDataOperator instead of the map.
 */
package com.ct108.tcysdk.http;

import android.util.SparseArray;

import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.tools.JSONObjectToDataStruct;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.Tools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so the methods share no state and can be called in any order.
 */
public class JsonParseUtils {

	/** 当前用户头像返回数据解析 */
	public static void getPortraitInfo(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			// This null check only guards the log call. If result is 0 and data is null, the
			// getInt below throws NullPointerException, which the second catch reports as -3. If
			// result is nonzero, the && short-circuits and the else branch reports -1 without
			// touching data.
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			// Success needs both a transport result of 0 and a StatusCode of 0. A reply without
			// StatusCode makes getInt throw JSONException, so it ends as -3 rather than -1.
			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				JSONObject resultdata = data.getJSONObject(ProtocalKey.Data);
				// org.json get throws JSONException for an absent key, so a reply lacking
				// PendingAuditShow fails as a whole with -3. A JSON null here is stored as
				// JSONObject.NULL, unconverted.
				mapData.put(ProtocalKey.PendingAuditShow, resultdata.get(ProtocalKey.PendingAuditShow));
				// For a present key, get returns JSONObject.NULL for a JSON null rather than Java
				// null, and its toString is "null". That string test is what skips parsing, so the
				// map then simply lacks UserPortraitInfo.
				if (resultdata.get(ProtocalKey.UserPortraitInfo) != null
						&& !resultdata.get(ProtocalKey.UserPortraitInfo).toString().equals("null")) {
					JSONObject portraitdata = resultdata.getJSONObject(ProtocalKey.UserPortraitInfo);
					PortraitData pd = JSONObjectToDataStruct.toPortraitData(portraitdata);
					mapData.put(ProtocalKey.UserPortraitInfo, pd);
				}
				mCallBack.onCompleted(result, msg, mapData);
			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				// StatusCode is read a second time here, and the server's Message replaces msg. No
				// map is passed, so callers must check the result code before using the data.
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// -3 keeps parse failures apart from the -1 used for network and server errors. The
			// two catches differ only in their message.
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	//批量请求头像
	public static void getPortraitInfoByUserID(MCallBack mCallBack, int result, String msg, JSONObject data){
		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				
				JSONObject resultdata = data.getJSONObject(ProtocalKey.Data);
				mapData.put(ProtocalKey.PendingAuditShow, resultdata.get(ProtocalKey.PendingAuditShow));
				
				if (resultdata.get(ProtocalKey.UserPortraitInfos) != null
						&& !resultdata.get(ProtocalKey.UserPortraitInfos).toString().equals("null")) {
					
					JSONArray portraitdata = resultdata.getJSONArray(ProtocalKey.UserPortraitInfos);
					// SparseArray maps each userid to its portrait. If two entries share an id,
					// say 5, put keeps only the later one, so the map can hold fewer items than
					// the JSON array.
					SparseArray<PortraitData> sa = new SparseArray<PortraitData>();
					for(int i=0;i<portraitdata.length();i++){
						JSONObject jo = portraitdata.getJSONObject(i);
						PortraitData pd = JSONObjectToDataStruct.toPortraitData(jo);
						sa.put(pd.userid, pd);
					}
					mapData.put(ProtocalKey.UserPortraitInfos, sa);
				}
				mCallBack.onCompleted(result, msg, mapData);
			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}
	}
	
	/** 通用结果解析 */
	public static void getResult(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				mCallBack.onCompleted(result, msg, mapData);
			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	public static void getExcuteInviteResult(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				// Here Data itself is the friend object. A JSON null Data gives a success map
				// holding only StatusCode.
				if (data.get(ProtocalKey.Data) != null && !data.get(ProtocalKey.Data).toString().equals("null")) {
					FriendData fd = JSONObjectToDataStruct.toFriendData(data.getJSONObject(ProtocalKey.Data));
					mapData.put(ProtocalKey.FriendData, fd);
				}
				mCallBack.onCompleted(result, msg, mapData);
			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				// Unlike the other methods, the failure path still passes a map, holding the
				// server's own code. A StatusCode of 3 yields result -1 with {StatusCode: 3}.
				mapData.put(ProtocalKey.StatusCode, data.getInt(ProtocalKey.StatusCode));
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), mapData);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	/** 邀请列表解析 */
	public static void getInviteList(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				JSONObject resultdata = data.getJSONObject(ProtocalKey.Data);
				// timespan is copied as the raw JSON value, with no conversion to a number type.
				mapData.put(ProtocalKey.timespan, resultdata.get(ProtocalKey.timespan));
				// There is no Java-null check because get never returns null. A missing list key
				// throws and ends as -3. An empty array still gives an empty list under list,
				// while a JSON null leaves the key out.
				if (!resultdata.get(ProtocalKey.list).toString().equals("null")) {
					ArrayList<InviteFriendData> list = new ArrayList<InviteFriendData>();
					JSONArray array = resultdata.getJSONArray(ProtocalKey.list);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						InviteFriendData ifdata = JSONObjectToDataStruct.toInviteFriendData(jo);
						list.add(ifdata);
					}
					mapData.put(ProtocalKey.list, list);
				}
				mCallBack.onCompleted(result, msg, mapData);

			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	/** 好友列表解析 */
	public static void getFriendslist(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				JSONObject resultdata = data.getJSONObject(ProtocalKey.Data);
				// Same shape as the invite list, but each entry becomes FriendData.
				mapData.put(ProtocalKey.timespan, resultdata.get(ProtocalKey.timespan));
				if (!resultdata.get(ProtocalKey.list).toString().equals("null")) {
					ArrayList<FriendData> list = new ArrayList<FriendData>();
					JSONArray array = resultdata.getJSONArray(ProtocalKey.list);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						FriendData fdata = JSONObjectToDataStruct.toFriendData(jo);
						list.add(fdata);
					}
					mapData.put(ProtocalKey.list, list);
				}
				mCallBack.onCompleted(result, msg, mapData);

			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	/** 好友数量解析 */
	public static void getFriendsCount(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				// Data is the count itself, not an object, read with getInt and stored under
				// Count.
				mapData.put(ProtocalKey.Count, data.getInt(ProtocalKey.Data));
				mCallBack.onCompleted(result, msg, mapData);

			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	/** 搜索用户解析 */
	public static void getSearchUserInfo(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				// Data is the result array itself, not an object wrapping it. The list is stored
				// under UserDataBySearch, a key that appears only in the map.
				if (!data.get(ProtocalKey.Data).toString().equals("null")) {
					ArrayList<SearchUserData> list = new ArrayList<SearchUserData>();
					JSONArray array = data.getJSONArray(ProtocalKey.Data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						SearchUserData pd = JSONObjectToDataStruct.toUserDataBySearch(jo);
						list.add(pd);
					}
					mapData.put(ProtocalKey.UserDataBySearch, list);
				}
				mCallBack.onCompleted(result, msg, mapData);
			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	/** 当前用户位置返回数据解析 */
	public static void getPositionInfo(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				JSONObject resultdata = data.getJSONObject(ProtocalKey.Data);
				// Data must be an object; only its UserPoiInfo part is converted. A JSON null
				// UserPoiInfo leaves the success map with only StatusCode.
				if (resultdata.get(ProtocalKey.UserPoiInfo) != null
						&& !resultdata.get(ProtocalKey.UserPoiInfo).toString().equals("null")) {
					JSONObject jo = resultdata.getJSONObject(ProtocalKey.UserPoiInfo);
					PositionData pd = JSONObjectToDataStruct.toPositionData(jo);
					mapData.put(ProtocalKey.UserPoiInfo, pd);
				}
				mCallBack.onCompleted(result, msg, mapData);
			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	/** 搜索附近的人解析 */
	public static void getSearchNear(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				JSONObject resultdata = data.getJSONObject(ProtocalKey.Data);
				// RecordCount is copied raw alongside the list and is not derived from the list's
				// length.
				mapData.put(ProtocalKey.RecordCount, resultdata.get(ProtocalKey.RecordCount));
				if (resultdata.get(ProtocalKey.UserPoiResultList) != null
						&& !resultdata.get(ProtocalKey.UserPoiResultList).toString().equals("null")) {
					ArrayList<PositionData> list = new ArrayList<PositionData>();
					JSONArray array = resultdata.getJSONArray(ProtocalKey.UserPoiResultList);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						PositionData pd = JSONObjectToDataStruct.toPositionData(jo);
						list.add(pd);
					}
					mapData.put(ProtocalKey.UserPoiResultList, list);
				}
				mCallBack.onCompleted(result, msg, mapData);
			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	/**
	 * userid comes from the caller, not from the reply, and is stamped onto every parsed entry.
	 */
	public static void getRecentlyGameInfo(int userid, MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			// This reply signals success with Status equal to 1, not StatusCode equal to 0. Any
			// other Status value, including a missing one that throws, leads to -1 or -3.
			if (result == 0 && data.getInt(ProtocalKey.Status) == 1) {
				mapData.put(ProtocalKey.Status, 1);
				if (data.get(ProtocalKey.Data) != null && !data.get(ProtocalKey.Data).toString().equals("null")) {
					ArrayList<RecentlyGameData> list = new ArrayList<RecentlyGameData>();
					JSONArray array = data.getJSONArray(ProtocalKey.Data);

					// The clock is read once before the loop, so every entry gets the same
					// millisecond value. Three games parsed together all carry one timespan.
					long timespan = new Date().getTime();

					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						RecentlyGameData rgd = JSONObjectToDataStruct.toRecentlyGameData(jo);
						// Set after conversion, so these two fields replace whatever
						// toRecentlyGameData put there.
						rgd.userid = userid;
						rgd.timespan = timespan;
						list.add(rgd);
					}
					// Readers look the list up by this key.
					mapData.put(ProtocalKey.RecentlyGameInfo, list);
				}
				mCallBack.onCompleted(result, msg, mapData);

			} else if (result == 0 && data.getInt(ProtocalKey.Status) != 1) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}

	/**
	 * Returns no parsed data. Each entry's state is pushed into the shared friend data held by
	 * GlobalDataOperator.
	 */
	public static void getStateList(MCallBack mCallBack, int result, String msg, JSONObject data) {

		HashMap<String, Object> mapData = null;
		try {
			if (data != null) {
				LogTcy.LogD(data.toString());
			}

			mapData = new HashMap<String, Object>();

			if (result == 0 && data.getInt(ProtocalKey.StatusCode) == 0) {
				mapData.put(ProtocalKey.StatusCode, 0);
				if (data.get(ProtocalKey.Data) != null && !data.get(ProtocalKey.Data).toString().equals("null")) {
					JSONArray array = data.getJSONArray(ProtocalKey.Data);
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						// The key is UserId, not UserID; org.json keys are case-sensitive.
						int userid = jo.getInt(ProtocalKey.UserId);
						int state = jo.getInt(ProtocalKey.State);
						String onappname = Tools.getStringFromJson(jo, ProtocalKey.OnAppName);
						// Updates are applied one entry at a time. If a later entry fails to
						// parse, the earlier updates stay in place while the callback reports -3.
						GlobalDataOperator.updateFriendState(userid, state, onappname);
					}
				}

				// The map holds only StatusCode. Callers read the new states from
				// GlobalDataOperator.
				mCallBack.onCompleted(result, msg, mapData);

			} else if (result == 0 && data.getInt(ProtocalKey.StatusCode) != 0) {
				mCallBack.onCompleted(-1, data.getString(ProtocalKey.Message), null);
			} else {
				mCallBack.onCompleted(-1, "网络请求失败", null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析失败", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3, "数据解析为空", null);
		}

	}
}
