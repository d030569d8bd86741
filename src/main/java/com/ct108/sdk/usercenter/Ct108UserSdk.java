/*
 * Gives a game static entry points into the user center. Each Show method picks a dialog name,
 * sometimes from UserData state, and hands it to DialogHelper; these names match
 * @InjectHandlerEvent handlers in UserCenter. AutoLogin and the two-argument ShowLoginDialog keep
 * the game ID and statistics info in static fields, and getExtInfo reads that info back. init must
 * run before results can reach an ActionCallback.
 */
package com.ct108.sdk.usercenter;

import android.util.Log;
import android.widget.Toast;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class Ct108UserSdk {
	private static final String TAG = "Ct108UserSdk";

	private static Ct108UserSdk instance = null;
	private ActionCallback actioncallback;
	
	private static int gameid;
	private static JSONObject extinfo;
	/**
	 * Starts true, so the first AutoLogin shows the auto-login dialog; after
	 * SetLastLoginSucceed(false), later calls show the account-switch dialog instead.
	 */
	private static boolean lastloginsucceed = true;
	
	
	public static synchronized void init(ActionCallback actioncallback) {
		if(instance!=null)instance = null;
		// Each call replaces the earlier instance, so only the most recent callback receives
		// results.
		instance = new Ct108UserSdk();
		instance.actioncallback = actioncallback;

		Log.d(TAG, "init successful");
	}

	
	/**
	 * Results go to the game's TcySDKListener; arriving before init, or after init with a null
	 * callback, they are logged and not delivered to an ActionCallback.
	 */
	public static void onActionCallback(int actionID, int code, String message) {
		TcyListenerWrapper.getInstance().onActionCallback(actionID, code, message);
		if (instance == null || instance.actioncallback == null) {
			Log.d(TAG, "init failed, actioncallback = null");
			return;
		}
		instance.actioncallback.onCompleted(actionID, code, message);
	}

	
	public static void AutoLogin(int gameID, JSONObject StatExtInfo)
	{
		gameid = gameID;
		// The game ID goes into the plugin context before any dialog opens.
		TcyPluginWrapper.getPlugin().pluginContext.setGameId(gameID);
		extinfo = StatExtInfo;
		
		if(lastloginsucceed)
			DialogHelper.showUserDialog("DIALOG_USER_AUTOLOGIN");
		else
			DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
	}


	/**
	 * Leaves the game ID and ext info from an earlier call unchanged.
	 */
	public static void ShowLoginDialog()
	{
		DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
	}
	
	public static void ShowLoginDialog(int gameID, JSONObject StatExtInfo)
	{
		gameid = gameID;
		TcyPluginWrapper.getPlugin().pluginContext.setGameId(gameID);
		extinfo = StatExtInfo;
		DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
	}
	
	public static void LoginByUserinfo(String username, String password)
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("UserName", username);
		map.put("Password", password);
		// These keys match the extras that UserCenter.loginByUserInfo reads back.
		DialogHelper.showUserDialog("DIALOG_USER_LOGINBYUSERINFO",map);
	}
	
	
	public static void ShowUserCenter()
	{
		DialogHelper.showUserDialog("DIALOG_USER_CENTER");
	}

	public static void ShowModifyNameDialog(){
		DialogHelper.showUserDialog("DIALOG_USER_MODIFYNAME");
	}

	
	public static void ShowModifyPasswordDialog() {
		// Checks run in order: a bound phone wins over a mobile-registered account, and any other
		// account verifies with its old password.
		if(UserData.getInstance().isBindMobile())DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPHONE");
		else if(UserData.getInstance().isCurrentMobileRegUser())DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO");
		else DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPASSWORD");
	}

	
	public static void ShowBindUnbindPhoneDialog() {
		// There are three outcomes: bound with SMS login on, bound with it off, or not bound, and
		// the last opens the SMS-login setup dialog.
		if(UserData.getInstance().isBindMobile()){
			if(UserData.getInstance().isOpenMobileLogon()){
				DialogHelper.showUserDialog("DIALOG_USER_MOBILEBINDED");
			} else {
				DialogHelper.showUserDialog("DIALOG_USER_MOBILEBINDED_AND_UNOPEN");
			}
		} else {
			DialogHelper.showUserDialog("OPEN_MOBILE_LOGIN");
		}
	}
	
	public static void ShowUnbindPhoneDialog(){
		if(UserData.getInstance().isBindMobile()){
			DialogHelper.showUserDialog("VERIFY_HADBIND_MOBILE");
		} else {
			// Without a bound phone, no dialog opens; a short toast on TcyPluginWrapper's top
			// context says there is nothing to change.
			Ct108Toast.makeText(TcyPluginWrapper.getTopContext(), "该用户未绑定手机，无需修改", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void ShowOpenMobileLoginDialog()
	{
		DialogHelper.showUserDialog("OPEN_MOBILE_LOGIN");
	}
	
	public static void ShowModifyMobileLoginDialog()
	{
		DialogHelper.showUserDialog("MODIFY_MOBILE_LOGIN");
	}
	

	
	public static void ShowModifySexDialog() {
		DialogHelper.showUserDialog("DIALOG_USER_MODIFYSEX");	
	}

	
	public static void ShowVerifyHadBindDialog()
	{
		DialogHelper.showUserDialog("VERIFY_HADBIND_MOBILE");	
	}

	
	public static void ShowPromptDialog(){
		DialogHelper.showUserDialog("DIALOG_PROMPT");
	}


	
	public static String GetUserId() {
		// Concatenation with "" turns the value into text, so a null from UserData comes back as
		// the string "null" rather than null.
		return "" + UserData.getInstance().getUserId();
	}
	public static String GetUserName() {
		return "" + UserData.getInstance().getUserName();
	}
	
	public static boolean GetIsLogined() {
		return UserData.getInstance().getIsLogined();
	}


	public static void SetLastLoginSucceed(boolean issucceed)
	{
		lastloginsucceed = issucceed;
	}

	
	/**
	 * Null until AutoLogin or the two-argument ShowLoginDialog has stored a value.
	 */
	public static JSONObject getExtInfo(){
		return extinfo;
	}
}
