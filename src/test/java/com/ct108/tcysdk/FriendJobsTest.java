/*
 * Drives the friend SDK through the game plugin and checks what lands in the shared GlobalData
 * singleton, the chat manager, toasts and the event codes the game receives. Each test starts the
 * plugin with Friends.start, makes users, prepares the server side before logging in, then checks
 * what the login loaded or what a single action reported. Actions report through an Outcome that
 * the test blocks on with await. Background work is awaited with Wait.until, or by idling the main
 * looper when the work is scheduled for later. tearDown undoes the state that would otherwise
 * carry from one test into the next.
 */
package com.ct108.tcysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.beldaro.chat.BeldaRoManager;
import com.ct108.tcysdk.action.ActionGetRecentlyInfo;
import com.ct108.tcysdk.action.ActionModifyRemark;
import com.ct108.tcysdk.action.ActionSearchFriend;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.http.RequestUrl;
import com.ct108.tcysdk.http.Requests;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Friends.Outcome;
import testsupport.Wait;

/** The friend SDK's jobs as the game calls them through the plugin, against the friend, portrait and location servers. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {

	/**
	 * GlobalData is a singleton, so the runnable that login leaves scheduled is removed here, and
	 * the position property read during login is cleared.
	 */
	@After
	public void tearDown() {
		System.clearProperty("amap.location");
		GlobalData.getInstance().removeRunnable();
	}

	/**
	 * Returns null when no friend has this id. It loops over a copy, so background work that
	 * rewrites the list cannot break the loop.
	 */
	private static FriendData friend(int id) {
		for (FriendData data : new ArrayList<FriendData>(GlobalData.getInstance().friendlist)) {
			// FriendId holds text, so the int is compared by its decimal form: 1234 matches
			// "1234".
			if (data.FriendId.equals(String.valueOf(id))) {
				return data;
			}
		}
		return null;
	}

	@Test
	public void loginLoadsFriendsInvitesStatesPortraitChatAndUploadsThePosition() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友"), asker = Friends.user("申");
		FriendApi.befriend(me.id, friend.id);
		// The invite is made before the login, so the login's invite and unread-invite lists both
		// hold it.
		Friends.call(asker, RequestUrl.FRIEND_URL + "invite/add", new JSONObject().put("receviceid", me.id).put("Source", "大厅"));
		// nextInt(10000) / 100000.0 adds 0 to 0.09999, so 4321 gives 30.04321. The random part
		// keeps a position stored by an earlier run from passing the wait below.
		double latitude = 30 + new Random().nextInt(10000) / 100000.0;
		// Comma-separated fields: latitude, longitude, then province, city, district and street.
		System.setProperty("amap.location", latitude + ",120.1551,浙江省,杭州市,西湖区,文三路");

		Friends.login(plugin, me);

		GlobalData gd = GlobalData.getInstance();
		assertEquals(friend.name, friend(friend.id).FriendName);
		// The friend has made no request yet, so the login sees them offline.
		assertEquals(FriendData.STATE_OFFLINE, friend(friend.id).State);
		assertEquals(String.valueOf(asker.id), gd.invitelist.get(0).FriendId);
		// A fresh invite has state "0".
		assertEquals("0", gd.invitelist.get(0).State);
		assertEquals(String.valueOf(asker.id), gd.unreadedinvitelist.get(0).FriendId);
		assertEquals("http://portraitapi.sdk-dev.example:1505/img/" + me.id + ".png", gd.myPortraitData.portraiturl);
		assertEquals("ct" + me.id, BeldaRoManager.getInstance().getCurrentAccount());
		// The upload runs after login returns, so the test waits for it. The exact == works
		// because Java's double-to-text conversion round-trips, so the same value comes back.
		Wait.until("the position uploaded", () -> FriendApi.position(me.id) != null && FriendApi.position(me.id).latitude == latitude);
		// containsAll ignores order and any extra events.
		assertTrue(Friends.events.toString(), Friends.events.containsAll(Arrays.asList(1, 3, 10, 11, 12, 13)));

		// The friend comes online; the minute's poll asks for the friends' states.
		Friends.call(friend, RequestUrl.FRIEND_URL + "friend/getstatelist", null);
		// Idling 60 simulated seconds runs the poll that login scheduled, without a real minute
		// passing.
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		// The poll's answer is applied in the background, so the state is awaited.
		Wait.until("the friend online", () -> friend(friend.id).State == FriendData.STATE_ONLINE);
		assertEquals("app1880001", friend(friend.id).OnAppName);
		assertTrue(Friends.events.contains(14));
	}

	@Test
	public void loginWithATokenTheServerNoLongerKnowsShowsTheServersMessage() {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我");

		// The "old" prefix gives a token the server does not accept.
		plugin.loginFriend(me.id, me.name, 1, "old" + me.token, 0);

		// Both the friend-list load and the invite-list load fail, and each shows the server's
		// message in its own toast.
		Wait.until("the failure shown", () -> ShadowToast.showedToast("获取好友列表失败：身份验证失败"));
		Wait.until("the invite list failure shown", () -> ShadowToast.showedToast("获取好友申请列表失败：身份验证失败"));
		// The failed load leaves the loaded flag false.
		assertFalse(GlobalData.getInstance().isgotfriendlist);
		// The chat login fails as well and is reported to the game as event 2.
		Wait.until("the chat login failed", () -> Friends.events.contains(2));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void isFriendAndTheRemarkOfAFriend() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友"), other = Friends.user("他");
		FriendApi.befriend(me.id, friend.id);
		// The remark is set on the server before the login, so the loaded friend list carries it.
		Friends.call(me, RequestUrl.FRIEND_URL + "friend/excuteremark", new JSONObject().put("FriendId", friend.id).put("Remark", "老同学"));

		Friends.login(plugin, me);

		assertTrue(plugin.isFriend(friend.id));
		assertFalse(plugin.isFriend(other.id));
		assertEquals("老同学", plugin.getRemarkName(friend.id));
		// A user who is not a friend gives an empty string, not null.
		assertEquals("", plugin.getRemarkName(other.id));

		// The friends changed since a time (0: all) come from the friend list, with the remark.
		ArrayList<HashMap<String, Object>> since = new ArrayList<HashMap<String, Object>>();
		// The callback gets the result, a message and a data map, and the map holds the friends
		// under "list".
		Requests.getAllFriendsByTime(0, (result, msg, data) -> since.add(data));
		Wait.until("the friends since 0", () -> !since.isEmpty());
		assertEquals("老同学", ((ArrayList<FriendData>) since.get(0).get("list")).get(0).Remark);
	}

	@Test
	public void settingARemarkKeepsItOnTheServerAndForTheGame() {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友"), other = Friends.user("他");
		FriendApi.befriend(me.id, friend.id);
		Friends.login(plugin, me);

		Outcome done = new Outcome();
		// await blocks until the action's callback fills the Outcome.
		new ActionModifyRemark(done).modifyRemark(friend.id, "牌友");
		assertTrue(done.await().succeed);
		assertEquals("牌友", FriendApi.remark(me.id, friend.id));
		// The plugin reads the new remark from local data, so the action updates that data as well
		// as the server.
		assertEquals("牌友", plugin.getRemarkName(friend.id));

		Outcome refused = new Outcome();
		new ActionModifyRemark(refused).modifyRemark(other.id, "路人");
		// The server refuses a remark for someone who is not a friend, and its message reaches the
		// Outcome.
		assertFalse(refused.await().succeed);
		assertEquals("对方不是你的好友", refused.msg);
	}

	@Test
	public void ownPortraitAndPortraitsByIdsGoToTheGameWithTheirResultCodes() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), other = Friends.user("他");
		Friends.login(plugin, me);
		String url = "http://portraitapi.sdk-dev.example:1505/img/";

		// gameLog makes the call and returns what the game was told, waiting for the given text to
		// appear.
		String own = Friends.gameLog(() -> plugin.getSelfPortraitInfo("s1"), "onGetSelfPortraitResult");
		assertTrue(own, own.contains("session=s1 code=0 msg=null pendingAuditShow=0 userid=" + me.id + " status=1 url=" + url + me.id + ".png"));
		// Adding a million gives an id that no user made here has.
		int unknown = other.id + 1000000;
		String byIds = Friends.gameLog(() -> plugin.getPortraitInfoByUserIDs(new int[] { other.id, unknown }, "s2"),
				"userid=" + unknown);
		// With one id unknown, the by-ids reply carries code 4, while the own-portrait reply above
		// carried 0.
		assertTrue(byIds, byIds.contains("session=s2 code=4 msg=null"));
		assertTrue(byIds, byIds.contains("userid=" + other.id + " status=1 url=" + url + other.id + ".png"));
		// An unknown user gets status -1 and a null url.
		assertTrue(byIds, byIds.contains("userid=" + unknown + " status=-1 url=null"));

		// The user's token is renewed elsewhere: the server refuses the old one.
		me.token = "new" + me.token;
		String refused = Friends.gameLog(() -> plugin.getSelfPortraitInfo("s3"), "session=s3");
		// A refused token gives code 1 on the own-portrait reply but code 5 on the by-ids reply,
		// and both carry the server's message.
		assertTrue(refused, refused.contains("session=s3 code=1 msg=身份验证失败"));
		refused = Friends.gameLog(() -> plugin.getPortraitInfoByUserIDs(new int[] { other.id }, "s4"), "session=s4");
		assertTrue(refused, refused.contains("session=s4 code=5 msg=身份验证失败"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void searchAUserById() {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		Friends.login(plugin, me);

		Outcome found = new Outcome();
		new ActionSearchFriend(found).searchFriend(String.valueOf(friend.id));
		assertTrue(found.await().succeed);
		// The found users come back in the data map under "UserDataBySearch".
		ArrayList<SearchUserData> users = (ArrayList<SearchUserData>) found.data.get("UserDataBySearch");
		assertEquals(1, users.size());
		assertEquals(friend.name, users.get(0).FriendName);
		assertEquals(1, users.get(0).Sex);
		// IsFriend is true because the two were made friends before the login.
		assertTrue(users.get(0).IsFriend);

		Outcome none = new Outcome();
		new ActionSearchFriend(none).searchFriend(String.valueOf(friend.id + 1000000));
		// A search that finds nobody still succeeds, with an empty list. The recent-games lookup
		// below fails instead.
		assertTrue(none.await().succeed);
		assertTrue(((ArrayList<SearchUserData>) none.data.get("UserDataBySearch")).isEmpty());
	}

	@Test
	public void recentGamesOfAnUnknownUserFailWithTheServersMessage() {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我");
		Friends.login(plugin, me);

		Outcome unknown = new Outcome();
		// The id is one that no user made here has, so the server answers that the user does not
		// exist.
		new ActionGetRecentlyInfo(unknown).getRecentlyInfo(me.id + 1000000);
		assertFalse(unknown.await().succeed);
		assertEquals("用户不存在", unknown.msg);
	}
}
