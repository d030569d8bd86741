package com.ct108.tcysdk.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.tools.SingleThreadExecutor;
import com.ct108.tcysdk.tools.Tools;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Wait;

/** A friend's details: the games played lately, kept on the device for a day. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest {

	@After
	public void tearDown() {
		GlobalData.getInstance().removeRunnable();
	}

	private static String text(Dialog dialog, String name) {
		return ((TextView) dialog.findViewById(Tools.getIdByName(dialog.getContext(), "id", name))).getText().toString();
	}

	/** Opens the friend's details as the friend list does, and waits for the games played. */
	private static Dialog openDetails(int friendId) {
		FriendData friend = null;
		for (FriendData data : GlobalData.getInstance().friendlist) {
			if (data.FriendId.equals(String.valueOf(friendId))) {
				friend = data;
			}
		}
		new DialogFriendDetail("DIALOG_MAIN_FRIEND", friend).show(false);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View games = dialog.findViewById(Tools.getIdByName(dialog.getContext(), "id", "recentlyinfo"));
		Wait.until("the games played", () -> games.getVisibility() == View.VISIBLE);
		return dialog;
	}

	@Test
	public void detailsShowTheGamesPlayedKeptForADay() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		FriendApi.addGame(friend.id, 11, "ddz", "斗地主", 7, 3);
		Friends.login(plugin, me);
		assertEquals("斗地主", text(openDetails(friend.id), "gamename0"));

		// Within a day the details show the games kept on the device, not the server's newer ones.
		FriendApi.addGame(friend.id, 12, "xq", "象棋", 1, 1);
		assertEquals("斗地主", text(openDetails(friend.id), "gamename0"));
		// A day later they ask the server again.
		ArrayList<RecentlyGameData> kept = GlobalData.getInstance().recentlyInfoOperator.getRecentlyGameData(friend.id);
		for (RecentlyGameData game : kept) {
			game.timespan -= 86400000L;
		}
		GlobalData.getInstance().recentlyInfoOperator.setRecentlyInfo(kept);
		// the store rewrites them on the SDK's worker, deleting first: wait for the worker
		SingleThreadExecutor.getInstance().submit(() -> null).get();
		Dialog later = openDetails(friend.id);
		assertEquals("象棋", text(later, "gamename0"));
		assertEquals("斗地主", text(later, "gamename1"));
	}
}
