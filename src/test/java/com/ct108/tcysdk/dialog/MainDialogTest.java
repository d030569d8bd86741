/*
 * Drives the friend SDK's main dialog and its floating button through the game-facing plugin,
 * under Robolectric. Each test first sets up the server side (friendships, a remark, a friend
 * request or a chat message), then logs the player in and opens screens. It then checks tab
 * selection, red dots, texts and portrait alpha. Dialogs are found by view id name through
 * FriendScreens, and windows outside dialogs (popups, the floating button) through FriendWindows.
 * Timed behaviour is moved on by idling the main looper for fixed durations. The row and text
 * helpers here search under a given root, and the other dialog tests reuse them.
 */
package com.ct108.tcysdk.dialog;

import static com.ct108.tcysdk.dialog.FriendScreens.find;
import static com.ct108.tcysdk.dialog.FriendScreens.settle;
import static com.ct108.tcysdk.dialog.FriendScreens.tap;
import static com.ct108.tcysdk.dialog.FriendScreens.view;
import static com.ct108.tcysdk.dialog.FriendScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.http.RequestUrl;
import com.ct108.tcysdk.tools.Tools;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Wait;

/** The main dialog the game opens (messages and friends) and the floating button over the game. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogTest {

	/**
	 * GlobalData.getInstance() is one object for the whole run, so its runnable is removed after
	 * every test instead of being carried into the next one.
	 */
	@After
	public void tearDown() {
		GlobalData.getInstance().removeRunnable();
	}

	/** The row (root id rowid) holding a shown text. */
	static View row(View root, String text, String rowid) {
		// Resolves rowid in the app's package on every call. It returns the first view in
		// depth-first order that has that id and has, somewhere beneath it, a shown and visible
		// TextView with exactly this text. The match is tested before the children are searched,
		// so an outer row wins over any nested view that has the same id.
		int id = root.getResources().getIdentifier(rowid, "id", root.getContext().getPackageName());
		if (root.getId() == id && withText(root, text) != null) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = row(((ViewGroup) root).getChildAt(i), text, rowid);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Neither check nor fallback: an id that is missing under root gives a NullPointerException,
	 * and a view that is not a TextView gives a ClassCastException.
	 */
	static String text(View root, String name) {
		return ((TextView) find(root, name)).getText().toString();
	}

	@Test
	public void friendTabShowsStatesAndPortraitsAndTheMessageTabTheFriendsMessage() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), online = Friends.user("在"), offline = Friends.user("离");
		FriendApi.befriend(me.id, online.id);
		FriendApi.befriend(me.id, offline.id);
		// The remark is set as the player, so the offline friend's row is later found by "老同学" and
		// not by his user name.
		Friends.call(me, RequestUrl.FRIEND_URL + "friend/excuteremark", new JSONObject().put("FriendId", offline.id).put("Remark", "老同学"));
		FriendScreens.Friend chat = new FriendScreens.Friend(online);
		Friends.call(online, RequestUrl.FRIEND_URL + "friend/getstatelist", null);
		Friends.login(plugin, me);
		chat.send(me, EMMessage.Type.TXT, new TextMessageBody("今晚打牌"));
		// Waits until the SDK counts the message as new, so that the message tab's red dot is
		// already set when the dialog opens.
		Wait.until("the message", Tools::hasNewMessage);

		plugin.showFriendListDialog();
		settle();
		View main = FriendScreens.screen("viewpager").getWindow().getDecorView();
		ViewPager pager = (ViewPager) view("viewpager");
		assertEquals(1, pager.getCurrentItem());
		assertTrue(view("btn_friend").isSelected());
		assertFalse(view("btn_message").isSelected());
		assertEquals(View.VISIBLE, view("redcircle_message").getVisibility());
		View up = row(main, online.name, "frienditem"), away = row(main, "老同学", "frienditem");
		assertNotNull(up);
		assertNotNull(away);
		assertEquals("[app1880001在线]", text(up, "state"));
		assertEquals("[离线]", text(away, "state"));
		ImageView upHead = (ImageView) find(up, "head"), awayHead = (ImageView) find(away, "head");
		// Portraits load asynchronously, so the alpha is only compared once both are bitmaps: full
		// for the online friend, 0.5 for the offline one.
		Wait.until("the portraits", () -> upHead.getDrawable() instanceof BitmapDrawable && awayHead.getDrawable() instanceof BitmapDrawable);
		assertEquals(1f, upHead.getAlpha(), 0);
		assertEquals(0.5f, awayHead.getAlpha(), 0);

		tap("btn_message");
		assertEquals(0, pager.getCurrentItem());
		assertTrue(view("btn_message").isSelected());
		// the page slides in as the screen is drawn
		View message = FriendScreens.row("今晚打牌");
		assertEquals(online.name, text(message, "name"));
		// Count is the unread number for this conversation: one message was sent, so "1".
		assertEquals("1", text(message, "count"));

		// A swipe back to the friends' page selects the friend tab.
		pager.setCurrentItem(1);
		// Settling lets the pager's page change reach the tab buttons before their selection is
		// checked.
		settle();
		assertTrue(view("btn_friend").isSelected());
		assertFalse(view("btn_message").isSelected());
		chat.logout();
	}

	@Test
	public void floatingButtonOpensTheMainDialogAndShowsARedDotForAMissedRequest() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), asker = Friends.user("申");
		Friends.login(plugin, me);
		// The floating button is a window of its own, not a dialog, so it is looked up among all
		// window roots.
		View button = FriendWindows.window("floatingbutton");
		assertNotNull("the floating button over the game", button);
		assertEquals(View.INVISIBLE, find(button, "redcircle").getVisibility());

		Friends.call(asker, RequestUrl.FRIEND_URL + "invite/add", new JSONObject().put("receviceid", me.id).put("Source", "斗地主"));
		Wait.until("the request told", () -> Friends.events.contains(9));
		Wait.until("the request's popup", () -> FriendWindows.window("accept") != null);
		// Nobody taps it: it goes after five seconds, and a light flies to the button, which gets a red dot.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(FriendWindows.window("accept"));
		assertEquals(View.VISIBLE, find(button, "redcircle").getVisibility());
		assertNotNull("the light", FriendWindows.window("light"));
		// Three more seconds after the five: by then the light window has gone too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(FriendWindows.window("light"));

		// Tapping the button hides it and opens the main dialog. The request nobody answered shows
		// there as the friend tab's red dot with a count of 1.
		assertTrue(find(button, "floatingbutton").performClick());
		settle();
		assertFalse(button.isShown());
		assertEquals(View.VISIBLE, view("redcircle_friend").getVisibility());
		assertEquals("1", ((TextView) view("count")).getText().toString());
		tap("btn_close");
		// Closing the main dialog brings the floating button back over the game.
		assertNotNull(FriendWindows.window("floatingbutton"));
	}
}
