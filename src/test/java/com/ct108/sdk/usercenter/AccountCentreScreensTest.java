/*
 * Tests the account centre and the screens its rows lead to, using UserScreens helpers that create
 * server accounts, log them in, open the screen for a dialog key, tap and type by view name, and
 * wait for reported results. Most tests open the centre the way the game does and drive one change
 * through a sub-screen. They then check both the server's Accounts record and the SDK's local
 * UserData or UserContext.
 */
package com.ct108.sdk.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.UserScreens.login;
import static testsupport.UserScreens.open;
import static testsupport.UserScreens.phone;
import static testsupport.UserScreens.reported;
import static testsupport.UserScreens.tap;
import static testsupport.UserScreens.text;
import static testsupport.UserScreens.type;
import static testsupport.UserScreens.user;
import static testsupport.UserScreens.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ct108.sdk.Ct108UserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.UserApi;
import testsupport.UserScreens;

/** The account centre (Ct108UserSdk.ShowUserCenter) and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreScreensTest {

	@Before
	public void setUp() {
		UserScreens.start();
	}

	/** Logs u in and opens the account centre as the game does. */
	private static void centreOf(Accounts.User u) {
		login(u);
		Ct108UserSdk.ShowUserCenter();
		open("DIALOG_USER_CENTER");
	}

	@Test
	public void centreShowsTheAccountAndRenames() throws Exception {
		Accounts.User u = user("centre");
		u.sex = 1;
		u.mobile = phone();
		u.mobileLogin = true;
		centreOf(u);
		assertEquals(u.name, text("username"));
		assertEquals("女", text("sex"));
		// Masks the middle four digits, so 13912345678 shows as 139****5678.
		assertEquals(u.mobile.substring(0, 3) + "****" + u.mobile.substring(7), text("mobile"));

		tap("layout_username");
		open("DIALOG_USER_MODIFYNAME");
		assertEquals(u.name, text("username"));
		String name = "new~" + u.id;
		type("user", name);
		tap("save");
		reported("3:0");
		assertEquals("用户名修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(name, u.name);
		// After the rename the server record carries the new name, and the centre is again the
		// screen asked for.
		assertEquals("DIALOG_USER_CENTER", UserScreens.asked());
	}

	@Test
	public void screensWithNobodyLoggedInCloseWithoutAScreen() {
		// A null user name counts as logged out, so each screen shows a toast and finishes without
		// a dialog.
		UserData.getInstance().setUserName(null);
		Ct108UserSdk.ShowUserCenter();
		Activity centre = open("DIALOG_USER_CENTER");
		Ct108UserSdk.ShowModifySexDialog();
		Activity sex = open("DIALOG_USER_MODIFYSEX");
		assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
		assertTrue(centre.isFinishing() && sex.isFinishing());
		// Any log under the UserActivity tag fails the test, and no dialog may be left showing.
		assertTrue("a screen failed", ShadowLog.getLogsForTag("UserActivity").isEmpty());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void changeSex() throws Exception {
		Accounts.User u = user("sex");
		centreOf(u);
		// A new account shows 男, and choosing the female row stores sex 1 both on the server and
		// in UserData.
		assertEquals("男", text("sex"));
		tap("layout_sex");
		open("DIALOG_USER_MODIFYSEX");
		tap("layout_female");
		tap("save");
		reported("2:0");
		assertEquals(1, u.sex);
		assertEquals(1, UserData.getInstance().getSex());
	}

	@Test
	public void changePasswordByOldPassword() throws Exception {
		Accounts.User u = user("pwd");
		centreOf(u);
		tap("layout_password");
		open("DIALOG_USER_MODIFYPWDBYPASSWORD");
		// A wrong old password is refused and shows an error on the form; the same form is then
		// sent again with abc123, the password that the logged-in accounts in these tests have.
		type("password", "nottheold");
		type("new_password", "newpw12");
		tap("alterPassword2_save");
		reported("4:-1");
		assertEquals("原密码错误", text("errortext"));

		type("password", "abc123");
		tap("alterPassword2_save");
		reported("4:0");
		assertEquals("newpw12", u.password);
		// The saved local account also takes the new password.
		assertEquals("newpw12", UserContext.getUserByName(u.name).getPassword());
	}

	@Test
	public void changePasswordByCodeToTheBoundPhone() throws Exception {
		Accounts.User u = user("byphone");
		u.mobile = phone();
		centreOf(u);
		tap("layout_password");
		open("DIALOG_USER_MODIFYPWDBYPHONE");
		assertEquals(u.mobile.substring(0, 3) + "****" + u.mobile.substring(7), text("phoneNumber"));
		// Requesting a code lets the test read it back from UserApi by phone number.
		tap("acuqire_verify_again");
		reported("9:0");
		type("verifycode", UserApi.smsCode(u.mobile));
		type("password", "phonepw1");
		tap("commit");
		reported("5:0");
		assertEquals("phonepw1", u.password);
	}

	@Test
	public void oneKeyAccountChangesItsPasswordByDeviceInfo() throws Exception {
		Ct108UserSdk.ShowLoginDialog();
		open("DIALOG_USER_SWITCHACCOUNT");
		tap("one_key_register");
		open("DIALOG_USER_REGISTER_ONEKEY");
		reported("10:0");
		tap("playgame_now");
		reported("1:0");
		Accounts.User made = Accounts.byName(UserData.getInstance().getUserName());

		Ct108UserSdk.ShowUserCenter();
		open("DIALOG_USER_CENTER");
		tap("layout_password");
		// For a one-key account the layout_password row opens the hard-info screen; in the tests
		// above the same row opens the old-password screen for an account without a phone and the
		// phone screen for one with a phone.
		open("DIALOG_USER_MODIFYPWDBYHARDINFO");
		type("password", "devpw12");
		tap("reset_register");
		reported("6:0");
		assertEquals("devpw12", made.password);
	}

	@Test
	public void switchAccountDeletesOneSavedAccountAndLogsAnotherIn() throws Exception {
		Accounts.User a = user("a");
		Accounts.User b = user("b");
		Accounts.User c = user("c");
		login(a);
		login(b);
		// a and b are saved by logging them in first; c is logged in last and is left out of the
		// switch list, which therefore holds 2 rows.
		centreOf(c);
		tap("switchaccount");
		open("DIALOG_USER_SWITCHACCOUNT_SIMGLR");
		ListView list = (ListView) view("account_listview");
		assertEquals(2, list.getAdapter().getCount());

		// the list shows the newest first: b, a
		view(list.getAdapter().getView(1, null, list), "delete_item").performClick();
		// Row 1 is a, so the delete removes a from the saved members.
		for (MemberInfo m : Ct108UserUtils.getMembers()) {
			assertFalse(a.name.equals(m.getName()));
		}
		// The adapter is read again after the delete; the one remaining row, b, then logs in.
		ListAdapter rows = list.getAdapter();
		assertEquals(1, rows.getCount());
		view(rows.getView(0, null, list), "login_username_text").performClick();
		reported("1:0");
		assertEquals(b.id, UserData.getInstance().getUserId());
		assertEquals("恭喜您，登录成功", ShadowToast.getTextOfLatestToast());
	}
}
