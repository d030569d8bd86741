/*
 * Checks the local stores that a login loads: friends, invites, unread invites and the friend-list
 * time span, kept apart per user. Writes made through GlobalDataOperator run on
 * SingleThreadExecutor, and written() blocks until the writes queued so far are done. Logging in
 * as a second user must show none of the first user's data. Logging back in as the first must
 * reload their rows, and each user's database file sits in a folder named by their id.
 */
package com.ct108.tcysdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.tools.SingleThreadExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Random;
import java.util.concurrent.Callable;

import testsupport.GameStart;

/** The friend, invite and sync-time stores that a login loads: one row per friend, one folder per user. */
@RunWith(RobolectricTestRunner.class)
public class FriendStoreTest {

	/**
	 * The name and token are built from the id, so each user logs in with different values.
	 */
	private static void login(int userid) {
		Tcysdk.getInstance().login(userid, "玩家" + userid, 1880001, "token" + userid, 0);
	}

	/** Waits for the stores' writes, which run one after another on the SDK's worker. */
	private static void written() throws Exception {
		// The empty task is queued behind the pending writes, and get blocks the test thread until
		// it has run.
		SingleThreadExecutor.getInstance().submit(new Callable<Object>() {
			public Object call() {
				return null;
			}
		}).get();
	}

	private static FriendData friend(String id, String name) {
		FriendData data = new FriendData();
		data.FriendId = id;
		data.FriendName = name;
		data.State = FriendData.STATE_ONLINE;
		return data;
	}

	private static InviteFriendData invite(String id, String state) {
		InviteFriendData data = new InviteFriendData();
		data.FriendId = id;
		data.FriendName = "申请人" + id;
		data.State = state;
		return data;
	}

	@After
	public void stopPolling() {
		GlobalData.getInstance().removeRunnable();
	}

	@Test
	public void oneRowPerFriendAndEachUsersStoresApart() throws Exception {
		GameStart.launch();
		GameStart.friendPlugin();
		// The base id falls between 100000 and 1099999, so stores left by earlier runs are
		// unlikely to hold these users. userB is the next id.
		int userA = 100000 + new Random().nextInt(1000000);
		int userB = userA + 1;
		GlobalData gd = GlobalData.getInstance();

		login(userA);
		GlobalDataOperator.addFriendData(friend("7", "甲"));
		GlobalDataOperator.addFriendData(friend("8", "乙"));
		// The remark is updated by the int id, matching the friend added with id "7".
		GlobalDataOperator.updateFriendRemark(7, "老甲");
		GlobalDataOperator.addInviteData(invite("9", "0"));
		GlobalDataOperator.addUnreadedInviteData(invite("9", "0"));
		// Invite 9 sits in both the invite list and the unread list, and its state becomes "1".
		GlobalDataOperator.updateInviteData("9", "1");
		GlobalDataOperator.addInviteData(invite("10", "0"));
		gd.friendslist_timespan = 1234;
		// This stores the time span set on the line above, 1234, which the reload must return.
		gd.basicinfoOperator.setBasicInfo();
		written();
		// Invite 10 is deleted after the earlier writes were awaited, so the reload must reflect
		// the deletion too: two invites added, one deleted, one left.
		GlobalDataOperator.deleteInviteData("10");

		login(userB);
		assertEquals(0, gd.friendlist.size());
		// For a user with no stored invites, the invite list is null while the unread list is
		// empty.
		assertNull(gd.invitelist);
		assertEquals(0, gd.unreadedinvitelist.size());
		assertEquals(0, gd.friendslist_timespan);

		login(userA);
		// Two distinct friend ids give two rows.
		assertEquals(2, gd.friendlist.size());
		assertEquals("老甲", Tcysdk.getInstance().getRemark(7));
		assertEquals(1, gd.invitelist.size());
		assertEquals("1", gd.invitelist.get(0).State);
		assertEquals(1, gd.unreadedinvitelist.size());
		assertEquals(1234, gd.friendslist_timespan);
		// The user folders sit beside the default database path; the parent of that path is where
		// they are looked for.
		File folder = Tcysdk.getInstance().getContext().getDatabasePath("friendlist.db").getParentFile();
		assertTrue(new File(folder, userA + "/friendlist.db").isFile());
		assertTrue(new File(folder, userB + "/friendlist.db").isFile());
	}
}
