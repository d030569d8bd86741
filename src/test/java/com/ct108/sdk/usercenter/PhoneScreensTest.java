/*
 * Tests the phone screens: binding, unbinding, verifying, opening and cancelling mobile login, and
 * logging in by SMS. Each test sets up the phone state of a server account, logs in, opens the
 * screen the SDK asks for and completes it with the code the server sent. It then checks the
 * account record and UserData. The three tests that call ShowBindUnbindPhoneDialog show how the
 * screen follows the account's state: OPEN_MOBILE_LOGIN with no phone, DIALOG_USER_MOBILEBINDED
 * with a phone and mobile login on, and DIALOG_USER_MOBILEBINDED_AND_UNOPEN with only a phone.
 */
package com.ct108.sdk.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.UserScreens.login;
import static testsupport.UserScreens.open;
import static testsupport.UserScreens.phone;
import static testsupport.UserScreens.reported;
import static testsupport.UserScreens.tap;
import static testsupport.UserScreens.text;
import static testsupport.UserScreens.type;
import static testsupport.UserScreens.user;

import android.app.Activity;

import com.ct108.usersdk.tools.DialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Accounts;
import standin.UserApi;
import testsupport.UserScreens;
import testsupport.Wait;

/** The phone screens: bind, unbind, verify, mobile (SMS) login open, modify, cancel, and SMS login. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreensTest {

	@Before
	public void setUp() {
		UserScreens.start();
	}

	private static String masked(String mobile) {
		// Keeps the first three characters and everything from index 7 on, so 13912345678 becomes
		// 139****5678; a number shorter than seven characters throws.
		return mobile.substring(0, 3) + "****" + mobile.substring(7);
	}

	/** Waits for the code the server sent to this phone and types it into the field. */
	private static void typeCode(String field, String mobile) {
		// The code may not be there yet when the tap returns, so the test waits until UserApi
		// holds one for this number before typing it.
		Wait.until("a code sent to " + mobile, () -> UserApi.smsCode(mobile) != null);
		type(field, UserApi.smsCode(mobile));
	}

	@Test
	public void openMobileLoginBindsANewPhone() throws Exception {
		Accounts.User u = user("open");
		login(u);
		Ct108UserSdk.ShowBindUnbindPhoneDialog();
		open("OPEN_MOBILE_LOGIN");
		String mobile = phone();
		type("phone", mobile);
		tap("acquire_verify_bind");
		typeCode("phone_find_verify_code", mobile);
		tap("commit");
		reported("7:0");
		// Binding turns mobile login on for the new phone, both in the record and in UserData.
		assertEquals(mobile, u.mobile);
		assertTrue(u.mobileLogin);
		assertTrue(UserData.getInstance().isOpenMobileLogon());
	}

	@Test
	public void verifyTheBoundPhoneThenMoveMobileLoginToAnother() throws Exception {
		Accounts.User u = user("move");
		u.mobile = phone();
		u.mobileLogin = true;
		login(u);
		Ct108UserSdk.ShowVerifyHadBindDialog();
		open("VERIFY_HADBIND_MOBILE");
		assertEquals(masked(u.mobile), text("phoneNumber"));
		typeCode("phone_find_verify_code", u.mobile);
		tap("commit");
		reported("14:0");

		// A verified bound phone leads straight on to the screen that moves mobile login to a new
		// number.
		open("MODIFY_MOBILE_LOGIN");
		String mobile = phone();
		type("phone", mobile);
		tap("acquire_verify_bind");
		typeCode("phone_find_verify_code", mobile);
		tap("commit");
		reported("13:0");
		assertEquals(mobile, u.mobile);
		assertEquals(mobile, UserData.getInstance().getMobile());
	}

	@Test
	public void boundPhoneScreenCancelsMobileLogin() throws Exception {
		Accounts.User u = user("cancel");
		u.mobile = phone();
		u.mobileLogin = true;
		login(u);
		Ct108UserSdk.ShowBindUnbindPhoneDialog();
		open("DIALOG_USER_MOBILEBINDED");
		assertEquals(masked(u.mobile), text("phoneNumber"));

		// Cancel keeps the same masked number on screen and asks for a code sent to that phone
		// before mobile login is turned off.
		tap("cancel");
		assertEquals(masked(u.mobile), text("phoneNumber"));
		typeCode("phone_find_verify_code", u.mobile);
		tap("commit");
		reported("15:0");
		assertFalse(u.mobileLogin);
		assertFalse(UserData.getInstance().isOpenMobileLogon());
	}

	@Test
	public void unbindTheBoundPhoneAndBindAnother() throws Exception {
		Accounts.User u = user("rebind");
		String old = phone();
		u.mobile = old;
		login(u);
		Ct108UserSdk.ShowBindUnbindPhoneDialog();
		open("DIALOG_USER_MOBILEBINDED_AND_UNOPEN");
		assertEquals(masked(old), text("phoneNumber"));
		tap("modify");

		Activity unbind = open("DIALOG_USER_MOBILEUNBINDANDBIND");
		assertEquals(masked(old), text("alterPhone"));
		tap("acquire_verify");
		typeCode("verifyCode", old);
		tap("commit");
		reported("8:0");
		// Unbinding clears the phone from the record and finishes this screen; the bind screen
		// follows.
		assertNull(u.mobile);
		assertTrue(unbind.isFinishing());

		open("DIALOG_USER_MOBILEBIND");
		String mobile = phone();
		type("phone", mobile);
		tap("acquire_verify");
		typeCode("verifyCode", mobile);
		tap("commit");
		reported("7:0");
		assertEquals(mobile, u.mobile);
		assertTrue(UserData.getInstance().isBindMobile());
	}

	@Test
	public void smsLoginLogsInTheAccountOfThePhone() throws Exception {
		Accounts.User other = user("sms");
		other.mobile = phone();
		other.mobileLogin = true;
		// A different account is logged in first, so the check below shows that the SMS login
		// switched accounts.
		login(user("first"));
		// nothing in the SDK opens this screen; the key is the SDK's own
		DialogHelper.showUserDialog("DIALOG_MOBILE_SMS_LOGINS");
		open("DIALOG_MOBILE_SMS_LOGINS");
		type("phone", other.mobile);
		tap("acquire_verify_bind");
		typeCode("phone_find_verify_code", other.mobile);
		tap("commit");
		reported("1:0");
		assertEquals(other.id, UserData.getInstance().getUserId());
	}
}
