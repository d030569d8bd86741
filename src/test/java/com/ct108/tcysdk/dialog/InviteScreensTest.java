package com.ct108.tcysdk.dialog;

import static com.ct108.tcysdk.dialog.FriendScreens.find;
import static com.ct108.tcysdk.dialog.FriendScreens.row;
import static com.ct108.tcysdk.dialog.FriendScreens.settle;
import static com.ct108.tcysdk.dialog.FriendScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Wait;

/** Inviting a friend into the game's room from the SDK's screens, and a friend's invitation leading into his room. */
@RunWith(RobolectricTestRunner.class)
public class InviteScreensTest {

	/** The room of the game's invitation that came as the count-th message to the friend. */
	private static PlayerInfo invitation(FriendScreens.Friend friend, int count) throws Exception {
		String text = ((TextMessageBody) friend.received(count).getBody()).getMessage();
		assertTrue(text, text.startsWith("[tcysdk_invite]="));
		return PlayerInfo.stringToPlayerInfo(text.substring("[tcysdk_invite]=".length()));
	}

	@Test
	public void invitesFromTheRowTheProfileAndTheChatAndTheFriendsInvitationEntersHisRoom() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友"), away = Friends.user("离");
		FriendApi.befriend(me.id, friend.id);
		FriendApi.befriend(me.id, away.id);
		FriendScreens.Friend other = new FriendScreens.Friend(friend);
		Friends.login(plugin, me);

		// the friend invites me into his room while the SDK's screens are closed: the game is told
		PlayerInfo room = new PlayerInfo();
		room.roomid = 2002;
		room.tableno = 5;
		room.userid = friend.id;
		room.hostname = "room2.ddlt.example";
		room.roomtype = 1;
		room.extrainfo = "seat=2";
		String told = Friends.gameLog(() -> other.send(me, EMMessage.Type.TXT,
				new TextMessageBody("[tcysdk_invite]=" + room.playerInfoToJsonObject())), "sdkReceiveInvitation");
		assertTrue(told, told.contains("invitation to room 2002 table 5 (host room2.ddlt.example) from userid " + friend.id));

		// his invitation on the message tab, then from the friend's row: the game's room goes to the friend
		plugin.showFriendListDialog();
		settle();
		tap("btn_message");
		row("[游戏邀请]我在私人房200...");
		tap("btn_friend");
		View friendRow = row(friend.name);
		TextView invite = (TextView) find(friendRow, "send");
		assertEquals("邀TA同玩", invite.getText().toString());
		assertTrue(invite.performClick());
		assertEquals(1001, invitation(other, 1).roomid);
		Wait.until("the row's invitation sent", () -> "发送成功".equals(((TextView) find(friendRow, "statetext")).getText().toString()));
		// a friend never on the chat: the invitation fails, and the row tells so and still offers it
		TextView inviteAway = (TextView) find(row(away.name), "send");
		assertTrue(inviteAway.performClick());
		Wait.until("the failure told", () -> ShadowToast.showedToast("邀请发送失败"));
		assertEquals(View.VISIBLE, inviteAway.getVisibility());

		// from the profile
		assertTrue(friendRow.performClick());
		settle();
		tap("whitebutton");
		assertEquals(8, invitation(other, 2).tableno);
		Wait.until("the profile's invitation sent", () -> ShadowToast.showedToast("邀请已发送"));

		// back on the list: from the chat, where the friend's invitation offers to enter his room
		settle();
		row(friend.name).performClick();
		settle();
		tap("greenbutton");
		tap("invite");
		assertEquals("room.ddlt.example", invitation(other, 3).hostname);
		settle();
		View his = row("[游戏邀请]我在私人房20025号桌，快来一起玩吧！");
		TextView enter = (TextView) find(his, "agreeinvite");
		assertEquals("进入私人房2002", enter.getText().toString());
		String entered = Friends.gameLog(() -> enter.performClick(), "sdkAgreeToBeInvited");
		assertTrue(entered, entered.contains("entering room 2002 table 5 (host room2.ddlt.example, extra seat=2"));
		settle();
		assertNull(GlobalData.getInstance().dialogBase);
		other.logout();
	}
}
