/*
 * Drives the login screens from the Ct108UserSdk entry points the game calls: auto login, the
 * login form with its saved-account drop-down, login with given credentials, the prompt for an
 * unknown phone number, forgotten-password recovery and account activation. Each test opens the
 * screen for the dialog key the SDK asks for. It then checks reported results, toasts, form texts
 * and the next screen asked for, against accounts made with user().
 */
package com.ct108.sdk.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.UserScreens.dialog;
import static testsupport.UserScreens.login;
import static testsupport.UserScreens.open;
import static testsupport.UserScreens.reported;
import static testsupport.UserScreens.results;
import static testsupport.UserScreens.tap;
import static testsupport.UserScreens.text;
import static testsupport.UserScreens.type;
import static testsupport.UserScreens.user;
import static testsupport.UserScreens.view;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.UserApi;
import testsupport.UserScreens;
import testsupport.Wait;


/** The login screens, each reached as the game reaches it through Ct108UserSdk. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	@Before
	public void setUp() {
		UserScreens.start();
	}

	@Test
	public void autoLoginLogsTheSavedUserInWithoutAScreen() {
		Accounts.User u = user("auto");
		login(u);
		// The flag for a successful last login is set before AutoLogin is called.
		Ct108UserSdk.SetLastLoginSucceed(true);

		Ct108UserSdk.AutoLogin(5, null);
		Activity screen = open("DIALOG_USER_AUTOLOGIN");
		reported("1:0");
		assertEquals("恭喜你，登录成功", ShadowToast.getTextOfLatestToast());
		// The screen logs in and finishes on its own, without a dialog for the player.
		assertTrue(screen.isFinishing());
		assertEquals(u.id, UserData.getInstance().getUserId());
	}

	@Test
	public void loginScreenOffersTheSavedAccountsAndChecksTheForm() throws Exception {
		Accounts.User first = user("first");
		Accounts.User last = user("last");
		login(first);
		// last logs in after first, so it is the account the form is filled with.
		login(last);

		Ct108UserSdk.ShowLoginDialog();
		open("DIALOG_USER_SWITCHACCOUNT");
		assertEquals(last.name, text("user"));
		// The saved password is filled in along with the name.
		assertEquals("abc123", text("password"));

		// the arrow drops down the other saved account; picking it fills the form
		tap("login_username_up");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListAdapter rows = ((ListView) popup.getContentView()).getAdapter();
		// The drop-down lists only the other saved account, first, as its single row.
		assertEquals(1, rows.getCount());
		View row = rows.getView(0, null, (ListView) popup.getContentView());
		view(row, "login_username_text").performClick();
		assertEquals(first.name, text("user"));

		type("password", "");
		tap("login");
		// An empty password is caught on the form: the hint gets its text and is made visible, and
		// no result is awaited.
		assertEquals("密码不能为空", text("errorhint"));
		assertEquals(View.VISIBLE, view("errorhint").getVisibility());

		type("password", "abc123");
		tap("login");
		reported("1:0");
		assertEquals(first.id, UserData.getInstance().getUserId());
		assertEquals("恭喜你，登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void givenCredentialsLogInQuietlyAndAWrongPasswordShowsTheLoginScreen() {
		Accounts.User u = user("given");
		Ct108UserSdk.LoginByUserinfo(u.name, "abc123");
		Activity quiet = open("DIALOG_USER_LOGINBYUSERINFO");
		reported("1:0");
		assertTrue(quiet.isFinishing());

		// A wrong password keeps the screen's dialog showing with its error, unlike the quiet
		// success above, which finished the screen.
		Ct108UserSdk.LoginByUserinfo(u.name, "wrong99");
		open("DIALOG_USER_LOGINBYUSERINFO");
		reported("1:20104");
		assertTrue(dialog().isShowing());
		assertEquals("密码错误", text("errorhint"));
	}

	@Test
	public void unknownUserIsPromptedToRegisterByPhone() throws Exception {
		Ct108UserSdk.ShowLoginDialog();
		open("DIALOG_USER_SWITCHACCOUNT");
		// An unregistered phone number typed as the user name makes the login result lead to a
		// prompt that offers phone registration.
		type("user", "13912345678");
		type("password", "abc123");
		tap("login");
		reported("1:10004");

		open("DIALOG_PROMPT");
		assertEquals("该手机未注册，去手机注册？", text("prompt_content"));
		assertEquals("继续登录", text("prompt_left"));
		assertEquals("去手机注册", text("prompt_right"));
		tap("prompt_right");
		// The right-hand button asks for the normal register screen.
		assertEquals("DIALOG_USER_REGISTER_NORMAL", UserScreens.asked());
	}

	@Test
	public void forgottenPasswordIsResetByACodeToTheBoundPhone() throws Exception {
		Accounts.User u = user("forgot");
		u.mobile = UserScreens.phone();
		Accounts.User other = user("signedin");
		// Another account is signed in while u's password is reset.
		login(other);
		Ct108UserSdk.ShowLoginDialog();
		open("DIALOG_USER_SWITCHACCOUNT");
		type("user", u.name);
		tap("forget_password");
		open("DIALOG_INPUT_USERNAME");
		assertEquals(u.name, text("findUser"));
		tap("find_register");

		// The next screen is asked for only after the tap returns, so the test waits until the
		// find-by-phone screen has been asked for.
		Wait.until("the find-by-phone screen asked for", () -> "DIALOG_FIND_PASSWORD_BY_PHONE".equals(UserScreens.asked()));
		open("DIALOG_FIND_PASSWORD_BY_PHONE");
		// Unlike the masked views elsewhere, this screen shows the full number.
		assertEquals(u.mobile, text("phoneNumber"));
		reported("9:0");
		type("verifycode", UserApi.smsCode(u.mobile));
		type("password", "found12");
		tap("commit_playGame");
		reported("5:0");
		assertEquals("found12", u.password);
		// After the reset the login-by-user-info screen is asked for, while the signed-in account
		// stays as it was.
		assertEquals("DIALOG_USER_LOGINBYUSERINFO", UserScreens.asked());
		// the signed-in account keeps its session and its saved entry
		assertFalse("found12".equals(UserData.getInstance().getToken()));
		assertEquals(other.id, UserContext.getUserByName(other.name).getUserId());
	}

	@Test
	public void forgottenPasswordOfAnAccountWithoutPhoneGoesToCustomerService() throws Exception {
		Accounts.User u = user("nophone");
		Ct108UserSdk.ShowLoginDialog();
		open("DIALOG_USER_SWITCHACCOUNT");
		type("user", u.name);
		tap("forget_password");
		open("DIALOG_INPUT_USERNAME");
		tap("find_register");
		// An account without a bound phone is sent to the customer-service screen instead.
		Wait.until("the customer-service screen asked for",
				() -> "DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE".equals(UserScreens.asked()));
		open("DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE");
		tap("customerservice");
		reported("11:0");
		// Contacting customer service returns to the login screen.
		assertEquals("DIALOG_USER_SWITCHACCOUNT", UserScreens.asked());
	}

	@Test
	public void accountThatMustBeActivatedGetsTheActivationPage() throws Exception {
		Accounts.User u = user("inactive");
		// An activation URL on the account sends login to the activation screen instead of letting
		// it succeed.
		u.activeUrl = "http://user.example/active?id=" + u.id;
		Ct108UserSdk.LoginByUserinfo(u.name, "abc123");
		open("DIALOG_USER_LOGINBYUSERINFO");
		Wait.until("the activation screen asked for", () -> "DIALOG_USER_ACTIVITY".equals(UserScreens.asked()));
		Activity screen = open("DIALOG_USER_ACTIVITY");
		assertEquals(u.activeUrl, shadowOf((WebView) view("ct108_webView1")).getLastLoadedUrl());
		tap("shutdown_button");
		assertTrue(screen.isFinishing());
		// Closing the page finishes the screen, and the 1:0 that successful logins report in the
		// tests above never appears.
		assertFalse(results.contains("1:0"));
	}
}
