/*
 * Calls the friend plugin's entry points as the game's native side would, with no server request.
 * It checks the values passed to and from the game: name and sex, share texts and distance. It
 * also checks the invite round trips, each answered asynchronously through a callback the test
 * waits on.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.listener.IAgreeToBeInvitedCallback;
import com.ct108.tcysdk.listener.IInviteFriendCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.GameStart;
import testsupport.Wait;

/** The friend plugin's entry points as the game's native side calls them, where no server is asked. */
@RunWith(RobolectricTestRunner.class)
public class TcyFriendSDKTest {

	@Test
	public void nameSexShareTextsAndDistanceComeFromAndGoToTheGame() {
		GameStart.launch();
		InterfaceTcyFriend plugin = GameStart.friendPlugin();
		String name = "玩家" + System.nanoTime();

		// The setters apply their values asynchronously, so the test waits until GlobalData holds
		// the new, clock-based name.
		plugin.setUserName(name);
		plugin.setUserSex(1);
		Wait.until("name and sex set", () -> name.equals(GlobalData.getInstance().username));
		assertEquals(1, GlobalData.getInstance().sex);
		FriendWrapper wrapper = FriendWrapper.getInstance();
		// The share title, URL, content and game name are the values the game returns.
		assertEquals("一起来玩", wrapper.getSharedTitle());
		assertEquals("http://m.gameportal.example/ddlt", wrapper.getSharedUrl());
		assertEquals("快来和我一起玩游戏吧", wrapper.getSharedContent());
		assertEquals("ddlt", wrapper.getSharedGameName());
		// One degree of longitude on the equator, on a sphere of radius 6378137 m, to four decimals.
		assertEquals(111319.4908, plugin.getDistance(0, 0, 0, 1), 1e-9);
	}

	@Test
	public void gameAnswersEachInviteRequestUnderItsOwnSession() {
		GameStart.launch();
		GameStart.friendPlugin();
		FriendWrapper wrapper = FriendWrapper.getInstance();
		final PlayerInfo[] rooms = new PlayerInfo[2];
		final List<String> answers = new ArrayList<String>();

		// The game answers each request with its own room for the user asked about.
		wrapper.sdkInviteFriend(201, new IInviteFriendCallback() {
			public void onInviteFriend(PlayerInfo info) {
				rooms[0] = info;
			}
		});
		wrapper.sdkInviteFriend(202, new IInviteFriendCallback() {
			public void onInviteFriend(PlayerInfo info) {
				rooms[1] = info;
			}
		});
		Wait.until("the game's room for both invites", () -> rooms[0] != null && rooms[1] != null);
		assertEquals(201, rooms[0].userid);
		assertEquals(202, rooms[1].userid);
		PlayerInfo room = rooms[0];
		// Error code 0, room 1001, table 8 and the host are the game's room for these requests.
		assertEquals(0, room.errorcode);
		assertEquals(1001, room.roomid);
		assertEquals(8, room.tableno);
		assertEquals("room.ddlt.example", room.hostname);

		// Agreeing to be invited is answered with 0, and receiving an invitation with 1, in the
		// order the waits enforce.
		wrapper.sdkAgreeToBeInvited(room, new IAgreeToBeInvitedCallback() {
			public void onAgreeToBeInvited(int errorcode, String msg) {
				answers.add("agree " + errorcode);
			}
		});
		Wait.until("the game entering the room", () -> answers.size() == 1);
		wrapper.sdkReceiveInvitation(room, new IAgreeToBeInvitedCallback() {
			public void onAgreeToBeInvited(int errorcode, String msg) {
				answers.add("receive " + errorcode);
			}
		});
		Wait.until("the game's answer to an invitation", () -> answers.size() == 2);
		assertEquals("[agree 0, receive 1]", answers.toString());
	}
}
