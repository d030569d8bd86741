/*
 * Sends the app id, the user name, the new password and this device's hard info. It passes itself
 * as the reply callback, so the inherited Password handling gets the answer.
 */
package com.ct108.usersdk.logic;

import android.content.Context;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.user.UserTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a new password for a one-key account from the device it was registered on (action 6).
 */
public class PasswordByHardInfo extends Password {

	public PasswordByHardInfo(Context context, String userName, String newPassword) {
		super(context, userName, newPassword);
	}

	@Override
	protected void Update() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AppId", ConfigReader.getInstance().getGameAppId(TcyPluginWrapper.getPlugin().pluginContext.getGameId()));
		params.put("UserName", username);
		params.put("newPassword", newPassword);
		// This is the same Register.getHardInfo string (Android id, manufacturer, model) that
		// one-key registration sends, so the server can match the device.
		params.put("HardInfo", Register.getHardInfo(context));
		UserTask.updatePasswordByHardInfo(params, this);
	}

	@Override
	public int getOperateCode() {
		return 6;
	}
}
