/*
 * Single-method callback taking the game's result code and message; CallFriendWrapper passes it to
 * the game.
 */
package com.ct108.tcysdk.listener;

/**
 * 游戏处理邀请后的结果
 */
public interface IAgreeToBeInvitedCallback {

	void onAgreeToBeInvited(int resultCode, String resultMsg);
}
