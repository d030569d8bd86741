/*
 * Holds the relative endpoint paths and the service base addresses that Requests joins into full
 * request URLs. Each base address ends in a slash and no path starts with one, so joining them is
 * plain string concatenation. The four base addresses are static finals picked from
 * Tcysdk.getInstance().getDebug() once, when this class is first initialized, so the debug flag
 * must already be set before any code touches RequestUrl; changing it later does not switch
 * servers.
 */
package com.ct108.tcysdk.http;

import com.ct108.tcysdk.Tcysdk;

public class RequestUrl {

	// *************************头像接口*********************************//
	public static final String GET_PORTRAIT = "portrait/getportrait";

	/**
	 * Paths here carry no host: which base address goes with which path is decided in Requests,
	 * not in this class.
	 */
	public static final String GET_PORTRAITS = "portrait/getuserportraits";

	// *************************好友接口*********************************//

	public static final String GET_STATELIST = "friend/getstatelist";
	
	public static final String EXCUTE_INVITE = "invite/excute";

	public static final String ADD_FRIEND = "invite/add";

	public static final String GET_INVITELIST = "invite/getinvitelist";

	public static final String GET_FRIENDINFO = "friend/getinfo";

	public static final String GET_FRIENDCOUNT = "friend/getcount";

	public static final String GET_ALLFRIENDS = "friend/getallfriends";

	public static final String SEARCH_FRIEND = "friend/search";
	
	public static final String DELETE_FRIEND = "friend/deletefriend";
	
	public static final String DELETE_INVITE = "invite/delete";
	
	public static final String EXCUTE_REMARK = "friend/excuteremark";
	
	/**
	 * Requests appends a "/?timespan=" query to this path and to GET_INVITELISTBYTIME; the mixed
	 * case is kept exactly as written in the string.
	 */
	public static final String GET_FRIENDLISTBYTIME = "friend/GetIcrementFriends";
	
	public static final String GET_INVITELISTBYTIME = "invite/GetInviteListByTime";

	public static final String UPDATE_STATE = "friend/updatestate";

	// 好友服务地址
	public static final String FRIEND_URL = Tcysdk.getInstance().getDebug() ? "http://friendapi.sdk-test.example:1505/"
			: "http://friendapi.sdk.example/";

	// 头像服务地址
	public static final String PORTRAIT_URL = Tcysdk.getInstance().getDebug() ? "http://portraitapi.sdk-dev.example:1505/"
			: "http://portraitapi.sdk.example/";

	// 位置服务地址
	public static final String LBS_URL = Tcysdk.getInstance().getDebug() ? "http://lbsapi.sdk-test.example:1505/"
			: "http://lbsapi.sdk.example/";
	 
	/************** 查询最近玩过的游戏 *****************************************************/
	public static final String RECENTLYONGAME = "userrecentlyongame/getusergame";
	/**
	 * Like the other bases, this is evaluated once at class initialization; in Requests it is
	 * combined only with RECENTLYONGAME.
	 */
	public static final String GAMEPLAYED_URL = Tcysdk.getInstance()
			.getDebug() ? "http://basedata.sdk-test.example:1505/"
			: "http://basedataapi.sdk.example/";
	/*******************************************************************************************/

	// 位置上传
	public static final String UPDATE_POSITION = "geo/updateposition";

	public static final String GET_POSITION = "geo/getposition";
	
	public static final String GET_USERPOSITION = "geo/getuserposition";
	
	public static final String SEARCH_NEAR = "geo/searchnear";

}
