package com.ct108.usersdk.logic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ct108.plugin.TcyPluginWrapper;
import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.Ct108UserSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers an account: one-key (the server makes name and password for this device), by user name
 * and password, or by phone number and SMS code (password optional: the server makes one). The new
 * account is saved as the last user before OnRegSuccessed, and the result is reported as action 10.
 */
public class Register {

	public interface RegisterCompleted {
		void OnRegSuccessed(String userName, String password);

		void OnRegFaild(String msg);

		void OnDestroy();
	}

	private Context context;
	private String name;
	private String password;
	private RegisterCompleted listener;

	/** One-key registration. */
	public Register(Context context) {
		this.context = context;
	}

	/** Registration by user name (Reg) or by phone number (HandlerMobileReg); password may be null for a phone. */
	public Register(Context context, String nameOrPhone, String password) {
		this.context = context;
		this.name = nameOrPhone;
		this.password = password;
	}

	public void setRegisterCompleted(RegisterCompleted listener) {
		this.listener = listener;
	}

	/**
	 * A null name means one-key registration. The three-argument constructor with a null name also
	 * ends up here.
	 */
	public void Reg() {
		Map<String, Object> params = newParams();
		if (name == null) {
			params.put("HardInfo", getHardInfo(context));
			UserTask.registerOneKey(params, new OnRegister());
		} else {
			params.put("UserName", name);
			// password may be null here and is sent as it is.
			params.put("Password", password);
			UserTask.registerByUserName(params, new OnRegister());
		}
	}

	/**
	 * This listener replaces any listener set before.
	 */
	public void HandlerMobileReg(String verifyCode, RegisterCompleted listener) {
		this.listener = listener;
		Map<String, Object> params = newParams();
		// In this path, name holds the phone number.
		params.put("Mobile", name);
		params.put("Password", password);
		params.put("VerifyCode", verifyCode);
		// This is the same code type SendRegisterSmsCode uses, so the code sent there is the one
		// checked here.
		params.put("VerifyCodeType", SmsCodeSender.TYPE_REGISTER);
		UserTask.registerByMobile(params, new OnRegister());
	}

	private Map<String, Object> newParams() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("AppId", ConfigReader.getInstance().getGameAppId(TcyPluginWrapper.getPlugin().pluginContext.getGameId()));
		return params;
	}

	/** What tells this device apart for one-key accounts: its Android id and model. */
	static String getHardInfo(Context context) {
		String id = null;
		if (context != null) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// The format is "<id>|<MANUFACTURER>|<MODEL>". A null context or a missing Android id
		// leaves the first part empty, giving "|<MANUFACTURER>|<MODEL>".
		return (id == null ? "" : id) + "|" + Build.MANUFACTURER + "|" + Build.MODEL;
	}

	private final class OnRegister implements MCallBack {
		@Override
		public void onCompleted(int status, String desc, HashMap<String, Object> data) {
			if (status == 0) {
				// The name and password come from the reply, not from the input. For one-key
				// registration, only the server has them.
				String userName = (String) data.get("UserName");
				String pwd = (String) data.get("Password");
				// The account is saved before any callback, so OnRegSuccessed already sees it as
				// the last user.
				Ct108UserUtils.setUserNameAndPassword(userName, pwd, (Integer) data.get("UserID"), true);
				// The registration countdown is dropped, so the next registration can ask for a
				// code at once.
				SmsCodeSender.onDestroy(SmsCodeSender.slotOf(SmsCodeSender.TYPE_REGISTER));
				// Action 10 is reported before the listener on both paths, with the server status
				// on failure.
				Ct108UserSdk.onActionCallback(10, 0, desc);
				if (listener != null) {
					listener.OnRegSuccessed(userName, pwd);
				}
			} else {
				Ct108UserSdk.onActionCallback(10, status, desc);
				if (listener != null) {
					listener.OnRegFaild(desc);
				}
			}
		}
	}
}
