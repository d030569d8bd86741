/*
 * Holds the state of one payment at a time in a lazily created singleton. StartPay records the
 * parameters, the logged-in payer (if any) and the game's callback, then launches
 * Ct108PayActivity. The pay UI reads getPayInfo. Whichever of onPaySuccessed, onPayFailed or
 * onPayCancelled runs first reports through report, which clears the state so that later results
 * are dropped.
 */
package com.ct108.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ct108.sdk.usercenter.UserData;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * 支付中心：保存一次支付的商品信息、用户和游戏的回调，打开支付界面，并把结果交给游戏
 */
public class PayCenter {
	/**
	 * 支付结果。errorCode：0成功，-4取消，其他为失败
	 */
	public static interface PayResponse {
		void onPayed(int errorCode, String msg, HashMap<String, Object> payed);
	}

	/**
	 * 付款的平台用户
	 */
	public static class PayUserInfo {
		private int userId;
		private String userName;

		public PayUserInfo(int userId, String userName) {
			this.userId = userId;
			this.userName = userName;
		}

		public int getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}
	}

	/**
	 * 游戏传入的支付参数（商品、订单、角色等）和付款用户
	 */
	public static class PayInfo {
		private Hashtable<String, String> params;
		private PayUserInfo payUserInfo;

		PayInfo(Hashtable<String, String> params, PayUserInfo payUserInfo) {
			this.params = params;
			this.payUserInfo = payUserInfo;
		}

		public Hashtable<String, String> getParams() {
			return params;
		}

		public PayUserInfo getPayUserInfo() {
			return payUserInfo;
		}

		public String getProductName() {
			return params.get("Product_Name");
		}

		public String getProductPrice() {
			return params.get("Product_Price");
		}
	}

	private static PayCenter instance;
	private PayInfo payInfo;
	private PayResponse callback;

	public static synchronized PayCenter getInstance() {
		if (instance == null) {
			instance = new PayCenter();
		}
		return instance;
	}

	/**
	 * 打开支付界面。params中的"QuickPayWay"（支付方式id）表示快捷支付；未登录时没有付款用户，界面不显示并回调取消
	 */
	public void StartPay(Context context, Hashtable<String, String> params,
			PayResponse callback) {
		// Stays null when no user is logged in, and PayInfo then carries no payer.
		PayUserInfo user = null;
		UserData userData = UserData.getInstance();
		if (userData.getIsLogined()) {
			user = new PayUserInfo(userData.getUserId(), userData.getUserName());
		}
		// Overwrites the info and callback of any earlier unfinished payment, so that payment can
		// no longer report to its game.
		this.payInfo = new PayInfo(params, user);
		this.callback = callback;

		Intent intent = new Intent(context, Ct108PayActivity.class);
		if (params.containsKey("QuickPayWay")) {
			// A non-numeric value makes parseInt throw NumberFormatException after the state above
			// is stored and before the activity starts.
			intent.putExtra("QuickPayWay",
					Integer.parseInt(params.get("QuickPayWay")));
		}
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an Activity, such as an Application,
			// requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}

	public void onPaySuccessed(HashMap<String, Object> payed) {
		report(0, "支付成功", payed);
	}

	public void onPayFailed(String msg) {
		report(-1, msg, null);
	}

	public void onPayCancelled(String msg) {
		// A null message falls back to the default cancel text.
		report(-4, msg == null ? "取消支付" : msg, null);
	}

	/**
	 * 本次支付结束：之后的结果不再交给游戏
	 */
	public void setPayCompletedStatus() {
		callback = null;
		payInfo = null;
	}

	// 每次支付只回调游戏一次
	private void report(int errorCode, String msg, HashMap<String, Object> payed) {
		// The callback is taken and the state cleared before the call. A second result is
		// therefore dropped, and a StartPay made inside the callback keeps its fresh state.
		PayResponse cb = callback;
		setPayCompletedStatus();
		if (cb != null) {
			cb.onPayed(errorCode, msg, payed);
		}
	}
}
