/*
 * Both methods send the signed-in user's id from UserData and change UserData only when the status
 * is 0, so the local copy follows the server. Whatever the result, each then tells the optional
 * listener and reports its action code to Ct108UserSdk.
 */
package com.ct108.usersdk.logic;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnModifySexListener;
import com.ct108.usersdk.listener.OnModifyUsernameListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the signed-in user's name (action 3) or sex (action 2, 0 male, 1 female).
 */
public class UserInfoHelper {

	public void updateUsername(final String newName, final OnModifyUsernameListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", UserData.getInstance().getUserId());
		// The old name is read before the request goes out, so it names the account as it is now.
		params.put("OldUserName", UserData.getInstance().getUserName());
		params.put("NewUserName", newName);
		UserTask.updateUsername(params, new MCallBack() {
			@Override
			public void onCompleted(int status, String desc, HashMap<String, Object> data) {
				if (status == 0) {
					// The saved account of this user id takes the new name and keeps its place.
					Ct108UserUtils.setUserNameAndPassword(newName, UserData.getInstance().getToken(),
							UserData.getInstance().getUserId(), false);
					UserData.getInstance().setUserName(newName);
				}
				if (listener != null) {
					listener.onModifyUsernameCompleted(status == 0, desc);
				}
				// This is reported after the listener and on failure too, carrying the server's
				// own status.
				Ct108UserSdk.onActionCallback(3, status, desc);
			}
		});
	}

	public void updateUserGender(final int sex, final OnModifySexListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserID", UserData.getInstance().getUserId());
		// The sex value goes out unchecked; UserData takes it only after the server accepts it.
		params.put("Sex", sex);
		UserTask.updateSex(params, new MCallBack() {
			@Override
			public void onCompleted(int status, String desc, HashMap<String, Object> data) {
				if (status == 0) {
					UserData.getInstance().setSex(sex);
				}
				if (listener != null) {
					listener.onModifySexCompleted(status == 0, desc);
				}
				Ct108UserSdk.onActionCallback(2, status, desc);
			}
		});
	}
}
