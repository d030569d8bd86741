/*
 * Holds the server response keys, the success code, the chat-account prefix and the account-lookup
 * URL. GET_CHAT_ACCOUNT is chosen once, when the class initializes, by asking
 * BeldaRoManager.getInstance() for its debug flag, so that manager must already be set up before
 * Constant is first touched.
 */
package com.beldaro.chat.model;

import com.beldaro.chat.BeldaRoManager;

public class Constant {
	
		public static final int SUCCESS_CODE = 0;
		public static final String RESPONSE_CODE = "StatusCode";
		public static final String RESPONSE_DATA = "Data";
		public static final String RESPONSE_MESSAGE = "Message";
		
		//用户名前缀
		public static final String USER_PREFIX = "ct";
		
		//获取im账号信息
		public static final String GET_CHAT_ACCOUNT = BeldaRoManager.getInstance().getIsDebug() ? "https://api-test.example:1505/api/Account/GetAccount" : "https://api.example/api/Account/GetAccount";
}
