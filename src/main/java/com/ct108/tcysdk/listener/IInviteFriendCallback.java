/*
 * Single-method callback receiving the room data as a PlayerInfo; CallFriendWrapper.getMyRoomInfo
 * hands it to the game.
 */
package com.ct108.tcysdk.listener;

import com.ct108.tcysdk.data.struct.PlayerInfo;

/**
 * 游戏返回自己的房间信息，用来邀请好友
 */
public interface IInviteFriendCallback {

	void onInviteFriend(PlayerInfo info);
}
