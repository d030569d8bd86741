/*
 * Logs a user in by building a form from config, the plugin's game id, the credentials and an
 * optional verify code, sending it through UserTask and handling the reply in an inner callback.
 * loginLastUser reuses the saved current member, and the shorter login overloads forward to the
 * full form. On success the callback stores the returned user data, token and access token in the
 * UserData singleton and in the saved credentials. On failure it records whether a verify code is
 * now needed, which isNeedVerifyCode reports. Both paths then report action 1 to Ct108UserSdk,
 * except an activation-required failure, which opens a dialog instead.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.ui.BaseDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆帮助类
 *
 */
public class UserLoginHelper extends BaseDialog {

    /**
     * Only ever set to true, by a failed login whose StatusCode is 20120, 20121 or 20122, so once
     * set it stays true for later logins on this instance.
     */
    boolean isneedCode;
    private OnLoginCompletedListener loginCallback;

    public void setLoginCompleted(OnLoginCompletedListener listner) {
        loginCallback = listner;
    }

    public boolean isNeedVerifyCode() {
        return isneedCode;
    }

    public UserLoginHelper(Context context) {
        super(context, null);
    }

    public UserLoginHelper() {
        super();
    }

    /**
     * With no saved member, it reports action 1 with error -1 and sends nothing; otherwise the
     * stored password is sent and also becomes the token handed to the callback.
     */
    public void loginLastUser() {
        UserContext userContext = new UserContext(this.context);
        MemberInfo mem = userContext.getCurrentuser();
        if (mem == null) {
            Ct108UserSdk.onActionCallback(1, -1,
                    "登录失败：未能获取用户账号信息");
            return;
        }
        login(mem.getName(), mem.getPassword());
    }

    public void login(int gameId, String userName, String password,
                      String verifycode, String codeId) {

        // The plugin's game id, not the gameId argument, selects the AppId and the recommender
        // sent with the form.
        int pluginGameId = TcyPluginWrapper.getPlugin().pluginContext.getGameId();

        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("AppId", ConfigReader.getInstance().getGameAppId(pluginGameId));
        postData.put("AppCode", ConfigReader.getInstance().getAppCode());
        postData.put("UserName", userName);
        postData.put("Password", password);
        postData.put("VerifyCode", verifycode);
        postData.put("CodeID", codeId);
        postData.put("RecommenderID", PackageUtils.getTcyRecommender(context, pluginGameId));

        // StatExtInfo is added only when the SDK holds extra info, so the key is absent rather
        // than null otherwise.
        if (Ct108UserSdk.getExtInfo() != null) {
            postData.put("StatExtInfo", Ct108UserSdk.getExtInfo());
        }

        // Loading is shown only when a context exists, while the callback calls hideLoading either
        // way.
        if (this.context != null)
            showLoading();
        // The password travels to the callback as its token: a non-empty password is what gets
        // stored as the token.
        UserTask.loginUserName(postData, new OnLoginCallback(password));

    }

    public void login(String userName, String password) {
        login(0, userName, password, null, null);
    }

    public void login(String userName, String password,
                      String verifycode, String codeId) {
        login(0, userName, password, verifycode, codeId);
    }

    /************************************************************
     * callback
     ********************************************************************/

    private final class OnLoginCallback implements MCallBack {

        private String token;

        public OnLoginCallback(String token) {
            this.token = token;
        }

        @Override
        public void onCompleted(int error, String msg, HashMap<String, Object> data) {
            hideLoading();
            if (error == 0) {
                int userId = (Integer) data.get("UserID");
                String userName = (String) data.get("UserName");
                // For example, login("a", "") leaves token empty, so the server's LoginToken is
                // used; login("a", "pw") keeps "pw".
                if (token == null || token.equals("")) {
                    token = (String) data.get("LoginToken");
                }

                UserData.getInstance().setUserData(data);
                UserData.getInstance().setToken(token);
                UserData.UserLoginSuccessed(data);

                // The saved credentials pair the user name with the token, not necessarily the
                // typed password.
                Ct108UserUtils.setUserNameAndPassword(userName, token, userId, true);

                // The listener runs before the access token and expiry below are stored, so it
                // still sees the previous values.
                if (loginCallback != null) {
                    loginCallback.onLoginCompleted(0, null, data);
                }

                Ct108UserSdk.SetLastLoginSucceed(true);
                //在这里存储全局token
                UserData.getInstance().setAccessToken((String) data.get("AccessToken"));
                // The access token is stored twice, globally and keyed by the current plugin game
                // id, with its expiry timestamp alongside.
                UserData.getInstance().setAccessToken(TcyPluginWrapper.getPlugin().pluginContext.getGameId(), (String) data.get("AccessToken"));
                UserData.getInstance().setExpiredTimestamp((String) data.get("ExpiredTimestamp"));
            } else {

                // 是否需要验证码
                int statuscode = -1;
                // A missing or non-Integer StatusCode throws here and is caught, leaving -1, which
                // never marks a verify code as needed.
                try {
                    statuscode = (Integer) data.get("StatusCode");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (statuscode == 20120 || statuscode == 20121 || statuscode == 20122) {
                    isneedCode = true;
                }

                if (loginCallback != null) {
                    loginCallback.onLoginCompleted(-1, msg, data);
                }

                // Activation-required failures open the activation dialog with the server's
                // ActiveUrl and return early, skipping both SetLastLoginSucceed(false) and the
                // action 1 report.
                if (msg != null && msg.equalsIgnoreCase("账号需要激活")) {
                    String ActiveUrl = (String) data.get("ActiveUrl");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("ActiveUrl", ActiveUrl);
                    DialogHelper.showUserDialog("DIALOG_USER_ACTIVITY", map);
                    return;
                } else {
                    Ct108UserSdk.SetLastLoginSucceed(false);
                }
            }

            Ct108UserSdk.onActionCallback(1, error, msg);

        }
    }

}
