/*
 * Drives login, captcha, password recovery and QR login through the helper classes, with no
 * account screen, against StandInServer and its Accounts and UserApi data. Each test starts the
 * game, the server and the SDK, and records every ActionCallback report in actions and every
 * TcySDKListener code in tcyResults. Reports come asynchronously, so awaitAction waits for one
 * with a given action id and removes it. Removing it lets the next wait see only later reports.
 * Two tests start UserActivity and read its dialog from what Robolectric recorded.
 */
package com.ct108.usersdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.sdk.user.UserTask;
import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserActivity;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.uc108.mobile.ddlt.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import standin.Accounts;
import standin.StandInServer;
import standin.UserApi;
import testsupport.GameStart;
import testsupport.Wait;

/** The account jobs without screens, through the logic classes the account screens call. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountJobsTest {

	/**
	 * Seeded from the clock so names differ between runs; each newName call adds one first, so
	 * names within a run never repeat.
	 */
	private static int serial = (int) (System.nanoTime() % 1000000);

	private Activity game;
	/** {actionID, code} as the game's ActionCallback got them. */
	private final List<int[]> actions = new ArrayList<int[]>();
	/** what codes as the game's TcySDKListener got them. */
	private final List<Integer> tcyResults = new ArrayList<Integer>();

	@Before
	public void startGameAndUserSdk() {
		game = GameStart.launch().get();
		StandInServer.start();
		// Each report is stored as {actionID, code}, and the message is dropped.
		Ct108UserSdk.init((actionID, code, message) -> actions.add(new int[] { actionID, code }));
		TcyListenerWrapper.getInstance().setTcySDKListener((what, msg, args) -> tcyResults.add(what));
	}

	private static String newName() {
		return "user" + (++serial);
	}

	/** Waits for the oldest report of the action not yet taken, takes it and returns its code. */
	private int awaitAction(final int actionID) {
		// Polls until a report for this id is present, then removes the oldest one, so repeated
		// calls consume reports in order.
		Wait.until("action " + actionID, () -> find(actionID) >= 0);
		return actions.remove(find(actionID))[1];
	}

	private int find(int actionID) {
		// Scans from the oldest report and returns its index, or -1 when none has this id.
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i)[0] == actionID) {
				return i;
			}
		}
		return -1;
	}

	/** The account screen the game's call started, run as the device would. */
	private UserActivity startedScreen() {
		// Takes the intent the game's call started as Robolectric recorded it and checks that it
		// targets UserActivity before building it.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UserActivity.class, started).setup().get();
	}

	@Test
	public void anAccountActivityWithoutAKnownScreenClosesAtOnce() {
		Intent none = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class);
		// Without a DIALOG_MODE extra, and with one the activity doesn't know, the activity
		// finishes during setup.
		assertTrue(Robolectric.buildActivity(UserActivity.class, none).setup().get().isFinishing());
		Intent unknown = new Intent(none).putExtra("DIALOG_MODE", "NO_SUCH_DIALOG");
		assertTrue(Robolectric.buildActivity(UserActivity.class, unknown).setup().get().isFinishing());
	}

	@Test
	public void closingTheLoginScreenTellsTheGameTheLoginWasCancelled() {
		Ct108UserSdk.ShowLoginDialog();
		UserActivity screen = startedScreen();
		Dialog login = ShadowDialog.getLatestDialog();

		// Tapping the dialog's close view is what should report LOGIN_CANCALED as the listener's
		// latest code.
		login.findViewById(R.id.shutdown_dialog).performClick();

		assertEquals(TcySDKListener.LOGIN_CANCALED, (int) tcyResults.get(tcyResults.size() - 1));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void wrongPasswordAndUnknownUserGiveTheCodesTheLoginScreenActsOn() {
		Accounts.User user = Accounts.add(newName(), "pass1234");
		final List<Object> codes = new ArrayList<Object>();
		UserLoginHelper helper = new UserLoginHelper(game);
		helper.setLoginCompleted((status, msg, data) -> codes.add(data.get("StatusCode")));

		// 20104 is the code for a wrong password and 10004 the code for an unknown name; the login
		// callback sees the same codes under "StatusCode".
		helper.login(user.name, "wrong999");
		assertEquals(20104, awaitAction(1));
		assertEquals(TcySDKListener.LOGIN_FAILED, (int) tcyResults.get(tcyResults.size() - 1));
		helper.login(newName(), "pass1234");
		assertEquals(10004, awaitAction(1));

		assertEquals(20104, codes.get(0));
		assertEquals(10004, codes.get(1));
		// Neither failed login stored the user locally.
		assertNull(UserContext.getUserByName(user.name));
	}

	@Test
	public void repeatedWrongPasswordsMakeTheLoginAskForTheCaptchaImage() {
		Accounts.User user = Accounts.add(newName(), "pass1234");
		UserLoginHelper helper = new UserLoginHelper(game);
		// Five wrong passwords; the sixth try, with the right password, is answered 20120 and the
		// helper then needs a verify code.
		for (int i = 0; i < 5; i++) {
			helper.login(user.name, "wrong999");
			assertEquals(20104, awaitAction(1));
		}
		helper.login(user.name, "pass1234");
		assertEquals(20120, awaitAction(1));
		assertTrue(helper.isNeedVerifyCode());

		final List<HashMap<String, Object>> image = new ArrayList<HashMap<String, Object>>();
		UserTask.getLoginVerifyImage((status, desc, data) -> image.add(data));
		Wait.until("the captcha", () -> !image.isEmpty());
		assertTrue(image.get(0).get("VerifyImage") instanceof Bitmap);
		String codeId = (String) image.get(0).get("CodeID");
		// UserApi.captchaCode gives the text of the image for this CodeID, so the login with it
		// succeeds with code 0.
		helper.login(user.name, "pass1234", UserApi.captchaCode(codeId), codeId);

		assertEquals(0, awaitAction(1));
	}

	@Test
	public void findPasswordSendsTheCodeForATypedNameWithNoNameGivenBefore() {
		Accounts.User user = Accounts.add(newName(), "pass1234");
		// "139" and the serial zero-padded to eight digits; serial 4321 gives "13900004321",
		// eleven digits.
		user.mobile = "139" + String.format("%08d", serial);
		new PasswordByMobile(game, null, null).sendSmsCodeByName(user.name, null, null);
		Wait.until("a code sent to " + user.mobile, () -> UserApi.smsCode(user.mobile) != null);
	}

	@Test
	public void logsInByQRCodeAndSavesTheLoginToken() {
		Accounts.User user = Accounts.add(newName(), "pass1234");
		// 99 marks "no answer yet", since 0 and -1 are both real statuses.
		final int[] result = { 99 };
		QRCodeLoginHelper helper = new QRCodeLoginHelper(game);
		helper.setLoginCompleted((status, msg, data) -> result[0] = status);

		helper.login(user.id, UserApi.issueQRCode(user.id));

		Wait.until("the QR login", () -> result[0] != 99);
		assertEquals(0, result[0]);
		assertEquals(0, awaitAction(1));
		assertEquals(user.id, UserData.getInstance().getUserId());
		// What is saved as the password is the login token, not the typed password.
		String token = UserContext.getUserByName(user.name).getPassword();
		assertFalse("pass1234".equals(token));

		helper.login(user.id, "used-or-unknown");
		// The marker is set back to wait for the second answer, which is -1 for a code the server
		// does not accept.
		result[0] = 99;
		Wait.until("the refused QR login", () -> result[0] != 99);
		assertEquals(-1, result[0]);
	}
}
