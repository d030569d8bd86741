/*
 * Tests friend requests end to end against the server that FriendApi reads and that Friends logs
 * users into. Each test uses one plugin, logs users in and out of it in turn, and starts actions
 * whose Outcome is awaited. Results are checked in three places: the server's invite and
 * friendship records, GlobalData's invite and friend lists, and the chat events recorded in
 * Friends.events. Events 9, 8 and 7 tell of a request, an acceptance and a deletion. Each wait on
 * an event comes after Friends.events.clear(), so an event from an earlier step cannot satisfy it.
 */
package com.ct108.tcysdk.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ct108.tcysdk.action.ActionAddFriend;
import com.ct108.tcysdk.action.ActionDeleteFriend;
import com.ct108.tcysdk.action.ActionDeleteInvite;
import com.ct108.tcysdk.action.ActionExcuteAddFriend;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.http.RequestUrl;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Friends.Outcome;
import testsupport.Wait;

/** Friend requests and friendships between two users; the server tells the other side over chat. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

	@After
	public void tearDown() {
		// GlobalData is one instance shared by every test, so this runs after each test to stop
		// what removeRunnable clears from carrying into the next test.
		GlobalData.getInstance().removeRunnable();
	}

	/**
	 * Returns the first entry whose FriendId equals the decimal text of id, or null when no entry
	 * matches.
	 */
	private static InviteFriendData invite(ArrayList<InviteFriendData> list, int id) {
		// Loops over a copy, so a change to the shared list during the scan cannot break the
		// iteration.
		for (InviteFriendData data : new ArrayList<InviteFriendData>(list)) {
			if (data.FriendId.equals(String.valueOf(id))) {
				return data;
			}
		}
		return null;
	}

	@Test
	public void requestArrivesAtTheOtherUserWhoAcceptsIt() {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), other = Friends.user("他");
		Friends.login(plugin, me);
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("inviteinfo", "一起打牌吧");
		request.put("Source", "斗地主");

		Outcome sent = new Outcome();
		new ActionAddFriend(sent).addFriend(other.id, request);
		assertTrue(sent.await().succeed);
		// The server lists invites as "sender:state"; with a sender id of 12, a new, pending
		// request reads "12:0".
		assertEquals(Collections.singletonList(me.id + ":0"), FriendApi.invitesTo(other.id));

		Friends.events.clear();
		// The same plugin now logs in as the receiver, who is told of the pending request over
		// chat.
		Friends.login(plugin, other);
		Wait.until("the request told over chat (event 9)", () -> Friends.events.contains(9));
		InviteFriendData unread = invite(GlobalData.getInstance().unreadedinvitelist, me.id);
		assertEquals(me.name, unread.FriendName);
		assertEquals("一起打牌吧", unread.InviteInfo);
		assertEquals("斗地主", unread.Source);

		Outcome accepted = new Outcome();
		// "1" accepts the request; the refusal test below answers "2".
		new ActionExcuteAddFriend(accepted).excuteAddFriend(me.id, "1");
		assertTrue(accepted.await().succeed);
		assertTrue(plugin.isFriend(me.id));
		// Accepting moves the invite out of the unread list and leaves it in invitelist with state
		// "1".
		assertNull(invite(GlobalData.getInstance().unreadedinvitelist, me.id));
		assertEquals("1", invite(GlobalData.getInstance().invitelist, me.id).State);
		assertTrue(FriendApi.areFriends(me.id, other.id));

		Friends.events.clear();
		Friends.login(plugin, me);
		Wait.until("the acceptance told over chat (event 8)", () -> Friends.events.contains(8));
		assertTrue(plugin.isFriend(other.id));
	}

	@Test
	public void refusedRequestStaysAStrangerAndIsDeleted() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), asker = Friends.user("申");
		Friends.login(plugin, me);

		// The asker sends the request straight to the server, not through the plugin, while me is
		// logged in and so gets event 9.
		Friends.call(asker, RequestUrl.FRIEND_URL + "invite/add", new JSONObject().put("receviceid", me.id));
		Wait.until("the request told over chat (event 9)", () -> Friends.events.contains(9));
		assertEquals(1, GlobalData.getInstance().unreadedinvitelist.size());

		Outcome refused = new Outcome();
		new ActionExcuteAddFriend(refused).excuteAddFriend(asker.id, "2");
		assertTrue(refused.await().succeed);
		// The refusal stays on the server as "asker:2" and does not make the two users friends.
		assertEquals(Collections.singletonList(asker.id + ":2"), FriendApi.invitesTo(me.id));
		assertEquals("2", invite(GlobalData.getInstance().invitelist, asker.id).State);
		assertFalse(plugin.isFriend(asker.id));

		Outcome again = new Outcome();
		// A second answer to a request that was already handled is refused with the server's
		// message.
		new ActionExcuteAddFriend(again).excuteAddFriend(asker.id, "1");
		assertFalse(again.await().succeed);
		assertEquals("好友申请不存在或已处理", again.msg);

		Outcome deleted = new Outcome();
		// Deleting the invite removes it both on the server and from the local invite list.
		new ActionDeleteInvite(deleted).deleteInvite(String.valueOf(asker.id));
		assertTrue(deleted.await().succeed);
		assertEquals(0, FriendApi.invitesTo(me.id).size());
		assertFalse(GlobalDataOperator.isInInviteList(String.valueOf(asker.id)));
	}

	@Test
	public void requestToAFriendShowsTheServersMessage() {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		Friends.login(plugin, me);

		Outcome sent = new Outcome();
		// A null request map is accepted; the refusal comes from the server because the two are
		// already friends.
		new ActionAddFriend(sent).addFriend(friend.id, null);
		assertFalse(sent.await().succeed);
		assertEquals("你们已经是好友了", sent.msg);
		assertEquals(0, FriendApi.invitesTo(friend.id).size());
	}

	@Test
	public void deletedFriendIsToldAndLosesTheFriend() {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		// The friend logs in first so the plugin holds his friend list, which contains me.
		Friends.login(plugin, friend);
		assertTrue(plugin.isFriend(me.id));
		Friends.login(plugin, me);

		Outcome deleted = new Outcome();
		new ActionDeleteFriend(deleted).deleteFriend(friend.id);
		assertTrue(deleted.await().succeed);
		assertFalse(plugin.isFriend(friend.id));
		assertFalse(FriendApi.areFriends(friend.id, me.id));

		Friends.events.clear();
		Friends.login(plugin, friend);
		// The friend's list holds only me, so index 0 is the entry the deletion marked.
		Wait.until("the deletion told over chat (event 7)", () -> Friends.events.contains(7));
		// The friend stays in the list, marked as no longer a friend (the chat screen tells so).
		assertTrue(GlobalData.getInstance().friendlist.get(0).isDeleted);
		assertEquals(String.valueOf(me.id), GlobalData.getInstance().friendlist.get(0).FriendId);
	}
}
