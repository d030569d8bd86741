package com.ct108.usersdk.logic;

import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.usersdk.listener.OnGetUserInfoListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Looks up an account by user name or by its bound phone number; constructing it starts the lookup.
 * The listener gets IsBindMobile, IsOneKeyRegHardInfo, MobilePhone and UserName.
 */
public class GetUserInfoByUserName {

	/**
	 * The lookup starts here. The object need not be kept, since the callback holds the listener.
	 */
	public GetUserInfoByUserName(String userNameOrPhone, final OnGetUserInfoListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName", userNameOrPhone);
		UserTask.getUserinfoByUsername(params, new MCallBack() {
			@Override
			public void onCompleted(int status, String desc, HashMap<String, Object> data) {
				// With a null listener, the request still goes out but the reply is dropped.
				if (listener == null) {
					return;
				}
				if (status == 0) {
					HashMap<String, Object> info = new HashMap<String, Object>();
					info.put("IsBindMobile", data.get("IsBindMobile"));
					info.put("IsOneKeyRegHardInfo", data.get("IsOneKeyRegHardInfo"));
					// The server's "Mobile" is passed on under the key "MobilePhone".
					info.put("MobilePhone", data.get("Mobile"));
					info.put("UserName", data.get("UserName"));
					listener.OnGetUserInfoCompleted(true, desc, info);
				} else {
					// The raw reply is passed on, so none of the four keys is guaranteed to be
					// present.
					listener.OnGetUserInfoCompleted(false, desc, data);
				}
			}
		});
	}
}
