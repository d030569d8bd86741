/*
 * Carries a game room invitation between friends. The game's room data is turned into a JSONObject
 * to send, parsed back from the received JSON string, and rendered as the chat text of the invite.
 */
package com.ct108.tcysdk.data.struct;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏邀请数据：游戏返回的房间信息，作为邀请消息的JSON在好友之间传递
 */
public class PlayerInfo {

	public int errorcode;//错误码，0表示可以邀请
	public String msg;//错误信息
	public int roomid;//房间号
	public int tableno;//桌号
	public int userid;//邀请者ID
	public String hostname;//主机名
	public String extrainfo;//附加信息
	public int roomtype;//房间类型，1为私人房

	/**
	 * A JSONException is only printed, so the object returned may lack the keys after the one that
	 * failed.
	 */
	public JSONObject playerInfoToJsonObject() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("errorcode", errorcode);
			jo.put("msg", msg);
			jo.put("roomid", roomid);
			jo.put("tableno", tableno);
			jo.put("userid", userid);
			jo.put("hostname", hostname);
			jo.put("extrainfo", extrainfo);
			jo.put("roomtype", roomtype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo;
	}

	/**
	 * Throws JSONException when the text is not a JSON object or lacks roomid, tableno or userid;
	 * the other keys are optional and fall back to 0 or null.
	 */
	public static PlayerInfo stringToPlayerInfo(String json) throws JSONException {
		JSONObject jo = new JSONObject(json);
		PlayerInfo info = new PlayerInfo();
		info.errorcode = jo.optInt("errorcode");
		info.msg = jo.optString("msg", null);
		info.roomid = jo.getInt("roomid");
		info.tableno = jo.getInt("tableno");
		info.userid = jo.getInt("userid");
		info.hostname = jo.optString("hostname", null);
		info.extrainfo = jo.optString("extrainfo", null);
		info.roomtype = jo.optInt("roomtype");
		return info;
	}

	/**
	 * 邀请消息显示的文字
	 */
	public String getStringFromPlayerInfo() {
		// A table number of 0 or less is left out. For example, roomtype 1, roomid 1002 and
		// tableno 5 give "[游戏邀请]我在私人房10025号桌，快来一起玩吧！", with the room id and the table text joined
		// directly.
		String table = tableno > 0 ? tableno + "号桌" : "";
		return "[游戏邀请]我在" + getRoomName() + roomid + table + "，快来一起玩吧！";
	}

	public String getRoomName() {
		return roomtype == 1 ? "私人房" : "房间";
	}
}
