/*
 * Logs in from a scanned QR code in two steps. login posts the user id and QR code through
 * UserTask. On success, OnQRLoginCallback takes the returned user name and login token and
 * performs a normal login with UserLoginHelper, whose result OnLoginCallback relays. A failure at
 * either step reaches the optional listener with status -1 and marks the last login as failed in
 * Ct108UserSdk. Only success at both steps marks it as succeeded.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.ui.BaseDialog;

import java.util.HashMap;
import java.util.Map;

public class QRCodeLoginHelper extends BaseDialog {
	private OnLoginCompletedListener loginCallback;

	public QRCodeLoginHelper(Context context) {
		super(context, null);
	}

	public QRCodeLoginHelper() {
	}

	public void setLoginCompleted(OnLoginCompletedListener loginCallback) {
		this.loginCallback = loginCallback;
	}

	public void login(int userId, String QRCode) {
		Map<String, Object> postData = new HashMap<String, Object>();

		postData.put("UserID", userId);
		postData.put("QRCode", QRCode);

		// The reply arrives in OnQRLoginCallback.
		UserTask.LoginByQRCode(postData, new OnQRLoginCallback());
	}

	private final class OnQRLoginCallback implements MCallBack {

		@Override
		public void onCompleted(int status, String desc,
				HashMap<String, Object> retParam) {

			if (status == 0) {

				String userName = (String) retParam.get("UserName"); // 玩家用户名
				// The login token is used as the password for the second login.
				String password = (String) retParam.get("LoginToken"); // 密码

				UserLoginHelper loginMethod = null;
				// Without a context, this falls back to the no-argument UserLoginHelper.
				if (context != null) {
					loginMethod = new UserLoginHelper(context);
				} else {
					loginMethod = new UserLoginHelper();
				}
				loginMethod.setLoginCompleted(new OnLoginCallback());
				loginMethod.login(userName, password);
			} else {
				if (loginCallback != null) {
					loginCallback.onLoginCompleted(
							-1, desc, retParam);
				}
				Ct108UserSdk.SetLastLoginSucceed(false);
			}
		}
	}

	private final class OnLoginCallback implements OnLoginCompletedListener {

		@Override
		public void onLoginCompleted(int status, String desc,
				HashMap<String, Object> retParam) {
			if (status == 0) {
				if (loginCallback != null) {
					// Success passes a null description but keeps the reply data.
					loginCallback.onLoginCompleted(0, null, retParam);
				}
				Ct108UserSdk.SetLastLoginSucceed(true);
			} else {
				if (loginCallback != null) {
					loginCallback.onLoginCompleted(-1, desc, retParam);
				}
				Ct108UserSdk.SetLastLoginSucceed(false);
			}

		}
	}
}
