/*
 * Covers registering from the login screen, which setUp opens before each test: one-key
 * registration followed by a rename, registration by user name and registration by phone. Each
 * test fills in the screen, waits for the reported results in order and then checks the server's
 * Accounts record and the logged-in UserData.
 */
package com.ct108.sdk.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static testsupport.UserScreens.open;
import static testsupport.UserScreens.phone;
import static testsupport.UserScreens.reported;
import static testsupport.UserScreens.tap;
import static testsupport.UserScreens.text;
import static testsupport.UserScreens.type;
import static testsupport.UserScreens.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Accounts;
import standin.UserApi;
import testsupport.UserScreens;
import testsupport.Wait;

/** Registration from the login screen: one-key, by user name and by phone. */
@RunWith(RobolectricTestRunner.class)
public class RegisterScreensTest {

	@Before
	public void setUp() {
		UserScreens.start();
		Ct108UserSdk.ShowLoginDialog();
		open("DIALOG_USER_SWITCHACCOUNT");
	}

	@Test
	public void oneKeyRegisterShowsTheNewAccountAndLetsThePlayerRenameIt() throws Exception {
		tap("one_key_register");
		open("DIALOG_USER_REGISTER_ONEKEY");
		reported("10:0");
		// The name appears only once registration has answered, so the test waits for it before
		// looking the account up by that name.
		Wait.until("the new account shown", () -> text("one_key_name").length() > 0);
		Accounts.User made = Accounts.byName(text("one_key_name"));
		assertNotNull(made);
		assertEquals(made.password, text("one_key_password"));

		tap("alter_now");
		reported("1:0");
		open("DIALOG_MODIFY_USERNAME_AND_PASSWORD");
		assertEquals(made.name, text("username"));
		// The rename screen hides its back button, and one save changes both the name and the
		// password, with a result reported for each in the order awaited below.
		assertEquals(View.INVISIBLE, view("back").getVisibility());
		String name = "mine~" + made.id;
		type("user", name);
		type("password", "mypass1");
		tap("save");
		reported("6:0");
		reported("3:0");
		assertEquals(name, made.name);
		assertEquals("mypass1", made.password);
		assertEquals(name, UserData.getInstance().getUserName());
	}

	@Test
	public void registerByUserNameLogsTheNewAccountIn() throws Exception {
		tap("personality_register");
		open("DIALOG_USER_REGISTER_NORMAL");
		// Switches the pager to the user-name page; both pages hold views named password and
		// register, so those lookups are confined to the page.
		tap("registerbyusername");
		View page = page("user");
		// nanoTime modulo 100000 keeps up to five digits, so 1234567 gives reg~34567.
		String name = "reg~" + (System.nanoTime() % 100000);
		((TextView) view(page, "user")).setText(name);
		((TextView) view(page, "password")).setText("abc123");
		view(page, "register").performClick();
		reported("10:0");
		// The registration result comes first, then the automatic login.
		reported("1:0");
		assertEquals("abc123", Accounts.byName(name).password);
		assertEquals(name, UserData.getInstance().getUserName());
	}

	@Test
	public void registerByPhoneSendsACodeAndLogsTheNewAccountIn() throws Exception {
		tap("personality_register");
		open("DIALOG_USER_REGISTER_NORMAL");
		View page = page("phonenum");
		String phone = phone();
		((TextView) view(page, "phonenum")).setText(phone);
		view(page, "acuqire_verify_again").performClick();
		reported("9:0");
		((TextView) view(page, "verifycode")).setText(UserApi.smsCode(phone));
		((TextView) view(page, "password")).setText("abc123");
		view(page, "register").performClick();
		reported("10:0");
		reported("1:0");
		assertEquals("恭喜你，注册成功", ShadowToast.getTextOfLatestToast());
		// The phone used to register becomes the account's mobile in UserData.
		assertEquals(phone, UserData.getInstance().getMobile());
	}

	/** The register page (of the two in the pager) that holds the named view. */
	private static View page(String name) {
		View page = view(name);
		// Climbs from the view up to the pager's direct child; a view outside any ViewPager would
		// reach a parent that is not a View and fail the cast.
		while (!(page.getParent() instanceof ViewPager)) {
			page = (View) page.getParent();
		}
		return page;
	}
}
