/*
 * Declares the action IDs that say which user operation finished, and the one callback through
 * which the result code and message for that action reach the game.
 */
package com.ct108.sdk.usercenter;

public interface ActionCallback {
	
	static final int Login = 1; //登陆
	static final int Modify_sex = 2;
	static final int Modify_name = 3;
	static final int Modify_passwordbypassword = 4; 
	static final int Modify_passwordbyphone = 5;
	static final int Modify_passwordbyHI = 6;
	static final int Bind_phone = 7;
	static final int Unbind_phone = 8;
	static final int Send_sms = 9;
	static final int Register = 10;
	static final int Click_CustomerService = 11; //点击客服按钮
	
	
	static final int Open_MobileLogin = 12;
	static final int Modify_MobileLogin = 13;
	static final int Verify_HadBindMobile = 14;
	static final int Cancel_MobileLogin = 15;
	static final int Update_Birthday = 16;
	

	/**
	 * actionID is one of the constants above.
	 */
	void onCompleted(int actionID, int code, String message);
}
