/*
 * Wraps the friend, portrait, position and recently-played-game calls of the HTTP services. Each
 * method joins a base address and path from RequestUrl, then either adds a query string or builds
 * a JSONObject body, and hands the result to HttpUtils. Reads without a body go through
 * HttpUtils.getResult, and requests with a JSON body go through HttpUtils.postJsonResult. The
 * caller's MCallBack is captured by an anonymous JsonCallBack whose onFinish passes the raw errno,
 * errmsg and JSON to the matching JsonParseUtils method, which is what finally reports back to the
 * caller. The class keeps no fields, so its methods share no state between calls.
 */
package com.ct108.tcysdk.http;

import com.ct108.tcysdk.http.base.HttpUtils;
import com.ct108.tcysdk.http.base.JsonCallBack;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Requests {

	// ****************************头像开始******************************************

	/**
	 * 个人信息
	 * 
	 * @param mCallBack
	 */
	public static void getPortraitInfo(final MCallBack mCallBack) {
		// The caller's callback is reached only through this wrapper; the JsonParseUtils method it
		// forwards to decides what the caller receives.
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils
						.getPortraitInfo(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.getResult(RequestUrl.PORTRAIT_URL + RequestUrl.GET_PORTRAIT,
				callback);
	}

	/**
	 * 查询邀请列表
	 * 
	 * @param mCallBack
	 */
	public static void getInviteList(final MCallBack mCallBack) {
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils
						.getInviteList(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.getResult(RequestUrl.FRIEND_URL + RequestUrl.GET_INVITELIST,
				callback);
	}
	
	/**
	 * 根据时间获取邀请列表
	 * 
	 * @param mCallBack
	 */
	public static void getInviteListByTime(long time,
			final MCallBack mCallBack) {
		// The long is appended without encoding, which is enough for digits; for time 1500 the URL
		// ends in "GetInviteListByTime/?timespan=1500", with "/?" putting a slash between path and
		// query.
		String url = RequestUrl.FRIEND_URL +RequestUrl.GET_INVITELISTBYTIME+"/?"
					+ "timespan" + "=" + time ;
		
		JsonCallBack callback = new JsonCallBack() {
			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				// Same parser as getInviteList, so the full list and the time-filtered list reach
				// the caller in one shape.
				JsonParseUtils.getInviteList(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.getResult(url, callback);
	}
	
	/**
	 * 查询好友列表
	 * 
	 * @param mCallBack
	 */
	public static void getAllFriends(final MCallBack mCallBack) {
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getFriendslist(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.getResult(RequestUrl.FRIEND_URL + RequestUrl.GET_ALLFRIENDS,
				callback);
	}
	
	/**
	 * 根据时间获取好友列表
	 * 
	 * @param mCallBack
	 */
	public static void getAllFriendsByTime(long time,final MCallBack mCallBack) {
		
		// Built the same way as in getInviteListByTime: time 0 gives a URL ending in
		// "GetIcrementFriends/?timespan=0".
		String url = RequestUrl.FRIEND_URL +RequestUrl.GET_FRIENDLISTBYTIME+"/?"
				+ "timespan" + "=" + time 
				;
		JsonCallBack callback = new JsonCallBack() {
			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				// Shares getFriendslist with getAllFriends.
				JsonParseUtils.getFriendslist(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.getResult(url, callback);
	}

	/**
	 * 获取好友数目
	 * 
	 * @param mCallBack
	 */
	public static void getFriendsCount(final MCallBack mCallBack) {
		JsonCallBack callback = new JsonCallBack() {
			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getFriendsCount(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.getResult(
				RequestUrl.FRIEND_URL + RequestUrl.GET_FRIENDCOUNT, callback);
	}

	/**
	 * 搜索好友
	 * 
	 * @param content
	 *            关键字
	 * @param mCallBack
	 */
	public static void searchFriend(String content, final MCallBack mCallBack) {
		// Percent signs are dropped first, then spaces, so content "a b%c" becomes the key "abc";
		// a null content throws NullPointerException here, before any request is made.
		content = content.replaceAll("%", "");
		String key = content.replaceAll(" ", "");
		// Uri.encode percent-encodes whatever characters remain, so non-ASCII keys can travel in
		// the query.
		String url = RequestUrl.FRIEND_URL + RequestUrl.SEARCH_FRIEND + "/?"
				+ "key" + "=" + android.net.Uri.encode(key);
		
		JsonCallBack callback = new JsonCallBack() {
			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getSearchUserInfo(mCallBack, errno, errmsg,
						object);

			}
		};
		HttpUtils.getResult(url, callback);
	}

	// ********************************好友结束***********************************

	// *******************************************位置开始***********************************//

	/**
	 * 获取位置信息
	 * 
	 * @param mCallBack
	 */
	public static void getPositionInfo(final MCallBack mCallBack) {

		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getPositionInfo(mCallBack, errno, errmsg, object);
			}

		};

		// A GET with no parameters against the position service, unlike getUserPosition, which
		// posts a UserID body to another path.
		HttpUtils.getResult(RequestUrl.LBS_URL + RequestUrl.GET_POSITION,
				callback);

	}

	// *******************************************位置结束***********************************//
	
	/********************************************************************       查询最近玩过游戏  ************************************************************/
	/**
	 * 查询最近玩过的游戏
	 * @param userid 用户id
	 * @param count 查询个数
	 * @param mCallBack
	 */
	public static void getRecentlyGameInfo( final int userid,int count,
			final MCallBack mCallBack) {

		// Both ints are appended unencoded: userid 42 and count 5 give a URL ending in
		// "getusergame/?UserId=42&Count=5".
		String url = RequestUrl.GAMEPLAYED_URL+RequestUrl.RECENTLYONGAME	+ "/?"
				+ "UserId" + "=" + userid +"&"+"Count" +"="+count;
		
		JsonCallBack callback = new JsonCallBack() {
			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				// userid is final so the anonymous callback can capture it and pass it to the
				// parser together with the response.
				JsonParseUtils.getRecentlyGameInfo(userid,mCallBack,errno, errmsg,object);
			}
		};
		HttpUtils.getResult(url, callback);
	}
	
	/********************************************************************       查询最近玩过游戏结束 ************************************************************/
	/**
	 * 批量获取状态
	 * 
	 * @param mCallBack
	 */

	public static void getStateList(final MCallBack mCallBack) {
		String url = RequestUrl.FRIEND_URL
				+ RequestUrl.GET_STATELIST;
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getStateList(mCallBack, errno, errmsg,
						object);

			}
		};
		HttpUtils.getResult(url, callback);
	}
	  

	// ******************************************好友开始************************************//
	/**
	 * 处理邀请
	 * 
	 * @param postData
	 * @param mCallBack
	 */

	public static void excuteInvite(Map<String, Object> postData,
			final MCallBack mCallBack) {
		JSONObject jsonPostData = new JSONObject();
		try {
			// Map.get returns null for a missing key, and org.json's put with a null value stores
			// no mapping, so an absent receviceid or State is left out of the body.
			jsonPostData.put("receviceid", postData.get("receviceid"));

			jsonPostData.put("State", postData
					.get("State"));
			// Optional field, copied only when the caller put the key in the map.
			if (postData.containsKey("Remark")) {
				jsonPostData.put("Remark", postData
						.get("Remark"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSONException reaches the caller directly as errno -3 with this message, without
			// passing through JsonParseUtils.
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		JsonCallBack callback = new JsonCallBack() {
			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				// Uses its own result parser, while addFriend, deleteFriend and the other
				// body-posting write calls use the shared getResult.
				JsonParseUtils.getExcuteInviteResult(mCallBack, errno, errmsg,
						object);
			}
		};
		HttpUtils.postJsonResult(RequestUrl.FRIEND_URL
				+ RequestUrl.EXCUTE_INVITE, jsonPostData, callback);
	}

	/**
	 * 添加好友
	 * 
	 * @param postData
	 * @param mCallBack
	 */

	public static void addFriend(Map<String, Object> postData,
			final MCallBack mCallBack) {

		JSONObject jsonPostData = new JSONObject();
		try {
			jsonPostData.put("receviceid", postData.get("receviceid"));
			// Each of the four optional fields is added only when its key is in the map;
			// receviceid is copied unconditionally.
			if (postData.containsKey("inviteinfo")) {
				jsonPostData.put("inviteinfo", postData.get("inviteinfo"));
			}
			if (postData.containsKey("FromAppId")) {
				jsonPostData.put("FromAppId", postData.get("FromAppId"));
			}
			if (postData.containsKey("Source")) {
				jsonPostData.put("Source", postData.get("Source"));
			}
			if (postData.containsKey("Remark")) {
				jsonPostData.put("Remark", postData.get("Remark"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				// Generic getResult parser, the same one used by deleteFriend, updateState,
				// excuteRemark, updatePosition and deleteInvite.
				JsonParseUtils.getResult(mCallBack, errno, errmsg, object);
			}
		};

		HttpUtils.postJsonResult(RequestUrl.FRIEND_URL + RequestUrl.ADD_FRIEND,
				jsonPostData, callback);

	}

	
	/**
	 * 获取好友头像
	 * 
	 * @param usersIDs 用户ID数组
	 * @param mCallBack
	 */
	public static void getPortraitInfoByUserID(int[] usersIDs,
			final MCallBack mCallBack) {
		
		JSONObject jsonPostData = new JSONObject();
		
		try {
			// IDs keep the array order; an empty array sends "UserIDs":[] and a null array throws
			// NullPointerException before any request.
			JSONArray ja = new JSONArray();
			for (int i = 0; i < usersIDs.length; i++) {
				ja.put(usersIDs[i]);
			}
			jsonPostData.put("UserIDs", ja);
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				
				JsonParseUtils.getPortraitInfoByUserID(mCallBack, errno,
						errmsg, object);
			}
		};
		HttpUtils.postJsonResult(
				RequestUrl.PORTRAIT_URL + RequestUrl.GET_PORTRAITS,
				jsonPostData, callback);
	}

	/**
	 * 删除好友
	 * 
	 * @param friendid
	 *            好友ID
	 * @param mCallBack
	 */
	public static void deleteFriend(int friendid, final MCallBack mCallBack) {
		JSONObject jsonPostData = new JSONObject();

		try {
			// FriendId is taken from the int parameter, whereas excuteRemark copies FriendId from
			// the map as whatever type the caller stored.
			jsonPostData.put("FriendId", friendid);
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getResult(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.postJsonResult(
				RequestUrl.FRIEND_URL + RequestUrl.DELETE_FRIEND, jsonPostData,
				callback);
	}

	/**
	 * 修改状态
	 * 
	 * @param mCallBack
	 */
	public static void updateState(final MCallBack mCallBack) {

		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getResult(mCallBack, errno, errmsg, object);
			}
		};
		// Passes null in place of a JSONObject, so this method contributes no fields to the
		// request.
		HttpUtils.postJsonResult(RequestUrl.FRIEND_URL
				+ RequestUrl.UPDATE_STATE, null, callback);
	}

	/**
	 * 修改备注
	 * 
	 * @param postData
	 * @param mCallBack
	 */

	public static void excuteRemark(Map<String, Object> postData,
			final MCallBack mCallBack) {

		JSONObject jsonPostData = new JSONObject();
		try {
			// Neither field is guarded by containsKey, unlike the optional fields in addFriend and
			// searchNear.
			jsonPostData.put("FriendId", postData.get("FriendId"));
			jsonPostData.put("Remark", postData.get("Remark"));
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getResult(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.postJsonResult(
				RequestUrl.FRIEND_URL + RequestUrl.EXCUTE_REMARK, jsonPostData,
				callback);
	}

	/**
	 * 修改位置
	 * 
	 * @param postData
	 * @param mCallBack
	 */
	public static void updatePosition(Map<String, Object> postData,
			final MCallBack mCallBack) {

		JSONObject jsonPostData = new JSONObject();
		try {
			// Coordinates are copied with whatever type the map holds; no range or type check is
			// made here.
			jsonPostData.put("Longitude", postData.get("Longitude"));
			jsonPostData.put("Latitude", postData.get("Latitude"));
			
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getResult(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.postJsonResult(
				RequestUrl.LBS_URL + RequestUrl.UPDATE_POSITION, jsonPostData,
				callback);
	}
	
	
	/**
	 *获取用户位置信息 
	 * 
	 * @param postData
	 * @param mCallBack
	 */
	public static void getUserPosition(Map<String, Object> postData,
			final MCallBack mCallBack) {

		JSONObject jsonPostData = new JSONObject();
		try {
			// The key is spelled UserID here, while getRecentlyGameInfo sends UserId in its query.
			jsonPostData.put("UserID", postData.get("UserID"));
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		JsonCallBack callback = new JsonCallBack() {

			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				// Reuses the parser of getPositionInfo, so this result arrives in the same shape
				// as the GET_POSITION one.
				JsonParseUtils.getPositionInfo(mCallBack, errno, errmsg,object);
			}
		};
		HttpUtils.postJsonResult(
				RequestUrl.LBS_URL + RequestUrl.GET_USERPOSITION, jsonPostData,callback);
	}
	

	/**
	 *查找附近的人
	 * 
	 * @param postData
	 * @param mCallBack
	 */

	public static void searchNear(Map<String, Object> postData,
			final MCallBack mCallBack) {
		JSONObject jsonPostData = new JSONObject();
		try {
			// Coordinates and the two paging fields are copied unconditionally; Areatype, Days and
			// MaxDistance only when their keys are present.
			jsonPostData.put("Longitude", postData.get("Longitude"));
			jsonPostData.put("Latitude", postData.get("Latitude"));
			jsonPostData.put("PageIndex", postData.get("PageIndex"));
			jsonPostData.put("PageSize", postData.get("PageSize"));
			if (postData.containsKey("Areatype")) {
				jsonPostData.put("Areatype", postData.get("Areatype"));
			}
			if (postData.containsKey("Days")) {
				jsonPostData.put("Days", postData.get("Days"));
			}
			if (postData.containsKey("MaxDistance")) {
				jsonPostData.put("MaxDistance", postData.get("MaxDistance"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		JsonCallBack callback = new JsonCallBack() {
			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getSearchNear(mCallBack, errno, errmsg, object);
			}
		};
		HttpUtils.postJsonResult(
				RequestUrl.LBS_URL + RequestUrl.SEARCH_NEAR, jsonPostData,
				callback);
	}

	/**
	 * 删除邀请
	 * 
	 * @param sendid
	 * @param mCallBack
	 */
	public static void deleteInvite(String sendid, final MCallBack mCallBack) {
		JSONObject jsonPostData = new JSONObject();
		try {
			// SendId goes out as the given String, unlike the int FriendId in deleteFriend; a null
			// sendid leaves the field out of the body.
			jsonPostData.put("SendId", sendid);
		} catch (JSONException e) {
			e.printStackTrace();
			mCallBack.onCompleted(-3,
					"数据解析异常", null);
		}
		JsonCallBack callback = new JsonCallBack() {
			@Override
			public void onFinish(int errno, String errmsg, JSONObject object) {
				JsonParseUtils.getResult(mCallBack, errno, errmsg, object);
			}
		};

		// Sent to the friend service base, like the other invite endpoints.
		HttpUtils.postJsonResult(RequestUrl.FRIEND_URL
				+ RequestUrl.DELETE_INVITE, jsonPostData, callback);

	}

	
}
