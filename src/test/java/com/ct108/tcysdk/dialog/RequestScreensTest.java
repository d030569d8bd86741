/*
 * Covers friend requests: the request list, the popups on both sides of a request, and a friend
 * code picked up from the clipboard. Requests are created on the server through invite/add, or
 * through plugin.addFriend from the game. They are answered in the list, in a details screen, or
 * in popups found through FriendWindows. A clipboard code is read when the game activity resumes:
 * resume() runs onPause and then onResume on the game. The offer, or the notice for an existing
 * friend, then appears as a window. Outcomes are checked on screen, through plugin.isFriend, and
 * against FriendApi's stored friendships and requests.
 */
package com.ct108.tcysdk.dialog;

import static com.ct108.tcysdk.dialog.FriendScreens.find;
import static com.ct108.tcysdk.dialog.FriendScreens.settle;
import static com.ct108.tcysdk.dialog.FriendScreens.tap;
import static com.ct108.tcysdk.dialog.FriendScreens.text;
import static com.ct108.tcysdk.dialog.FriendScreens.view;
import static com.ct108.tcysdk.dialog.MainDialogTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.http.RequestUrl;
import com.uc108.mobile.runtime.AloneActivity;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.cocos2dx.plugin.TcyFriendSDK;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Wait;

/** Friend requests: the list, the popups sent and received, and a friend's code copied from elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class RequestScreensTest {

	@After
	public void tearDown() {
		GlobalData.getInstance().removeRunnable();
	}

	private static View requestRow(String name) {
		// The request list is the newest dialog that holds a gofindfriend view, and each request
		// is a frienditem row found by the asker's name.
		View row = row(FriendScreens.screen("gofindfriend").getWindow().getDecorView(), name, "frienditem");
		assertNotNull("no request row " + name, row);
		return row;
	}

	@Test
	public void requestListAcceptsRefusesAndDeletes() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), a = Friends.user("甲"), b = Friends.user("乙"), c = Friends.user("丙");
		// Requests are sent c, b, a, so a's is the last one. The banner names a, and the count
		// covers all 3.
		for (Accounts.User asker : new Accounts.User[] { c, b, a }) {
			Friends.call(asker, RequestUrl.FRIEND_URL + "invite/add", new JSONObject().put("receviceid", me.id).put("FromAppId", 1880001)
					.put("Source", "斗地主"));
		}
		Friends.login(plugin, me);
		plugin.showFriendListDialog();
		settle();
		assertEquals("3", text("count"));
		assertEquals(a.name + "申请加您为好友", text("friendapplytext"));
		assertEquals(View.VISIBLE, view("redcircle_friend").getVisibility());
		tap("friendapply");

		View rowA = requestRow(a.name);
		assertTrue(MainDialogTest.text(rowA, "invitetext").startsWith("我是" + a.name + "，加个好友"));
		assertEquals("添加来源：app1880001斗地主", MainDialogTest.text(rowA, "source"));
		assertEquals("同意", MainDialogTest.text(rowA, "send"));
		find(rowA, "send").performClick();
		// Accepting is asynchronous, so the test waits on the plugin's friend state before reading
		// the row.
		Wait.until("the request accepted", () -> plugin.isFriend(a.id));
		settle();
		// The row is looked up again after settling, because the list is redrawn once the request
		// changes state.
		assertEquals("已添加", MainDialogTest.text(requestRow(a.name), "statetext"));
		assertTrue(FriendApi.areFriends(me.id, a.id));

		// The request's details: refuse.
		requestRow(b.name).performClick();
		settle();
		assertEquals(b.name, text("name"));
		assertEquals("添加来源：app1880001斗地主", text("source"));
		assertEquals("拒绝", text("whitebutton"));
		assertEquals("通过验证", text("greenbutton"));
		// Refusing closes the details screen. The wait is for the list window to be back before
		// b's row is read.
		tap("whitebutton");
		Wait.until("back at the list", () -> FriendWindows.window("gofindfriend") != null);
		assertEquals("已拒绝", MainDialogTest.text(requestRow(b.name), "statetext"));
		assertFalse(FriendApi.areFriends(me.id, b.id));

		// A long press deletes a request.
		assertTrue(requestRow(c.name).performLongClick());
		settle();
		// A long press opens a dialog with deleteinfo, and its delete button confirms the
		// deletion.
		assertEquals("删除该申请", text("deleteinfo"));
		tap("delete");
		Wait.until("the request deleted", () -> row(FriendScreens.screen("gofindfriend").getWindow().getDecorView(), c.name, "frienditem") == null);
		// Only b's and a's requests remain on the server, with the codes 2 and 1 that their rows
		// showed as refused and accepted. c's request has been removed.
		assertEquals(Arrays.asList(b.id + ":2", a.id + ":1"), FriendApi.invitesTo(me.id));
	}

	@Test
	public void requestSentFromTheGameIsAcceptedInThePopupsAndOpensTheChat() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), other = Friends.user("他");
		Friends.login(plugin, me);

		// The request from the game opens a popup whose greeting is prefilled with the player's
		// name, and the text can be edited before sending.
		plugin.addFriend(other.id, "斗地主");
		Wait.until("the popup", () -> FriendWindows.window("inviteinfo") != null);
		assertEquals("我是" + me.name + "，加个好友一起打牌吧", ((TextView) FriendWindows.in("inviteinfo")).getText().toString());
		((TextView) FriendWindows.in("inviteinfo")).setText("一起打牌");
		FriendWindows.in("send").performClick();
		Wait.until("the request sent", () -> ShadowToast.showedToast("申请已发送"));
		// The popup closes once the request has been sent.
		assertNull(FriendWindows.window("inviteinfo"));

		// The other player logs in on this device and gets the request in a popup.
		Friends.login(plugin, other);
		// The second login is on the same plugin, now as the receiver, and the pending request
		// arrives as a popup holding an accept view.
		Wait.until("the request's popup", () -> FriendWindows.window("accept") != null);
		View popup = FriendWindows.window("accept");
		assertEquals("一起打牌", MainDialogTest.text(popup, "inviteinfo"));
		assertEquals("添加来源：app1880001斗地主", MainDialogTest.text(popup, "source"));
		assertEquals(me.name + "：", MainDialogTest.text(popup, "name"));
		// Accepting replaces the request popup with a second popup that offers to open the chat.
		find(popup, "accept").performClick();
		Wait.until("the accepted popup", () -> FriendWindows.window("to_talk") != null);
		assertNull(FriendWindows.window("accept"));
		View accepted = FriendWindows.window("to_talk");
		assertEquals("已成功添加" + me.name + "为好友", MainDialogTest.text(accepted, "source"));
		assertTrue(FriendApi.areFriends(me.id, other.id));

		find(accepted, "to_talk").performClick();
		settle();
		assertNull(FriendWindows.window("to_talk"));
		// The chat title may carry a bracketed suffix, and replaceAll drops everything from the
		// first "(". For example "我(x)" becomes "我".
		assertEquals(me.name, text("name").replaceAll("\\(.*", ""));
	}

	@Test
	public void copiedCodeOffersToAddTheUserWhenTheGameResumes() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), stranger = Friends.user("陌"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		Friends.login(plugin, me);
		ClipboardManager clipboard = (ClipboardManager) Friends.game.getSystemService(Context.CLIPBOARD_SERVICE);

		// a code too long for an id opens nothing
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "TCY" + stranger.id + "0000000000&&"));
		// A code padded with ten zeros is no valid id, so this resume offers nothing.
		resume();
		// a code of an id nobody has opens nothing and tells nothing; the searches are answered in turn
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "TCY" + (stranger.id + 1000000) + "&&"));
		// A code for an id nobody has also shows nothing. The lookups are answered in order, so
		// this one finishes before the next code is read.
		resume();
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "快来加我TCY" + stranger.id + "&&同城游"));
		// The code is found inside other text, as long as it keeps the "TCY" prefix and the "&&"
		// ending.
		resume();
		Wait.until("the offer", () -> FriendWindows.window("btn_add_friend") != null);
		// None of the three codes produced a toast.
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("ID:" + stranger.id, text("tv_friendid"));
		assertEquals(stranger.name, text("tv_friendname"));
		// The clipboard is emptied once the offer is shown, so a later resume doesn't offer the
		// same user again.
		assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		tap("btn_add_friend");
		// on to the request with a greeting (the find-friend part's screen)
		assertNull(FriendWindows.window("btn_add_friend"));
		// Adding moves on to a screen with an input for the greeting.
		assertNotNull(FriendWindows.window("input"));

		clipboard.setPrimaryClip(ClipData.newPlainText(null, "TCY" + friend.id + "&&"));
		resume();
		// An existing friend's code gives a notice instead of an offer. Its button shares the id
		// btn_add_friend and only closes the notice.
		Wait.until("the notice", () -> FriendWindows.window("tv_detail1") != null);
		assertEquals(friend.name + " 已经是您的好友了！", text("tv_detail1"));
		tap("btn_add_friend");
		assertNull(FriendWindows.window("tv_detail1"));
	}

	@Test
	public void copiedCodeIsOfferedInTheGameResumedAfterAnAppWithoutTheScreens() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), stranger = Friends.user("陌");
		Friends.login(plugin, me);
		// an app of the player's that shows none of the SDK's screens comes to the front and logs in
		Activity other = Robolectric.buildActivity(Activity.class).setup().get();
		// The other activity becomes the resumed one for the SDK and logs in with a different app
		// id. The game's own resume must still show the offer in the game's windows.
		TcyFriendSDK.onResume(other);
		Tcysdk.getInstance().login(me.id, 1880009, me.token, (code, message, data) -> { });
		ClipboardManager clipboard = (ClipboardManager) Friends.game.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, "TCY" + stranger.id + "&&"));
		((AloneActivity) Friends.game).onResume();
		Wait.until("the offer in the game", () -> FriendWindows.window("btn_add_friend") != null);
	}

	/** The player leaves the game for another app and comes back. */
	private static void resume() {
		((AloneActivity) Friends.game).onPause();
		((AloneActivity) Friends.game).onResume();
	}
}
