/*
 * Logs the app user into the Easemob SDK. login validates userId, then reuses the credentials
 * saved in default SharedPreferences when the saved name equals "ct" plus userId. Otherwise it
 * fetches the account from the server with a Base64-encoded sign string. The private login saves
 * the credentials only after the SDK reports success, and deleteUserInfo clears them on logout.
 * Every preferences access uses BeldaRoManager.appContext, which must be set before these methods
 * run.
 */
package com.beldaro.easemobchat;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.beldaro.chat.BeldaRoManager;
import com.beldaro.chat.BeldaRoUser;
import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.chat.model.Constant;
import com.beldaro.http.HttpUtils;
import com.beldaro.http.JsonCallBack;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import it.sauronsoftware.base64.Base64;

import org.json.JSONObject;

public class EaseMobUser  extends BeldaRoUser{
	private static final String SNS_USERNAME = "username";
	private static final String SNS_PWD = "pwd";

	/**
	 * A userId of zero or less fails at once with code 10001 and no network call. For example,
	 * userId 42 gives "ct42". If the saved name is "ct42", the saved password is used; otherwise
	 * the account is fetched.
	 */
	@Override
	public void login(final ChatCallBack callBack) {
		//检查用户id是否正确
		if (userId <= 0) {
			callBack.onError(10001, "用户ID错误");
			return;
		}
		//检测本地保存的用户信息，是否为当前用户的信息
		String currentUserName = Constant.USER_PREFIX + userId;
		
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(BeldaRoManager.appContext);
		String savedUserName = preferences.getString(SNS_USERNAME, "");
		String savedPwd = preferences.getString(SNS_PWD, "");
		
		// A missing saved name reads as "", which never equals a name starting with "ct", so a
		// first login always fetches the account.
		if (currentUserName.equals(savedUserName)) {
			//登录环信
			login(savedUserName,savedPwd,callBack);
		}else {
			getAccountAndLogin(callBack);
		}
	}
	
	//获取环信密码和帐号，并登录环信
	private void getAccountAndLogin(final ChatCallBack callBack){
		// There are three outcomes. A result of 0 with StatusCode 0 logs in with SnsAccount and
		// SnsPassWord. A result of 0 with another StatusCode reports that code and Message, or ""
		// if Message is absent. Any other result reports code 0. A missing key or null data
		// throws, which is caught and reported as 10002 with the exception text.
		String requestUrl =  Constant.GET_CHAT_ACCOUNT + "?userId=" + userId;
		JsonCallBack jsonCallback = new JsonCallBack() {
			
			@Override
			public void onFinish(int result, String msg, JSONObject data) {
				try {
					if (result == 0 && data.getInt(Constant.RESPONSE_CODE) == Constant.SUCCESS_CODE) {
						JSONObject jo = data.getJSONObject(Constant.RESPONSE_DATA);
						String snsAccount = jo.getString("SnsAccount");
						String snsPassWord = jo.getString("SnsPassWord");
						//登录环信
						login(snsAccount, snsPassWord, callBack);
					}else if (result == 0 && data.getInt(Constant.RESPONSE_CODE) != Constant.SUCCESS_CODE) {
						callBack.onError(data.getInt(Constant.RESPONSE_CODE), data.optString(Constant.RESPONSE_MESSAGE));
					}else {
						callBack.onError(0, "网络请求失败");
					}
				} catch (Exception e) {
					callBack.onError(10002, e.getMessage());
				}
			
			}
		};
		HttpUtils.getResult(generateSign(), requestUrl, jsonCallback);
	}
	
	//登录环信
	private void login(final String userName ,final String passWord,final ChatCallBack callBack){
		// Progress is ignored. Credentials are saved only on success, so a failed login leaves the
		// previously saved pair in place.
		EMChatManager.getInstance().login(userName, passWord, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				saveUserInfo(userName, passWord);
				callBack.onSuccess();
			}
			
			@Override
			public void onProgress(int progress, String status) {
			}
			
			@Override
			public void onError(int code, String message) {
				callBack.onError(code, message);
			}
		});
	}
	
	//生成Base64编码的签名串
	private String generateSign(){
		// Builds "userId=…&appId=…&userToken=…" from the inherited fields and Base64-encodes the
		// whole string.
		String sign = "userId=" + userId + "&appId=" + appId+"&userToken=" + userToken;
		return Base64.encode(sign);
	}
	
	//保存环信用户信息
	private void saveUserInfo(String userName,String passWord){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(BeldaRoManager.appContext);
		// Each key is written in its own edit and commit, so the two writes are not atomic.
		preferences.edit().putString(SNS_USERNAME, userName).commit();
		preferences.edit().putString(SNS_PWD, passWord).commit();
	}
	
	//清除环信用户信息
	public static void deleteUserInfo(){
		// Static so logOut can call it without a user instance. Once both keys are removed, the
		// next login must fetch the account again.
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(BeldaRoManager.appContext);
		preferences.edit().remove(SNS_USERNAME).commit();
		preferences.edit().remove(SNS_PWD).commit();
	}
}
