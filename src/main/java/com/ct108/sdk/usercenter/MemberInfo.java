package com.ct108.sdk.usercenter;

import com.uc108.mobile.tcy.userlibrary.UserInfo;

/**
 * A saved account as the account list shows it.
 */
public class MemberInfo extends UserInfo {

	public MemberInfo(String name, String password, int userId) {
		// Same fields and constructor as UserInfo; only the type differs.
		super(name, password, userId);
	}
}
