/*
 * Static helpers that keep GlobalData's in-memory friend, invite and unread-invite lists in step
 * with their database operators. Each mutation first edits the list held in GlobalData, then
 * writes the same change through the matching operator. Entries are matched by FriendId string,
 * and only the first match is touched. Adds work as upserts: any entry with the same FriendId is
 * removed before the new one is inserted. They rely on GlobalData.initData having created the
 * operators and the unread list.
 */
package com.ct108.tcysdk.data;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;

import java.util.ArrayList;

public class GlobalDataOperator {

	/**
	 * 是否存在于邀请列表中
	 */
	public static boolean isInInviteList(String friendid) {
		
		// Linear scan by FriendId; a null list counts as not found.
		if (GlobalData.getInstance().invitelist != null) {
			
			for (int i = 0; i < GlobalData.getInstance().invitelist.size(); i++) {
				
				if (GlobalData.getInstance().invitelist.get(i).FriendId.equals(friendid)) {
					
					return true;
				}
			}
			
			return false;
			
		} else {
			
			return false;
		}
	}

	/**
	 * 添加邀请数据
	 */
	public static void addInviteData(InviteFriendData data) {
		
		// A null list is replaced by an empty one so the add can proceed. For example, with [A, B,
		// C], adding a new B gives [B, A, C]: the old B is removed and the newest entry sits at
		// index 0.
		if(GlobalData.getInstance().invitelist == null){
			
			GlobalData.getInstance().invitelist = new ArrayList<InviteFriendData>();
		}
		
		for(int i = 0; i < GlobalData.getInstance().invitelist.size(); i++){
			
			if(GlobalData.getInstance().invitelist.get(i).FriendId.equals(data.FriendId)){
				
				GlobalData.getInstance().invitelist.remove(i);
				break;
			}
		}
		
		GlobalData.getInstance().invitelist.add(0, data);
		GlobalData.getInstance().invitelistOperator.addInviteFriendData(data);
	}
	
	/**
	 * 删除邀请数据
	 */
	public static void deleteInviteData(String friendid) {
		
		// The database delete on the last line runs even when no matching entry is in memory.
		if(GlobalData.getInstance().invitelist == null){
			
			GlobalData.getInstance().invitelist = new ArrayList<InviteFriendData>();
		}
		
		for(int i = 0; i < GlobalData.getInstance().invitelist.size(); i++){
			
			if(GlobalData.getInstance().invitelist.get(i).FriendId.equals(friendid)){
				
				GlobalData.getInstance().invitelist.remove(i);
				break;
			}
		}
		
		GlobalData.getInstance().invitelistOperator.delete(friendid);
	}
	
	/**
	 * 更新邀请数据的状态
	 */
	public static void updateInviteData(String friendid, String state) {
		
		// Changes State on the object already held in the list, so the list sees it without
		// reinsertion; nothing happens if the ID is absent or the list is null.
		if(GlobalData.getInstance().invitelist != null){
			
			InviteFriendData data = null;
			for(int i = 0; i < GlobalData.getInstance().invitelist.size(); i++){
				
				if(GlobalData.getInstance().invitelist.get(i).FriendId.equals(friendid)){
					
					data = GlobalData.getInstance().invitelist.get(i);
					break;
				}
			}
			
			if(data != null){
				
				data.State = state;
				GlobalData.getInstance().invitelistOperator.addInviteFriendData(data);
			}
		}
	}

	/**
	 * 添加未读的邀请数据
	 */
	public static void addUnreadedInviteData(InviteFriendData data) {
		
		// Unlike the invite list, the new entry is appended at the end. For example, with [A, B],
		// adding a new A gives [B, A].
		for(int i = 0; i < GlobalData.getInstance().unreadedinvitelist.size(); i++){
			
			if(GlobalData.getInstance().unreadedinvitelist.get(i).FriendId.equals(data.FriendId)){
				
				GlobalData.getInstance().unreadedinvitelist.remove(i);
				break;
			}
		}
		
		GlobalData.getInstance().unreadedinvitelist.add(data);
		GlobalData.getInstance().unreadInvitelistOperator.addUnreadInviteFriendData(data);
	}
	
	/**
	 * 删除未读的邀请数据
	 */
	public static void deleteUnreadedInviteData(String friendid) {
		
		for(int i = 0; i < GlobalData.getInstance().unreadedinvitelist.size(); i++){
			
			if(GlobalData.getInstance().unreadedinvitelist.get(i).FriendId.equals(friendid)){
				
				GlobalData.getInstance().unreadedinvitelist.remove(i);
				break;
			}
		}
		
		GlobalData.getInstance().unreadInvitelistOperator.delete(friendid);
	}
	
	/**
	 * 清除未读邀请列表
	 */
	public static void clearUnreadedInviteData() {
		
		// Rows are deleted by FriendId while the list still holds the entries; clearing first
		// would leave nothing to iterate and the rows would stay in the database.
		for(int i = 0; i < GlobalData.getInstance().unreadedinvitelist.size(); i++){
			
			GlobalData.getInstance().unreadInvitelistOperator.delete(GlobalData.getInstance().
					unreadedinvitelist.get(i).FriendId);
		}
		
		GlobalData.getInstance().unreadedinvitelist.clear();
	}
	
	/**
	 * 删除好友
	 */
	public static void deleteFriend(String friendid) {

		// When the list is null, neither memory nor the database is touched.
		if (GlobalData.getInstance().friendlist != null) {
			
			for(int i = 0; i < GlobalData.getInstance().friendlist.size(); i++){
				
				if(GlobalData.getInstance().friendlist.get(i).FriendId.equals(friendid)){
					
					GlobalData.getInstance().friendlist.remove(i);
					break;
				}
			}
			GlobalData.getInstance().friendlistOperator.delete(friendid);
		}
	}
	
	/**
	 * 被对方删除好友，标记为已删除
	 */
	public static void deleteFriendByOtherPeople(String friendid) {

		// The friend stays in the list and is only flagged isDeleted, then written back through
		// addFriendData.
		if (GlobalData.getInstance().friendlist != null) {
			
			FriendData data = null;
			for(int i = 0; i < GlobalData.getInstance().friendlist.size(); i++){
				
				if(GlobalData.getInstance().friendlist.get(i).FriendId.equals(friendid)){
					
					data = GlobalData.getInstance().friendlist.get(i);
					break;
				}
			}
			
			if(data != null){
				
				data.isDeleted = true;
				GlobalData.getInstance().friendlistOperator.addFriendData(data);
			}
		}
	}
	
	/**
	 * 更新好友列表的state字段和OnAppName字段
	 */
	public static void updateFriendState(int friendid, int state, String onappname) {

		if (GlobalData.getInstance().friendlist != null) {
			
			FriendData data = null;
			for(int i = 0; i < GlobalData.getInstance().friendlist.size(); i++){
				
				// The int ID is turned into a string for comparison. For example, 123 becomes
				// "123", so a stored FriendId such as "0123" would not match.
				if(GlobalData.getInstance().friendlist.get(i).FriendId.equals("" + friendid)){
					
					data = GlobalData.getInstance().friendlist.get(i);
					break;
				}
			}
			
			if(data != null){
				
				data.State = state;
				data.OnAppName = onappname;
				GlobalData.getInstance().friendlistOperator.addFriendData(data);
			}
		}
	}
	
	/**
	 * 更新好友列表的remark字段
	 */
	public static void updateFriendRemark(int friendid, String remark) {

		// Same ID conversion and in-place update as updateFriendState, but only Remark changes.
		if (GlobalData.getInstance().friendlist != null) {
			
			FriendData data = null;
			for(int i = 0; i < GlobalData.getInstance().friendlist.size(); i++){
				
				if(GlobalData.getInstance().friendlist.get(i).FriendId.equals("" + friendid)){
					
					data = GlobalData.getInstance().friendlist.get(i);
					break;
				}
			}
			
			if(data != null){
				
				data.Remark = remark;
				GlobalData.getInstance().friendlistOperator.addFriendData(data);
			}
		}
	}
	
	/**
	 * 添加到好友列表
	 */
	public static void addFriendData(FriendData data) {
		
		// Same upsert as addInviteData: an existing entry with this FriendId is removed and the
		// new data is placed at index 0.
		if(GlobalData.getInstance().friendlist == null){
			
			GlobalData.getInstance().friendlist = new ArrayList<FriendData>();
		}
		
		for(int i = 0; i < GlobalData.getInstance().friendlist.size(); i++){
			
			if(GlobalData.getInstance().friendlist.get(i).FriendId.equals(data.FriendId)){
				
				GlobalData.getInstance().friendlist.remove(i);
				break;
			}
		}
		
		GlobalData.getInstance().friendlist.add(0, data);
		GlobalData.getInstance().friendlistOperator.addFriendData(data);
	}
	
	/**
	 * 刷新邀请列表的头像相关数据
	 */
	public static void refreshInviteListPortraitData(FriendData data) {
		
		// Copies name, portrait status and URL, and sex from the friend data into the first invite
		// entry with the same FriendId, then persists that entry.
		if(GlobalData.getInstance().invitelist != null){
			
			for(int i = 0; i < GlobalData.getInstance().invitelist.size(); i++){
				
				InviteFriendData ifd = GlobalData.getInstance().invitelist.get(i);
				
				if(ifd.FriendId.equals(data.FriendId)){
					
					ifd.FriendName = data.FriendName;
					ifd.PortraitStatus = data.PortraitStatus;
					ifd.PortraitUrl = data.PortraitUrl;
					ifd.Sex = data.Sex;
					
					GlobalData.getInstance().invitelistOperator.addInviteFriendData(ifd);
					
					break;
				}
			}
		}
	}
}
