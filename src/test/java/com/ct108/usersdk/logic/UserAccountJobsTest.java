package com.ct108.usersdk.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.user.UserTask;
import com.ct108.plugin.callback.TcySDKListener;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserActivity;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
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
		Ct108UserSdk.init((actionID, code, message) -> actions.add(new int[] { actionID, code }));
		TcyListenerWrapper.getInstance().setTcySDKListener((what, msg, args) -> tcyResults.add(what));
	}

	private static String newName() {
		return "user" + (++serial);
	}

	private static String newPhone() {
		return String.format("138%08d", ++serial);
	}

	/** Waits for the oldest report of the action not yet taken, takes it and returns its code. */
	private int awaitAction(final int actionID) {
		Wait.until("action " + actionID, () -> find(actionID) >= 0);
		return actions.remove(find(actionID))[1];
	}

	private int find(int actionID) {
		for (int i = 0; i < actions.size(); i++) {
			if (actions.get(i)[0] == actionID) {
				return i;
			}
		}
		return -1;
	}

	/** Asks for an SMS code the way the screens do and reads it from the sign-in stand-in. */
	private String smsCode(boolean logined, int type, String mobile) {
		final boolean[] done = new boolean[2];
		SmsCodeSender sender = new SmsCodeSender(new Countdown());
		sender.setOnSendSmsCodeListener(new OnSendSmsCodeListener() {
			@Override
			public void onSendSmsCodeCompleted(boolean ok, String msg) {
				done[0] = true;
				done[1] = ok;
			}

			@Override
			public void onRequestStartSendSms() {
			}

			@Override
			public void onBerforSendSms() {
			}
		});
		sender.sendSmsCode(logined, type, mobile, UserData.getInstance().getUserId() + "");
		Wait.until("the SMS code", () -> done[0]);
		assertTrue(done[1]);
		return UserApi.smsCode(mobile);
	}

	private Accounts.User loggedIn(String password) {
		final Accounts.User user = Accounts.add(newName(), password);
		new UserLoginHelper(game).login(user.name, password);
		assertEquals(0, awaitAction(1));
		Wait.until("the user's login", () -> UserData.getInstance().getUserId() == user.id);
		return user;
	}

	@Test
	public void logsInByNameAndPasswordAndSavesTheAccount() {
		Accounts.User user = Accounts.add(newName(), "pass1234");

		new UserLoginHelper(game).login(user.name, "pass1234");

		assertEquals(0, awaitAction(1));
		assertEquals(TcySDKListener.LOGIN_SUCCESSED, (int) tcyResults.get(tcyResults.size() - 1));
		assertEquals(user.id, UserData.getInstance().getUserId());
		assertEquals(user.name, Ct108UserSdk.GetUserName());
		assertEquals(user.token, UserData.getInstance().getAccessToken());
		assertTrue(Ct108UserSdk.GetIsLogined());
		assertEquals(user.name, Ct108UserUtils.getLastUserInfo().getName());
		assertEquals("pass1234", new UserContext(game).getCurrentuser().getPassword());
	}

	/** The account screen the game's call started, run as the device would. */
	private UserActivity startedScreen() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(UserActivity.class, started).setup().get();
	}

	@Test
	public void anAccountActivityWithoutAKnownScreenClosesAtOnce() {
		Intent none = new Intent(RuntimeEnvironment.getApplication(), UserActivity.class);
		assertTrue(Robolectric.buildActivity(UserActivity.class, none).setup().get().isFinishing());
		Intent unknown = new Intent(none).putExtra("DIALOG_MODE", "NO_SUCH_DIALOG");
		assertTrue(Robolectric.buildActivity(UserActivity.class, unknown).setup().get().isFinishing());
	}

	@Test
	public void closingTheLoginScreenTellsTheGameTheLoginWasCancelled() {
		Ct108UserSdk.ShowLoginDialog();
		UserActivity screen = startedScreen();
		Dialog login = ShadowDialog.getLatestDialog();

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

		helper.login(user.name, "wrong999");
		assertEquals(20104, awaitAction(1));
		assertEquals(TcySDKListener.LOGIN_FAILED, (int) tcyResults.get(tcyResults.size() - 1));
		helper.login(newName(), "pass1234");
		assertEquals(10004, awaitAction(1));

		assertEquals(20104, codes.get(0));
		assertEquals(10004, codes.get(1));
		assertNull(UserContext.getUserByName(user.name));
	}

	@Test
	public void repeatedWrongPasswordsMakeTheLoginAskForTheCaptchaImage() {
		Accounts.User user = Accounts.add(newName(), "pass1234");
		UserLoginHelper helper = new UserLoginHelper(game);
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
		helper.login(user.name, "pass1234", UserApi.captchaCode(codeId), codeId);

		assertEquals(0, awaitAction(1));
	}

	@Test
	public void reloginsTheSavedLastUser() {
		new UserLoginHelper(game).loginLastUser();
		assertEquals(-1, awaitAction(1));

		Accounts.User first = loggedIn("pass1234");
		Accounts.User last = loggedIn("pass5678");
		UserData.getInstance().setUserId(0);

		new UserLoginHelper(game).loginLastUser();

		assertEquals(0, awaitAction(1));
		assertEquals(last.id, UserData.getInstance().getUserId());
		assertEquals(2, new UserContext(game).getMemberSize());
		assertEquals(first.name, new UserContext(game).getMembers().get(0).getName());
	}

	@Test
	public void logsInByQRCodeAndSavesTheLoginToken() {
		Accounts.User user = Accounts.add(newName(), "pass1234");
		final int[] result = { 99 };
		QRCodeLoginHelper helper = new QRCodeLoginHelper(game);
		helper.setLoginCompleted((status, msg, data) -> result[0] = status);

		helper.login(user.id, UserApi.issueQRCode(user.id));

		Wait.until("the QR login", () -> result[0] != 99);
		assertEquals(0, result[0]);
		assertEquals(0, awaitAction(1));
		assertEquals(user.id, UserData.getInstance().getUserId());
		String token = UserContext.getUserByName(user.name).getPassword();
		assertFalse("pass1234".equals(token));

		helper.login(user.id, "used-or-unknown");
		result[0] = 99;
		Wait.until("the refused QR login", () -> result[0] != 99);
		assertEquals(-1, result[0]);
	}

	/** Registers, then logs in with the saved account as the register screens do. */
	private String[] register(Register register, boolean byPhone, String code) {
		final String[] account = new String[3];
		Register.RegisterCompleted listener = new Register.RegisterCompleted() {
			@Override
			public void OnRegSuccessed(String userName, String password) {
				account[0] = userName;
				account[1] = password;
			}

			@Override
			public void OnRegFaild(String msg) {
				account[2] = msg;
			}

			@Override
			public void OnDestroy() {
			}
		};
		if (byPhone) {
			register.HandlerMobileReg(code, listener);
		} else {
			register.setRegisterCompleted(listener);
			register.Reg();
		}
		assertEquals(0, awaitAction(10));
		assertEquals(account[0], Ct108UserUtils.getLastUserInfo().getName());
		final int[] login = { 99 };
		UserData.onLogin(game, (status, desc, data) -> login[0] = status);
		Wait.until("the login after registering", () -> login[0] != 99);
		assertEquals(0, login[0]);
		assertEquals(account[0], UserData.getInstance().getUserName());
		return account;
	}

	@Test
	public void oneKeyRegistrationMakesAModifiableAccountOfThisDevice() {
		String[] account = register(new Register(game), false, null);

		assertTrue(com.ct108.usersdk.tools.Utility.isNameCanBeModify(account[0]));
		assertTrue(UserData.getInstance().isCurrentMobileRegUser());
		assertEquals(account[1], Accounts.byName(account[0]).password);
	}

	@Test
	public void namedRegistrationSavesTheAccountAndRefusesATakenName() {
		String name = newName();
		register(new Register(game, name, "secret12"), false, null);
		assertEquals("secret12", UserContext.getUserByName(name).getPassword());

		new Register(game, name, "secret34").Reg();
		assertEquals(10005, awaitAction(10));
	}

	@Test
	public void phoneRegistrationNeedsTheSmsCodeAndBindsThePhone() {
		String phone = newPhone();
		final String[] sent = new String[1];
		SmsCodeSender sender = new SmsCodeSender(new Countdown());
		sender.setOnSendSmsCodeListener(new SmsListener(sent));
		sender.SendRegisterSmsCode(phone);
		Wait.until("the register SMS", () -> sent[0] != null);

		register(new Register(game, phone, "secret12"), true, UserApi.smsCode(phone));

		assertTrue(UserData.getInstance().isBindMobile());
		assertEquals(phone, UserData.getInstance().getMobile());
		SmsCodeSender again = new SmsCodeSender(new Countdown());
		sent[0] = null;
		again.setOnSendSmsCodeListener(new SmsListener(sent));
		again.SendRegisterSmsCode(phone);
		Wait.until("the refused register SMS", () -> sent[0] != null);
		assertEquals("手机号已被注册", sent[0]);
	}

	@Test
	public void bindsAndUnbindsAPhone() {
		loggedIn("pass1234");
		String phone = newPhone();
		UserMobileHelper helper = new UserMobileHelper(game, null);

		helper.bindPhone(phone, smsCode(true, 7, phone));
		assertEquals(0, awaitAction(7));
		assertTrue(UserData.getInstance().isBindMobile());
		assertEquals(phone, Accounts.byId(UserData.getInstance().getUserId()).mobile);

		helper.unBindPhone(phone, "000000");
		assertEquals(30010, awaitAction(8));
		helper.unBindPhone(phone, smsCode(true, 4, phone));
		assertEquals(0, awaitAction(8));
		assertFalse(UserData.getInstance().isBindMobile());
		assertNull(Accounts.byId(UserData.getInstance().getUserId()).mobile);
	}

	@Test
	public void opensModifiesAndCancelsMobileLogin() {
		Accounts.User user = loggedIn("pass1234");
		String phone = newPhone();
		UserMobileHelper helper = new UserMobileHelper(game, null);

		helper.openMobileLogin(phone, smsCode(true, 16, phone));
		assertEquals(0, awaitAction(7));
		assertTrue(UserData.getInstance().isOpenMobileLogon());

		helper.verifyHadBindMobile(smsCode(true, 15, phone));
		assertEquals(0, awaitAction(14));
		String newPhone = newPhone();
		helper.modifyMobileLogin(newPhone, smsCode(true, 16, newPhone));
		assertEquals(0, awaitAction(13));
		assertEquals(newPhone, UserData.getInstance().getMobile());

		// the new number logs in with an SMS code alone
		new UserLoginHelper(game).login(newPhone, null, smsCode(false, SmsCodeSender.TYPE_MOBILE_LOGIN, newPhone), null);
		assertEquals(0, awaitAction(1));
		assertEquals(user.id, UserData.getInstance().getUserId());

		helper.cancelMobileLogin(smsCode(true, 18, newPhone));
		assertEquals(0, awaitAction(15));
		assertFalse(user.mobileLogin);
		new UserLoginHelper(game).login(newPhone, null, "000000", null);
		assertEquals(10004, awaitAction(1));
	}

	@Test
	public void findsAPasswordByPhone() {
		Accounts.User signedIn = loggedIn("pass1234");
		Accounts.User user = Accounts.add(newName(), "forgot12");
		user.mobile = newPhone();
		final String[] sent = new String[1];
		PasswordByMobile password = new PasswordByMobile(game, user.name, null);

		password.sendSmsCodeByName(user.name, new SmsListener(sent), new Countdown());
		Wait.until("the SMS code", () -> sent[0] != null);
		password.setNewPassword("found123");
		password.setCode(UserApi.smsCode(user.mobile));
		password.Save();

		assertEquals(0, awaitAction(5));
		assertEquals("found123", user.password);
		assertEquals("found123", UserContext.getUserByName(user.name).getPassword());
		assertEquals("pass1234", UserContext.getUserByName(signedIn.name).getPassword());
		assertEquals("pass1234", UserData.getInstance().getToken());
		new UserLoginHelper(game).login(user.name, "found123");
		assertEquals(0, awaitAction(1));
	}

	@Test
	public void changesNameAndPasswordTogether() {
		String[] account = register(new Register(game), false, null);
		final boolean[] ok = new boolean[2];
		String name = newName();

		new ModifyPasswordAndUserName(game, (success, msg, data) -> {
			ok[0] = true;
			ok[1] = success;
		}).update(name, "newpass1");

		Wait.until("the change", () -> ok[0]);
		assertTrue(ok[1]);
		assertEquals(0, awaitAction(6));
		assertEquals(0, awaitAction(3));
		assertEquals(name, Ct108UserSdk.GetUserName());
		assertNull(UserContext.getUserByName(account[0]));
		assertEquals("newpass1", UserContext.getUserByName(name).getPassword());
		new UserLoginHelper(game).login(name, "newpass1");
		assertEquals(0, awaitAction(1));
	}

	private static final class Countdown implements OnCountdownListener {
		@Override
		public void onCount(int secondsLeft, String text) {
		}

		@Override
		public void onCountDownFinished() {
		}
	}

	/** Keeps "" on success, the message on failure. */
	private static final class SmsListener implements OnSendSmsCodeListener {
		private final String[] result;

		SmsListener(String[] result) {
			this.result = result;
		}

		@Override
		public void onSendSmsCodeCompleted(boolean ok, String msg) {
			result[0] = ok ? "" : msg;
		}

		@Override
		public void onRequestStartSendSms() {
		}

		@Override
		public void onBerforSendSms() {
		}
	}
}
