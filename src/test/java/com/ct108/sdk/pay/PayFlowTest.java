/*
 * Drives the game-facing pay calls end to end under Robolectric. Most tests log in a fresh
 * account, call Ct108PaySdk.StartPay, build Ct108PayActivity from the intent it recorded, click
 * through the dialog that appears and wait for the PayResponse answer. That answer lands in the
 * told field. The await helper steps the main looper while it waits, so delayed posts run. Static
 * switches on BillingStandIn and PayApi decide whether a payment goes through, and tearDown turns
 * them off after each test. Whether QuickPayWay is set in the order chooses between the pay-way
 * list and a single way.
 */
package com.ct108.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.logic.UserLoginHelper;
import com.uc108.mobile.ddlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.Accounts;
import standin.PayApi;
import standin.StandInServer;
import standin.billing.BillingStandIn;
import testsupport.Wait;

/** The game's pay calls: init, and StartPay through each pay screen to the game's PayResponse. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {
	private Application app;
	/** What the game's PayResponse was told: code, msg, payed. */
	private Object[] told;
	/**
	 * JUnit makes a new instance for each test, so told starts null every time; null means the
	 * game has not been answered yet.
	 */
	private final PayCenter.PayResponse game = new PayCenter.PayResponse() {
		@Override
		public void onPayed(int errorCode, String msg, HashMap<String, Object> payed) {
			told = new Object[] { errorCode, msg, payed };
		}
	};

	@BeforeClass
	public static void server() {
		System.loadLibrary("game");
		StandInServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Ct108Sdk.init(app);
	}

	@After
	public void tearDown() {
		// The pay switches are static, so without this reset a test that turns them on would make
		// later tests pay.
		BillingStandIn.setPaysForTest(false);
		PayApi.setPaysForTest(false);
	}

	@Test
	public void initInApplicationInitialisesTheFirstPayWayOnly() {
		// The counter is static and grows across tests, so the test compares it with the count
		// read just before the call.
		int before = BillingStandIn.getInitInApplicationCount();
		Ct108PaySdk.InitInApplication(app);
		assertEquals(before + 1, BillingStandIn.getInitInApplicationCount());
	}

	@Test
	public void initInActivityInitialisesEveryPayWay() {
		int before = BillingStandIn.getInitInActivityCount();
		Ct108PaySdk.InitInActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get());
		// Three calls here, against the one that InitInApplication makes.
		assertEquals(before + 3, BillingStandIn.getInitInActivityCount());
	}

	@Test
	public void commonListPaysWithTheChosenWay() {
		login();
		// The order has no QuickPayWay, so the activity opens the list of pay ways.
		Ct108PayActivity activity = startPay(order(null));
		Dialog list = showing(R.id.payway_0);
		assertEquals("支付宝", text(list, R.id.payway_0));
		assertEquals("短信支付", text(list, R.id.payway_2));
		assertEquals("金币礼包", text(list, R.id.pay_content));
		list.findViewById(R.id.payway_1).performClick();
		// With billing not paying, choosing a way only shows a toast, and the game gets no answer
		// while the list stays open.
		await("the billing answer", () -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
		assertNull("no answer while the list is open", told);
		list.findViewById(R.id.backPay).performClick();
		await("the game's answer", () -> told != null);
		// Closing the list answers the game with -4 and finishes the activity.
		assertEquals(-4, told[0]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void previousWayIsOfferedAfterAPaidPaymentAndFallsBackToTheList() {
		login();
		BillingStandIn.setPaysForTest(true);
		startPay(order(null));
		// With billing switched on, picking the second way pays, and the payed map carries the
		// order number under the game's own key Out_Order_No.
		showing(R.id.payway_1).findViewById(R.id.payway_1).performClick();
		await("the paid answer", () -> told != null);
		assertEquals(0, told[0]);
		assertEquals("o-1", ((HashMap<?, ?>) told[2]).get("Out_Order_No"));

		BillingStandIn.setPaysForTest(false);
		told = null;
		// The same order placed again after a paid one skips the list and shows a dialog that
		// offers the way used last time.
		startPay(order(null));
		Dialog previous = showing(R.id.paynow);
		assertEquals("微信支付", text(previous, R.id.paybuttontext));
		previous.findViewById(R.id.paynow).performClick();
		// An unpaid answer closes that dialog and falls back to the list with a new title, so the
		// test waits until the old dialog is gone and the list is showing.
		await("the list after the unpaid answer", () -> !previous.isShowing() && showing(R.id.payway_0) != null);
		Dialog list = showing(R.id.payway_0);
		assertEquals("支付未完成，请选择其他支付方式", text(list, R.id.pay_title));
		list.findViewById(R.id.backPay).performClick();
		await("the game's answer", () -> told != null);
		assertEquals(-4, told[0]);
	}

	@Test
	public void cardFormShowsTheServersRefusal() {
		login();
		// QuickPayWay 5 opens the card form.
		startPay(order("5"));
		Dialog card = showing(R.id.cardId);
		assertEquals("充值账号：" + UserData.getInstance().getUserName(), text(card, R.id.username));
		// Empty fields are caught on the form itself: the error appears at once, without an await.
		card.findViewById(R.id.pay_now).performClick();
		assertEquals("请输入一卡通卡号和密码", text(card, R.id.errorText));
		((EditText) card.findViewById(R.id.cardId)).setText("80012345");
		((EditText) card.findViewById(R.id.password)).setText("666666");
		card.findViewById(R.id.pay_now).performClick();
		// PayApi is not paying, so the server refuses the card and its message is shown; backing
		// out then hands that same message to the game with code -1.
		await("the pay server's answer", () -> "充值卡无效或余额不足".equals(text(card, R.id.errorText)));
		card.findViewById(R.id.backPay).performClick();
		await("the game's answer", () -> told != null);
		assertEquals(-1, told[0]);
		assertEquals("充值卡无效或余额不足", told[1]);
	}

	@Test
	public void cardPaidWhenThePayServerPays() {
		login();
		PayApi.setPaysForTest(true);
		startPay(order("5"));
		Dialog card = showing(R.id.cardId);
		((EditText) card.findViewById(R.id.cardId)).setText("80012345");
		((EditText) card.findViewById(R.id.password)).setText("666666");
		card.findViewById(R.id.pay_now).performClick();
		await("the paid answer", () -> told != null);
		assertEquals(0, told[0]);
		// On the card path the payed map uses the lowercase key out_order_no, unlike the
		// Out_Order_No that the billing path returns.
		assertEquals("o-1", ((HashMap<?, ?>) told[2]).get("out_order_no"));
	}

	@Test
	public void quickPayAnswersTheGameWithoutADialog() {
		login();
		Ct108PayActivity activity = startPay(order("3"));
		// QuickPayWay 3 shows no dialog and the activity's window is one pixel wide; billing's
		// cancel reaches the game as -4.
		assertEquals(1, activity.getWindow().getAttributes().width);
		await("the billing answer", () -> told != null);
		assertEquals(-4, told[0]);
		assertEquals("取消支付", told[1]);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void quickPayWithAWayTheGameLacksAnswersAtOnce() {
		// No login and no await: a way the game does not support is answered before setup returns,
		// with a toast, code -4 and the activity finishing.
		Ct108PayActivity activity = startPay(order("9"));
		assertEquals("该游戏不支持此支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals(-4, told[0]);
		assertTrue(activity.isFinishing());
	}

	/** Waits with the main looper's clock going on, so that delayed posts run. */
	private static void await(String what, Callable<Boolean> condition) {
		// Each check first moves the main looper's clock on by 10 ms and runs whatever became due,
		// so delayed handler posts fire while the test waits.
		Wait.until(what, () -> {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	private void login() {
		// nanoTime modulo 1000000 keeps up to six digits, so 1234567890 gives pay567890 and each
		// test logs in an account of its own.
		Accounts.User user = Accounts.add("pay" + System.nanoTime() % 1000000, "pay123456");
		new UserLoginHelper(app).login(user.name, user.password);
		// Checks the user name as well as the flag, because an account from an earlier test could
		// still count as logged in.
		await("login", () -> UserData.getInstance().getIsLogined()
				&& user.name.equals(UserData.getInstance().getUserName()));
	}

	private static Hashtable<String, String> order(String quickPayWay) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("Out_Order_No", "o-1");
		params.put("Product_Name", "金币礼包");
		params.put("Product_Price", "6");
		params.put("Product_Id", "101");
		params.put("Game_Id", "1880521");
		params.put("Role_Id", "7");
		params.put("Role_Name", "玩家七");
		if (quickPayWay != null) {
			// Set only when given; leaving it out is what leads to the pay-way list.
			params.put("QuickPayWay", quickPayWay);
		}
		return params;
	}

	private Ct108PayActivity startPay(Hashtable<String, String> params) {
		Ct108PaySdk.StartPay(app, params, game);
		// Robolectric records the started intent without running the activity, so the test builds
		// Ct108PayActivity from that intent and takes it through create, start and resume.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(Ct108PayActivity.class, intent).setup().get();
	}

	/** The last dialog on screen that holds the view id, or null. */
	private static Dialog showing(int id) {
		Dialog found = null;
		// Shown dialogs stay in this list after they close, so isShowing filters those out; the
		// loop keeps the last match, which is the newest.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				found = dialog;
			}
		}
		return found;
	}

	private static String text(Dialog dialog, int id) {
		// Throws if the dialog has no view with this id or if that view is not a TextView.
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
