/*
 * Sends one request that changes the signed-in user's name and password together, then applies the
 * result locally. update keeps the requested values in fields, builds the post data from UserData,
 * the config and the device IP, and passes itself as the MCallBack. onCompleted reads those fields
 * back, so a second update before the reply would overwrite what gets stored. Full success stores
 * both values and reports 0 for action codes 6 and 3. A name-only change reports 0 for 3 and -1
 * for 6, and a full failure reports -1 for 3. The optional listener hears the overall result last.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnModifyPasswordAndUserNameListener;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordAndUserName implements MCallBack{

	private Context context;
	private String newusername;
	private String newpassword;
	private OnModifyPasswordAndUserNameListener listener;
	
	public ModifyPasswordAndUserName(Context context, OnModifyPasswordAndUserNameListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	public void update(String username,String password){
		// Kept until onCompleted, which stores them only after the server replies.
		newusername = username;
		newpassword = password;
		Map<String, Object> postData = new HashMap<String, Object>();
		
		postData.put("NewUserName", username);//玩家用户名
		postData.put("newPassword", password);
		postData.put("OldUserName", UserData.getInstance().getUserName());	//玩家用户名				

		postData.put("UserID",UserData.getInstance().getUserId());
		postData.put("AppId",ConfigReader.getInstance().getGameAppId(TcyPluginWrapper.getPlugin().pluginContext.getGameId()));
		postData.put("UserIP", Utility.getIpAddress(context));
		UserTask.updataUsernameAndPassword(postData, this);
		
	}

	@Override
	public void onCompleted(int status, String desc,
			HashMap<String, Object> retParam) {
		boolean issucceed = false;
		if(status == 0){
			issucceed = true;
			Ct108UserUtils.setUserNameAndPassword(newusername, newpassword, UserData.getInstance().getUserId(), true);
			// The new password also becomes the UserData token.
			UserData.getInstance().setToken(newpassword);
			UserData.getInstance().setUserName(newusername);				
			Ct108UserSdk.onActionCallback(6, 0, null);
			Ct108UserSdk.onActionCallback(3, 0, null);
		}else{
			// On failure, the reply's IsUpdateUserNameSuccessed flag separates a name-only change
			// from a full failure.
			if((Boolean)retParam.get("IsUpdateUserNameSuccessed")){
				// Only the name changed, so the password is taken from the local record of the old
				// name. This lookup runs before setUserName, so it still finds the old name.
				Ct108UserUtils.setUserNameAndPassword(newusername, 
						UserContext.getUserByName(UserData.getInstance().getUserName()).getPassword(), 
						UserData.getInstance().getUserId(), true);
				UserData.getInstance().setUserName(newusername);
				Ct108UserSdk.onActionCallback(3, 0, null);
				Ct108UserSdk.onActionCallback(6, -1, desc);
			}else{
				Ct108UserSdk.onActionCallback(3, -1, desc);
			}
			
		}
		// issucceed is true only for status 0, so a name-only change still reaches the listener as
		// false.
		if(listener != null){
			listener.OnModifyPasswordAndUserNameCompleted(issucceed,desc,retParam);
		}
	}

}
