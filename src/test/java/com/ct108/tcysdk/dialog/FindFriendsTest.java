/*
 * Works the find-friends screen reached from the friend list. The game's recommendations are read
 * from a file written under GlobalData.recommendInfoPath before login, and searches by id go
 * through the input's search action. From a result the test opens the user's details and sends a
 * request with an edited greeting. A second test copies the friend code and shares it. Checks read
 * view texts through FriendScreens and toasts, and the sent request is read back from the server
 * as the receiving user through Friends.call.
 */
package com.ct108.tcysdk.dialog;

import static com.ct108.tcysdk.dialog.FriendScreens.find;
import static com.ct108.tcysdk.dialog.FriendScreens.row;
import static com.ct108.tcysdk.dialog.FriendScreens.settle;
import static com.ct108.tcysdk.dialog.FriendScreens.tap;
import static com.ct108.tcysdk.dialog.FriendScreens.text;
import static com.ct108.tcysdk.dialog.FriendScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.http.RequestUrl;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.Accounts;
import testsupport.Friends;
import testsupport.Wait;

/** Finding friends: the game's recommendations, a search by id, a user's details, a request with a greeting; sharing the friend code. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

	private static void search(String key) {
		EditText input = (EditText) view("input");
		input.setText(key);
		// Acts as the keyboard's search key, so the screen's editor-action handling runs the
		// search.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void recommendedAndSearchedUsersAndARequestWithAGreeting() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), met = Friends.user("牌友"), wanted = Friends.user("找");
		// 26 h 5 min 30 s ago in seconds, shown below as 1 day 2 hours 5 minutes, with the seconds
		// dropped.
		long playedAt = System.currentTimeMillis() / 1000 - (26 * 3600 + 5 * 60 + 30);
		JSONObject recommended = new JSONObject().put("list", new JSONArray().put(new JSONObject().put("userId", met.id)
				.put("userName", met.name).put("sex", 0).put("url", "").put("time", playedAt)));
		// The file is named after my id and written before the login, where the screen looks for
		// the recommendations.
		Files.write(new File(GlobalData.getInstance().recommendInfoPath, "StrangerData_" + me.id + "_1.json").toPath(),
				recommended.toString().getBytes("UTF-8"));
		Friends.login(plugin, me);

		plugin.showFriendListDialog();
		settle();
		tap("findfriend");
		assertEquals("我的ID：" + me.id, text("tv_myid_findfriend"));
		assertEquals(View.VISIBLE, view("recommend").getVisibility());
		View metRow = row(met.name);
		assertEquals("1天2小时5分钟前一起玩过", ((TextView) find(metRow, "state")).getText().toString());
		assertEquals("加好友", ((TextView) find(metRow, "send")).getText().toString());

		search(" ");
		// A search of only a space counts as empty.
		assertTrue(ShadowToast.showedToast("搜索内容不能为空"));
		search(String.valueOf(wanted.id + 1000000));
		Wait.until("nobody found", () -> ShadowToast.showedToast("对不起，搜索不到您要找的朋友"));
		// searched twice before the answer: the loading indicator goes with the answers
		search(String.valueOf(wanted.id));
		// Both searches go out before any answer arrives. The loop below checks that no loading
		// dialog is left showing.
		search(String.valueOf(wanted.id));
		Wait.until("the user found", () -> FriendScreens.withText(view("listview"), wanted.name) != null);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing() && FriendScreens.withText(dialog.getWindow().getDecorView(), "加载中…") != null);
		}
		View wantedRow = row(wanted.name);
		// A search result shows the game id where a recommendation showed when you last played
		// together.
		assertEquals("游戏ID：" + wanted.id, ((TextView) find(wantedRow, "state")).getText().toString());
		// The recommendations are hidden once search results show.
		assertEquals(View.GONE, view("recommend").getVisibility());

		// the user's details, and a request from there
		assertTrue(wantedRow.performClick());
		settle();
		assertEquals(wanted.name, text("name"));
		assertEquals("ID：" + wanted.id, text("id"));
		assertEquals("加好友", text("greenbutton"));
		tap("greenbutton");
		// The greeting is filled in with my name, and it is edited before sending.
		assertEquals("我是" + me.name + "，加个好友一起打牌吧", text("input"));
		((TextView) view("input")).setText("我是" + me.name + "，昨天一起打过牌");
		tap("send");
		Wait.until("the request sent", () -> ShadowToast.showedToast("申请已发送"));
		settle();
		// The request is read as the receiving user, first in their invite list.
		JSONObject request = Friends.call(wanted, RequestUrl.FRIEND_URL + "invite/getinvitelist", null)
				.getJSONObject("Data").getJSONArray("list").getJSONObject(0);
		assertEquals("我是" + me.name + "，昨天一起打过牌", request.getString("InviteInfo"));
		// A request sent from a search by id carries this source.
		assertEquals("精确搜索", request.getString("Source"));
		// back on the search result
		assertEquals("申请已发送", ((TextView) find(row(wanted.name), "statetext")).getText().toString());
	}

	@Test
	public void myFriendCodeIsCopiedAndSharedToWeChat() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我");
		Friends.login(plugin, me);
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// A package with WeChat's name is installed, so the share finds WeChat on the device.
		shadowOf(Friends.game.getPackageManager()).installPackage(wechat);

		plugin.showFriendListDialog();
		settle();
		tap("findfriend");
		tap("btn_sendtofriend");
		ClipboardManager clipboard = (ClipboardManager) Friends.game.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text carries the friend code, "TCY" followed by my id.
		assertEquals("复制这条信息，打开【ddlt】即可马上加我为好友!&&同城游好友口令:TCY" + me.id + "&&快来和我一起玩游戏吧",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		tap("weichat");
		Wait.until("the share reported", () -> ShadowToast.showedToast("分享成功"));
	}
}
