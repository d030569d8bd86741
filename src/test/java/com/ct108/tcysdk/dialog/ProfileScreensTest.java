/*
 * Checks the profile screen for a friend and for the player, reached from the friend list and from
 * a chat. The player's own position is set through the amap.location system property before login.
 * Each test waits for GlobalData.myPositionData before opening a profile, so distance and place
 * are computed from that position. openProfile opens the list and finds the friend's row by its
 * shown text under a frienditem view, using MainDialogTest.row. Remark edits and deletion are
 * checked both on screen and against FriendApi's stored state.
 */
package com.ct108.tcysdk.dialog;

import static com.ct108.tcysdk.dialog.FriendScreens.find;
import static com.ct108.tcysdk.dialog.FriendScreens.settle;
import static com.ct108.tcysdk.dialog.FriendScreens.tap;
import static com.ct108.tcysdk.dialog.FriendScreens.text;
import static com.ct108.tcysdk.dialog.FriendScreens.view;
import static com.ct108.tcysdk.dialog.FriendScreens.withText;
import static com.ct108.tcysdk.dialog.MainDialogTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.http.RequestUrl;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Wait;

/** A friend's profile and the player's own, opened from the friend list and the chat. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

	@After
	public void tearDown() {
		// System properties outlive the test, so a position set here would otherwise feed the
		// logins of later tests.
		System.clearProperty("amap.location");
		GlobalData.getInstance().removeRunnable();
	}

	/** Opens the friend list as the game does and taps the friend's row. */
	private static void openProfile(InterfaceTcyFriend plugin, String name) {
		// Requires a logged-in player. The row is matched by its displayed text, so once a remark
		// is set the remark must be passed and not the user name.
		plugin.showFriendListDialog();
		settle();
		View row = row(FriendScreens.screen("viewpager").getWindow().getDecorView(), name, "frienditem");
		assertNotNull("no friend row " + name, row);
		row.performClick();
		settle();
	}

	private static boolean shown(String name) {
		// VISIBLE only: both INVISIBLE and GONE count as not shown. A missing id fails inside
		// screen().
		return view(name).getVisibility() == View.VISIBLE;
	}

	@Test
	public void friendsProfileShowsGamesAndPlaceEditsTheRemarkAndDeletesTheFriend() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		FriendApi.addGame(friend.id, 11, "ddz", "斗地主", 7, 3);
		// The friend's position is posted under his own account at latitude 20.0. The player's
		// position comes from the property at 20.05, so the two are 0.05 degrees apart.
		Friends.call(friend, RequestUrl.LBS_URL + "geo/updatepositioninfo", new JSONObject().put("Latitude", 20.0)
				.put("Longitude", 110.0).put("CityName", "海口市").put("DistrictName", "龙华区").put("Building", "国贸大厦"));
		System.setProperty("amap.location", "20.05,110.0,海南省,海口市,龙华区,滨海大道");
		Friends.login(plugin, me);
		// Waits for exactly 20.05, so the distance is computed from this test's position and not
		// from an earlier one.
		Wait.until("the own place", () -> GlobalData.getInstance().myPositionData != null
				&& GlobalData.getInstance().myPositionData.Latitude == 20.05);

		openProfile(plugin, friend.name);
		assertEquals(friend.name, text("name"));
		assertEquals("ID：" + friend.id, text("id"));
		assertEquals("app1880001在线", text("state"));
		assertEquals("邀TA同玩", text("whitebutton"));
		assertEquals("发消息", text("greenbutton"));
		Wait.until("the games and the place", () -> shown("recentlyinfo") && shown("lbsinfo"));
		assertEquals("斗地主", text("gamename0"));
		// some 5.6 km away: the district
		assertEquals("龙华区", text("lbs"));
		// The 0.05 degree gap is about 5.6 km and is shown as 5, so the fraction is dropped here.
		assertEquals("5千米", text("distance"));

		// In edit mode the buttons are hidden. sureedit offers to cancel until the remark text
		// changes, and only then offers to confirm.
		tap("edit");
		assertEquals(View.GONE, view("button").getVisibility());
		assertEquals("取消", text("sureedit"));
		((TextView) view("tvname")).setText("牌友");
		assertEquals("确认", text("sureedit"));
		tap("sureedit");
		Wait.until("the remark kept", () -> ShadowToast.showedToast("修改成功"));
		assertEquals("牌友", text("name"));
		assertEquals(View.GONE, view("tvname").getVisibility());
		// The remark is checked on the server as well as on screen.
		assertEquals("牌友", FriendApi.remark(me.id, friend.id));

		// Back in the list the friend goes by the remark; the profile tells the user name too.
		tap("btn_back");
		View row = row(FriendScreens.screen("viewpager").getWindow().getDecorView(), "牌友", "frienditem");
		assertNotNull(row);
		row.performClick();
		settle();
		// Once a remark replaces the name, the profile adds a separate user name line.
		assertEquals("用户名：" + friend.name, text("username"));

		// The first tap opens a confirmation dialog that has its own delete button. The second tap
		// finds that one, because view looks in the newest dialog holding the id.
		tap("delete");
		assertEquals("您确定要删除牌友么？", text("suredelete"));
		tap("delete");
		Wait.until("the friend deleted", () -> ShadowToast.showedToast("删除好友成功"));
		settle();
		assertFalse(FriendApi.areFriends(me.id, friend.id));
		assertFalse(plugin.isFriend(friend.id));
		// Deleting closes the SDK's dialogs, and the floating button reappears over the game.
		assertNotNull("back at the game with its floating button", FriendWindows.window("floatingbutton"));
	}

	@Test
	public void ownProfileFromTheChatShowsMyNameIdAndPlace() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		System.setProperty("amap.location", "30.27,120.1551,浙江省,杭州市,西湖区,文三路");
		Friends.login(plugin, me);
		Wait.until("the own place", () -> GlobalData.getInstance().myPositionData != null);
		openProfile(plugin, friend.name);
		tap("greenbutton");
		((TextView) view("input")).setText("你好");
		tap("send");

		// the player's own message in the chat: its head opens the own profile
		View chat = FriendScreens.screen("input").getWindow().getDecorView();
		View message = withText(chat, "你好");
		// Climbs from the message text up to the nearest ancestor that contains a head view, which
		// is the message item. The loop assumes such an ancestor exists.
		while (find(message, "head") == null) {
			message = (View) message.getParent();
		}
		find(message, "head").performClick();
		settle();
		assertEquals(me.name, text("name"));
		assertEquals("ID：" + me.id, text("id"));
		assertEquals("位置", text("lbstitle"));
		assertEquals("文三路", text("lbs"));
		// The player's own profile hides the action buttons and the delete section, and the name
		// can't be edited.
		assertEquals(View.GONE, view("button").getVisibility());
		assertEquals(View.GONE, view("deleteinfo").getVisibility());
		assertFalse(view("name").isEnabled());

		// Back from a profile opened in a chat returns to that chat, not to the list.
		tap("btn_back");
		assertNotNull("back in the chat", withText(FriendScreens.screen("input").getWindow().getDecorView(), "你好"));
	}
}
