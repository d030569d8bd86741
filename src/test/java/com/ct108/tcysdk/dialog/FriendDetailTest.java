package com.ct108.tcysdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.http.RequestUrl;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.SingleThreadExecutor;
import com.ct108.tcysdk.tools.Tools;
import com.uc108.ctimageloader.CtImageLoader;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Random;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Wait;

/** A friend's details: where the friend is, how far away, the games played lately; and portraits shown from their URLs. */
@RunWith(RobolectricTestRunner.class)
public class FriendDetailTest {

	@After
	public void tearDown() {
		System.clearProperty("amap.location");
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
	public void detailsShowTheDistanceAndTheGamesPlayedKeptForADay() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		double latitude = 20 + new Random().nextInt(10000) / 100000.0;
		Friends.call(friend, RequestUrl.LBS_URL + "geo/updatepositioninfo", new JSONObject().put("Latitude", latitude + 0.005)
				.put("Longitude", 110.0).put("CityName", "海口市").put("DistrictName", "龙华区").put("Building", "国贸大厦"));
		FriendApi.addGame(friend.id, 11, "ddz", "斗地主", 7, 3);
		System.setProperty("amap.location", latitude + ",110.0,海南省,海口市,龙华区,滨海大道");
		Friends.login(plugin, me);
		Wait.until("the own position", () -> GlobalData.getInstance().myPositionData != null
				&& GlobalData.getInstance().myPositionData.Latitude == latitude);

		Dialog details = openDetails(friend.id);
		Wait.until("the position of the friend", () -> text(details, "distance").length() > 0);
		assertEquals((long) plugin.getDistance(latitude, 110.0, latitude + 0.005, 110.0) + "米", text(details, "distance"));
		assertEquals("国贸大厦", text(details, "lbs"));
		assertEquals("斗地主", text(details, "gamename0"));
		assertEquals("胜 7局", text(details, "wintimes0"));
		assertEquals("积分 55", text(details, "score0"));
		assertEquals("胜率 70%", text(details, "winrate0"));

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

	@Test
	public void ownPortraitIsShownFromTheUrlOfThePortraitServer() {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我");
		Friends.login(plugin, me);
		String url = GlobalData.getInstance().myPortraitData.portraiturl;
		ImageView icon = new ImageView(Friends.game);

		PortraitHelper.showMyPortrait(icon);

		Wait.until("the portrait shown", () -> icon.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// The server draws each user's generated portrait in a colour of the user's own.
		int colour = java.awt.Color.getHSBColor((me.id % 12) / 12f, 0.6f, 0.8f).getRGB();
		assertEquals(Integer.toHexString(colour), Integer.toHexString(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)));
		assertTrue(CtImageLoader.getInstance().isLocalImageExist(String.valueOf(me.id), url, "100-100"));
	}
}
