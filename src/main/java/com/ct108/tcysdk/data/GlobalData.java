/*
 * Holds the SDK's per-process session state: login and fetch flags, friend and invite lists,
 * portrait and position data, and app IDs and access tokens keyed by context. initData resets the
 * fetch flags, reloads the lists from the local database operators and starts a self-reposting
 * runnable on a Handler. Each tick of that runnable asks for friend states once a non-empty friend
 * list is fetched. It then calls getAllData, which sends only the requests whose flags are still
 * false. GlobalDataOperator edits the lists and operators created here, so initData must run
 * first.
 */
package com.ct108.tcysdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.action.ActionGetFriendsList;
import com.ct108.tcysdk.action.ActionGetInviteList;
import com.ct108.tcysdk.action.ActionGetPortraitInfo;
import com.ct108.tcysdk.action.ActionGetStateList;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.database.BasicInfoOperator;
import com.ct108.tcysdk.database.FriendlistOperator;
import com.ct108.tcysdk.database.InvitelistOperator;
import com.ct108.tcysdk.database.RecentlyInfoOperator;
import com.ct108.tcysdk.database.UnreadInvitelistOperator;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.LogTcy;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalData {

	//添加好友的相关字符串
	public static final String ADD_FRIEND_SUCCEED_STRING = "你们已经是好友了，邀请TA一起玩游戏吧";
	public static final String IS_NOT_FRIEND_STRING = "你们已经不是好友关系了，请先发送好友的验证请求，对方验证通过后，才能互发消息。";
	 	 
	/**
	 * Lazily created by getInstance; being public, callers can also read or replace it directly.
	 */
	public static GlobalData instance = null;
	
	public DialogBase dialogBase = null;

	public FriendlistOperator friendlistOperator = null;
	public InvitelistOperator invitelistOperator = null;
	public UnreadInvitelistOperator unreadInvitelistOperator = null;
	public BasicInfoOperator basicinfoOperator = null;
	public RecentlyInfoOperator recentlyInfoOperator = null;
	
	/**
	 * Both maps are keyed by the context Tcysdk reports as top when a value is stored, so a lookup
	 * finds it only with that same context.
	 */
	private HashMap<Context, Integer> appids = new HashMap<Context, Integer>();//appid
	private HashMap<Context, String> accesstokens = new HashMap<Context, String>();//accesstoken
	
	public int userid;//用户ID
	public int sex;//性别
	public String username;//用户名
	public boolean islogined = false;//是否已经登录
	public boolean issnslogined = false;//是否已经登录到sns
	public boolean isgotfriendlist = false;//是否已经获取到好友列表
	public boolean isgotinvitelist = false;//是否已经获取到邀请列表
	public boolean isloadsnsconversation = false;//是否已经加载SNS会话
	public boolean isgotpotraitinfo = false;//是否已经获取到头像信息
	public long invitelist_timespan = 0;//邀请列表的时间戳
	public long friendslist_timespan = 0;//好友列表的时间戳
	public ArrayList<InviteFriendData> invitelist;//邀请列表
	public ArrayList<InviteFriendData> unreadedinvitelist;//还未阅读的邀请列表
	public ArrayList<String> addedFriendIDList;//被加好友ID列表
	public ArrayList<FriendData> friendlist = new ArrayList<FriendData>();//好友列表	
	public PortraitData myPortraitData;//我的头像数据
	public int PendingAuditShow = PortraitData.PEDINGAUDITSHOW;//审核中的头像状态
	public PositionData myPositionData;//我的地理位置数据
	public int numSDKDialog = 0;//显示dialog的数量

	public ActionGetStateList action;
	public String recommendInfoPath;
	
	public static GlobalData getInstance() {
		
		if(instance == null){
			
			instance = new GlobalData();
		}
		return instance;
	}

	/**
	 * Stores under whichever context is top at call time, so a value set before switching screens
	 * stays tied to the earlier context.
	 */
	public void putAppID(int appid) {

		appids.put(Tcysdk.getInstance().getTopContext(), appid);
	}
	
	public int getAppID(Context context) {

		// If no ID is stored for the context, get returns null and unboxing it throws
		// NullPointerException, which the catch absorbs, so the result stays 0.
		int appID = 0;
		try {

			appID = appids.get(context);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return appID;
	}
	
	public void putAccesstoken(String accesstoken) {

		accesstokens.put(Tcysdk.getInstance().getTopContext(), accesstoken);
	}
	
	public String getAccesstoken(Context context) {

		// No exception arises for a missing key here: get returns null, so the caller receives
		// null rather than this empty default.
		String acc = "";
		try {

			acc =  accesstokens.get(context);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return acc;
	}

	/**
	 * 获取邀请好友列表
	 */
	public ArrayList<InviteFriendData> getInviteList(){
		
		return invitelist;
	}
	
	/**
	 * 获取未阅读的邀请好友列表
	 */
	public ArrayList<InviteFriendData> getUnreadedInviteList(){
		
		return unreadedinvitelist;
	}
	
	/**
	 * 获取所有的好友列表
	 */
	public ArrayList<FriendData> getFriendList(){
		
		return friendlist;
	}
	
	/**
	 * 获取我的头像数据
	 */
	public PortraitData getMyPortraitData(){
		
		return myPortraitData;
	}
	
	/**
	 * 获取审核中的头像状态
	 */
	public int getPendingAuditShow(){
		
		return PendingAuditShow;
	}
	
	/**
	 * 获取我的地理位置数据
	 */
	public PositionData getMyPositionData(){
		
		return myPositionData;
	}
	/**
	 * Created with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls getInstance; the refresh loop runs on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Logs out of SNS before clearing issnslogined so an existing session is closed first.
	 * Clearing the fetch flags makes the next tick request everything again.
	 */
	@SuppressLint("UseSparseArrays")
	public void initData(Context context){
		
		if(issnslogined)SnsBase.getInstance().logOut();
		issnslogined = false;
		isgotfriendlist = false;
		isgotinvitelist = false;
		isloadsnsconversation = false;
		isgotpotraitinfo = false;
		
        //基础信息
        basicinfoOperator = new BasicInfoOperator(context);
        // Timestamps come from the local database and overwrite any in-memory values from a
        // previous initData.
        friendslist_timespan = basicinfoOperator.queryFriendListTimespan();
        invitelist_timespan = basicinfoOperator.queryInviteListTimespan();
		
		//好友列表数据
        friendlistOperator = new FriendlistOperator(context);
		friendlist = friendlistOperator.getAllFriendData();
		
		//邀请列表数据
        invitelistOperator = new InvitelistOperator(context);
        invitelist = invitelistOperator.getAllInviteFriendData();
        
        //未读邀请列表数据
        unreadInvitelistOperator = new UnreadInvitelistOperator(context);
        unreadedinvitelist = unreadInvitelistOperator.getAllUnreadInviteFriendData();

        
        // Guarantees a non-null unread list, because GlobalDataOperator's unread-list helpers
        // iterate it without a null check.
        if(unreadedinvitelist == null){
        	
        	unreadedinvitelist = new ArrayList<InviteFriendData>();
        }
        
        //被加好友ID列表
		addedFriendIDList = new ArrayList<String>();
		
		action = new ActionGetStateList(null);
        // Removing before posting keeps one refresh loop even when initData is called repeatedly;
        // otherwise each call would start another chain of 60-second reposts.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
        
        //最近跟我互动的人
        if(recentlyInfoOperator == null){
        	
        	// Created only on the first initData; later calls keep the operator built with the
        	// first context.
        	recentlyInfoOperator = new RecentlyInfoOperator(context);
        }
	}
	
	/**
	 * 获取所有数据
	 */
	private void getAllData() {

		// Each flag gates one request. A step is re-sent on every tick while its flag stays false,
		// so a step that fails is retried after 60 seconds.
		LogTcy.LogD("isgotfriendlist=" + isgotfriendlist + ",isgotinvitelist=" + isgotinvitelist + 
				",issnslogined="+ issnslogined);
		
		//向服务器获取好友列表
		if(!isgotfriendlist){
			
			new ActionGetFriendsList().getAllFriends();
		}
		
		//向服务器获取好友邀请列表
		if(!isgotinvitelist){
			
			new ActionGetInviteList().getInviteList();
		}
		
		//SNS登录
        if(!issnslogined){
        	
        	SnsBase.getInstance().SnsLogin(userid, getAppID(Tcysdk.getInstance().getTopContext()),
        			getAccesstoken(Tcysdk.getInstance().getTopContext()));
        }
		
		//加载SNS会话
		if(issnslogined && !isloadsnsconversation){
			
			// Conversations load only while issnslogined is true, so they wait until SNS login has
			// set that flag.
			SnsBase.getInstance().loadAllConversation();
		}
		
		//获取头像数据
		if(!isgotpotraitinfo){
			
			new ActionGetPortraitInfo().getPortraitInfo(null);
		}
	}
	
	/**
	 * Runs at once when initData posts it, then reposts itself every 60*1000 ms (one minute) until
	 * removeRunnable cancels it.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			
			// Friend states are requested only after the friend list has been fetched and holds at
			// least one entry; an empty or null list skips this call.
			if(isgotfriendlist && friendlist != null && friendlist.size() > 0){
				
				action.getStateList();
			}
			getAllData();
			
			handler.postDelayed(runnable, 60*1000);
		}
	};

	/**
	 * Cancels the pending tick, which also stops further reposts; initData starts the loop again.
	 */
	public void removeRunnable(){
		
		handler.removeCallbacks(runnable);
	}

	
}
