package com.ct108.usersdk.logic;

import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.listener.OnSendSmsLoginListener;
import com.ct108.usersdk.tools.Countdown;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the user server to send an SMS verification code and counts down until another may be asked
 * for. Each code type has its own countdown slot; while the slot of a type still counts for the
 * same number no new code is sent.
 */
public class SmsCodeSender {
	/** Code types of the two sends that have no number of their own in the callers. */
	public static final int TYPE_REGISTER = 3;
	/**
	 * Type 17 is not listed in slotOf, so it uses the shared slot 7.
	 */
	public static final int TYPE_MOBILE_LOGIN = 17;

	private OnCountdownListener countdownListener;
	private OnSendSmsCodeListener sendListener;
	private OnSendSmsLoginListener loginListener;

	public SmsCodeSender(OnCountdownListener countdownListener) {
		this.countdownListener = countdownListener;
	}

	public void setOnSendSmsCodeListener(OnSendSmsCodeListener listener) {
		sendListener = listener;
	}

	public void setOnSendSmsLoginCodeListener(OnSendSmsLoginListener listener) {
		loginListener = listener;
	}

	/** Slot of the countdown of a code type (the slots UserMobileHelper and PasswordByMobile end). */
	static int slotOf(int verifyCodeType) {
		// Listed types get slots 0 to 6. Every other type shares slot 7, so their countdowns block
		// one another for the same number.
		switch (verifyCodeType) {
		case 7:
			return 0;
		case 4:
			return 1;
		case 13:
			return 2;
		case TYPE_REGISTER:
			return 3;
		case 16:
			return 4;
		case 15:
			return 5;
		case 18:
			return 6;
		default:
			return 7;
		}
	}

	/**
	 * This takes a slot, not a code type, so callers pass slotOf(type).
	 */
	public static void onDestroy(int slot) {
		Countdown.destoryCountDown(slot);
	}

	/**
	 * @param logined whether the code is for the signed-in user (false: the find-password flow)
	 */
	public void sendSmsCode(boolean logined, int verifyCodeType, String mobile, String userId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Mobile", mobile);
		params.put("VerifyCodeType", verifyCodeType);
		// userId may be null, for example in the find-password flow.
		params.put("UserID", userId);
		params.put("IsLogined", logined);
		send(verifyCodeType, mobile, params);
	}

	public void SendRegisterSmsCode(String phone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Mobile", phone);
		params.put("VerifyCodeType", TYPE_REGISTER);
		send(TYPE_REGISTER, phone, params);
	}

	/** Code for SMS login; the reply tells whether the number already has mobile login (IsOpenMobileLogin). */
	public void SendMobileSmsCode(String phone) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("Mobile", phone);
		params.put("VerifyCodeType", TYPE_MOBILE_LOGIN);
		send(TYPE_MOBILE_LOGIN, phone, params);
	}

	private void send(int verifyCodeType, final String mobile, Map<String, Object> params) {
		final int slot = slotOf(verifyCodeType);
		Countdown running = Countdown.get(slot);
		// A code goes out again only when the slot's countdown has ended or is for another number.
		if (running != null && !running.isOverTime() && !running.isChangeOperator(mobile)) {
			// The new screen takes over the running countdown, so the time left keeps showing.
			running.setOnCountDownListener(countdownListener);
			if (sendListener != null) {
				// No request is sent. onBerforSendSms lets the loading view be hidden, then the
				// result is false with a wait message.
				sendListener.onBerforSendSms();
				sendListener.onSendSmsCodeCompleted(false, "验证码已发送，请稍后再获取");
			}
			if (loginListener != null) {
				loginListener.onBerforSendSms();
				loginListener.onSendSmsCodeCompleted(false, "验证码已发送，请稍后再获取", null);
			}
			return;
		}
		if (sendListener != null) {
			// This is called only when a request really goes out.
			sendListener.onRequestStartSendSms();
		}
		if (loginListener != null) {
			loginListener.onRequestStartSendSms();
		}
		UserTask.sendSmsCode(params, new MCallBack() {
			@Override
			public void onCompleted(int status, String desc, HashMap<String, Object> data) {
				boolean ok = status == 0;
				if (ok) {
					// The countdown starts only after a successful send. A failed send leaves the
					// slot free for an immediate retry.
					Countdown.createCountDown(countdownListener, slot, mobile);
				}
				if (sendListener != null) {
					sendListener.onSendSmsCodeCompleted(ok, desc);
				}
				if (loginListener != null) {
					loginListener.onSendSmsCodeCompleted(ok, desc, data);
				}
				// Action 9 is reported for every real send, whether it succeeded or failed. It is
				// not reported when the send was blocked by a countdown.
				Ct108UserSdk.onActionCallback(9, status, desc);
			}
		});
	}
}
