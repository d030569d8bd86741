/*
 * Calls the location Requests with a header built by Friends for one user and checks the server's
 * answer and the position FriendApi then reports. Answer records the callback and lets the test
 * wait for it. Each test uses coordinates chosen at random far from other users' positions.
 */
package com.uc108.mobile.lbs.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.http.MCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Random;

import standin.Accounts;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Wait;

/** The location requests a game makes with its own header for its user. */
@RunWith(RobolectricTestRunner.class)
public class LbsRequestsTest {

	/**
	 * Collects one onCompleted call; the fields are volatile because the callback and the waiting
	 * test run on different threads.
	 */
	private static class Answer implements MCallBack {
		volatile Integer code;
		volatile String msg;
		volatile HashMap<String, Object> data;

		@Override
		public void onCompleted(int code, String msg, HashMap<String, Object> data) {
			this.msg = msg;
			this.data = data;
			// code is written last, so once await sees it set, msg and data are already visible.
			this.code = code;
		}

		Answer await() {
			Wait.until("the location server's answer", () -> code != null);
			return this;
		}
	}

	private Accounts.User me;
	private double latitude, longitude;

	@Before
	public void setUp() {
		Friends.start();
		me = Friends.user("我");
		// Far from the users of other tests.
		latitude = -40 - new Random().nextInt(100000) / 10000.0;
		longitude = 170 + new Random().nextInt(100000) / 10000.0;
	}

	private static HashMap<String, Object> at(double latitude, double longitude) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("Latitude", latitude);
		data.put("Longitude", longitude);
		return data;
	}

	@Test
	public void updatePositionKeepsTheCoordinatesOfTheHeadersUser() {
		Answer answer = new Answer();
		// Offsets of 0.5 and 0.25 make the stored values distinct from the base coordinates.
		Requests.updatePosition(Friends.header(me), at(latitude + 0.5, longitude + 0.25), answer);

		assertEquals(0, (int) answer.await().code);
		// The answer carries the stored position under "UserPoiInfo" as a PositionData.
		assertEquals(latitude + 0.5, ((PositionData) answer.data.get("UserPoiInfo")).Latitude, 0);
		assertEquals(latitude + 0.5, FriendApi.position(me.id).latitude, 0);
		assertEquals(longitude + 0.25, FriendApi.position(me.id).longitude, 0);
	}

	@Test
	public void headerWithAnOldTokenGetsTheServersMessage() {
		// The header is built before the token changes, so it carries a token the server no longer
		// accepts; the answer is -1 with its message and no data.
		HashMap<String, String> header = Friends.header(me);
		me.token = "new" + me.token;
		Answer answer = new Answer();
		Requests.getPositionInfo(header, answer);

		assertEquals(-1, (int) answer.await().code);
		assertEquals("身份验证失败", answer.msg);
		assertNull(answer.data);
	}
}
