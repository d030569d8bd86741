/*
 * Forwards room and invite requests from the SDK to the game through the FriendWrapper singleton,
 * and reads the share texts from it. Each request first asks the native BusinessUtils check, and
 * nothing reaches FriendWrapper when that check fails.
 */
package com.ct108.tcysdk.tools;

import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.listener.IAgreeToBeInvitedCallback;
import com.ct108.tcysdk.listener.IInviteFriendCallback;
import com.uc108.mobile.library.mcagent.BusinessUtils;

import org.cocos2dx.plugin.FriendWrapper;

/**
 * 调用游戏（FriendWrapper）的房间和邀请功能。返回false表示请求没有发出，不会有回调
 */
public class CallFriendWrapper {

	private static CallFriendWrapper instance = null;

	public static CallFriendWrapper getInstance() {
		if (instance == null) {
			instance = new CallFriendWrapper();
		}
		return instance;
	}

	/**
	 * 游戏不支持好友SDK时，请求会被丢掉
	 */
	private boolean isSupport() {
		return BusinessUtils.nativeIsSupportTcyFriendSDK();
	}

	/**
	 * 获取我的房间信息，用来邀请好友；结果由callback返回
	 */
	public boolean getMyRoomInfo(int frienduserid, IInviteFriendCallback callback) {
		if (!isSupport()) {
			return false;
		}
		// A true return only means the request was handed to the game; the room data comes back
		// through callback.
		FriendWrapper.getInstance().sdkInviteFriend(frienduserid, callback);
		return true;
	}

	/**
	 * 同意邀请，进入好友的房间
	 */
	public boolean enterRoomToPlay(PlayerInfo info, IAgreeToBeInvitedCallback callback) {
		if (!isSupport()) {
			return false;
		}
		FriendWrapper.getInstance().sdkAgreeToBeInvited(info, callback);
		return true;
	}

	/**
	 * SDK界面没打开时收到的邀请交给游戏处理
	 */
	public boolean isHallExcuteInviteMessage(PlayerInfo info, IAgreeToBeInvitedCallback callback) {
		if (!isSupport()) {
			return false;
		}
		FriendWrapper.getInstance().sdkReceiveInvitation(info, callback);
		return true;
	}

	/**
	 * The share getters skip the support check and call FriendWrapper directly.
	 */
	public String getSharedGameName() {
		return FriendWrapper.getInstance().getSharedGameName();
	}

	public String getSharedContent() {
		return FriendWrapper.getInstance().getSharedContent();
	}

	public String getShareUrl() {
		return FriendWrapper.getInstance().getSharedUrl();
	}
}
