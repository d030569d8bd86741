/*
 * Reads the configured pay ways from ConfigReader and checks each one by reflection. It loads the
 * method class, builds it with a Context and a null callback, and calls IsSupportPay.
 * getPayWayInfo turns the config into PayWayInfo objects and updates the shared static
 * CUEEENT_QUICK_QUICKPAY_ID. chooseDialog combines the quick-pay id, the pay way saved in shared
 * preferences and that config to pick which dialog Ct108PayActivity builds.
 */
package com.ct108.sdk.pay;

import android.content.Context;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.JSONHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {
	public final static int MAX_TITLE_COUNT = 10;
	public final static int QUICK_PAY_ID = 0;
	public final static int CARD_PAY_ID = 5;
	public final static String PAYWAY = "PAYWAY";
	public final static int PREVIOUS_PAY_ID = 6;
	public final static int COMMON_PAY_ID = 7;
	public final static int CHANNEL_QUICKPAY_ID = 8;//走计费点渠道的方式
	/**
	 * getPayWayInfo sets this to the last config id above 100 it reads; it stays 1 until such an
	 * id is seen.
	 */
	public static int CUEEENT_QUICK_QUICKPAY_ID = 1;

	public static String getSmsPay() {
		String smsName = null;
		JSONObject usersdk = ConfigReader.getInstance().getUserSDK();
		if (usersdk != null) {
			if (usersdk.has("sms") && !usersdk.isNull("sms")) {
				try {
					smsName = usersdk.getString("sms");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return smsName;
	}

	private static boolean isSupportPluginPay(Context context,
			String payMethod) {
		// Any exception (class not found, no matching constructor or method, a failing call, a
		// null result) leaves false.
		boolean sup = false;
		try {
			Class<?> clazz = Class.forName(payMethod);
			if (clazz == null)
				return sup;

			Constructor<?> cotr = clazz.getConstructor(new Class<?>[] {
					Context.class, PayCenter.PayResponse.class });
			if (cotr == null)
				return sup;

			Method ins = clazz.getMethod("IsSupportPay",
					new Class<?>[] { Context.class });
			if (ins == null)
				return sup;

			sup = (Boolean) ins.invoke(cotr.newInstance(context, null), context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sup;
	}

	private static boolean isSupportPluginPayById(Context context,
			int payWay) {
		boolean sup = false;
		// True when any entry with this id has a supported method; a JSON error stops the scan,
		// and the method then returns false.
		JSONArray payArray = ConfigReader.getInstance().getPayWays();
		for (int i = 0; i < payArray.length(); i++) {
			try {
				JSONObject payObj = payArray.getJSONObject(i);
				int id = JSONHelper.getJSONInt(payObj, "id");
				if (payWay == id) {
					String pMethod = payObj.getString("method");
					if (isSupportPluginPay(context, pMethod)) {
						return true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}
		}
		return sup;
	}

	public static ArrayList<PayWayInfo> getPayWayInfo(Context context) {
		JSONArray payArray = ConfigReader.getInstance().getPayWays();
		ArrayList<PayWayInfo> payList = new ArrayList<PayWayInfo>();
		if (payArray != null) {
			// A single configured pay way is listed without the plugin support check.
			if (payArray.length() == 1) {
				JSONObject payObj;
				try {
					payObj = payArray.getJSONObject(0);
					String name = payObj.getString("name");
					String method = payObj.getString("method");
					int id = JSONHelper.getJSONInt(payObj, "id");
					if (id > Ct108PayActivity.PAYWAY_CHANNEL)
						CUEEENT_QUICK_QUICKPAY_ID = id;
					PayWayInfo info = new PayWayInfo();
					info.setName(name);
					info.setPayMethod(method);
					info.setVersion(JSONHelper.getJSONString(payObj, "version",
							"0"));
					info.setId(id);
					payList.add(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				for (int i = 0; i < payArray.length(); i++) {
					try {
						JSONObject payObj = payArray.getJSONObject(i);
						String name = payObj.getString("name");
						String method = payObj.getString("method");
						int id = JSONHelper.getJSONInt(payObj, "id");
						// Updated before the support check, so an unsupported entry with an id
						// above 100 still sets it.
						if (id > Ct108PayActivity.PAYWAY_CHANNEL)
							CUEEENT_QUICK_QUICKPAY_ID = id;
						// 检查sdk是否存在
						boolean sup = isSupportPluginPay(context, method);
						if (sup) {
							PayWayInfo info = new PayWayInfo();
							info.setName(name);
							info.setPayMethod(method);
							info.setVersion(JSONHelper.getJSONString(payObj,
									"version", "0"));
							info.setId(id);
							payList.add(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed entry ends the loop; entries already collected are kept.
						break;
					}
				}
			}
		}
		return payList;
	}

	/**
	 * 选择不同的显示方式
	 * @return 0快捷支付，5一卡通，6上一次，7常用，8计费点机制
	 */
	public static int chooseDialog(int quickPay, PayCenter.PayResponse payCallback) {
		int dialogType = PayHelper.CARD_PAY_ID;
		// The callback must be a Ct108PayActivity, which is also used as the Context for
		// preferences.
		Ct108PayActivity context = (Ct108PayActivity) payCallback;
		// quickPay 3 gives QUICK_PAY_ID (0); quickPay 5 keeps CARD_PAY_ID (5); zero or below
		// checks the saved pay way.
		if (quickPay > 0) {
			if (quickPay != PayHelper.CARD_PAY_ID) {
				// 非一卡通快捷支付
				dialogType = PayHelper.QUICK_PAY_ID;// 快捷支付
			}
		} else {
			int payway = PaySharedPreferences.GetIntgerValue(context,
					PayHelper.PAYWAY);
			// A saved id of 0 counts as no previous pay way.
			if (payway != PayHelper.QUICK_PAY_ID) {// 如果上一次的支付方式存在
				boolean sup = isSupportPluginPayById(context, payway);
				if (!sup) {
					dialogType = PayHelper.COMMON_PAY_ID; // 普通支付
				} else {
					dialogType = PayHelper.PREVIOUS_PAY_ID;// 上一次支付方式支付
				}
			} else {// 上一次的支付方式不存在
				// 获取当前应用是否是计费点应用
				String plugin = ConfigReader.getInstance().getUsingSDKName();
				JSONArray payWaysArray = ConfigReader.getInstance().getPayWays();
				// Every entry is checked here; if any method is unsupported the channel dialog is
				// used.
				if (!plugin.equals("tcy")) {// 当前应用是计费点应用
					JSONObject payObj;
					try {
						for (int count = 0; count < payWaysArray.length(); count++) {
							payObj = payWaysArray.getJSONObject(count);
							String method = payObj.getString("method");
							boolean sup = isSupportPluginPay(context, method);
							if (!sup) {// 当前支付方式不存在
								dialogType = PayHelper.CHANNEL_QUICKPAY_ID;// 走计费点渠道的方式
								return dialogType;// 返回走计费点渠道方式
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// 获取支付方式长度
				int count = payWaysArray.length();
				// With one configured pay way, its id is saved as the previous way, so this and
				// later calls take the previous-way path.
				if (count == 1) {
					JSONObject payObj;
					try {
						payObj = payWaysArray.getJSONObject(0);
						int id = JSONHelper.getJSONInt(payObj, "id");
						PaySharedPreferences.SetIntgerValue(context,
								PayHelper.PAYWAY, id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dialogType = PayHelper.PREVIOUS_PAY_ID;// 上一次的支付方式支付
				} else {
					dialogType = PayHelper.COMMON_PAY_ID;// 普通支付
				}
			}
		}
		return dialogType;
	}
}
