/*
 * Static entry points for the pay SDK. StartPay hands the request to the PayCenter singleton. Both
 * init methods walk the pay ways from PayHelper.getPayWayInfo. For each entry they load its method
 * class by reflection, build it with a Context and a null PayResponse, and invoke the named init
 * method with the context.
 */
package com.ct108.sdk.pay;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class Ct108PaySdk {
	public static void StartPay(Context context,
			Hashtable<String, String> params, PayCenter.PayResponse callback) {
		PayCenter.getInstance().StartPay(context, params, callback);
	}

	// 只初始化第一个能成功初始化的支付方式
	public static void InitInApplication(Context context) {
		ArrayList<PayWayInfo> payWayList = PayHelper.getPayWayInfo(context);
		for (int i = 0; i < payWayList.size(); i++) {
			PayWayInfo paywayinfo = payWayList.get(i);
			try {
				Class<?> clazz = Class.forName(paywayinfo.getPayMethod());
				if (clazz == null)
					break;

				Constructor<?> cotr = clazz.getConstructor(
						new Class<?>[] { Context.class, PayCenter.PayResponse.class });
				if (cotr == null)
					break;

				Method ins = clazz.getMethod("InitInApplication",
						new Class<?>[] { Context.class });
				if (ins == null)
					break;

				// An exception from any step is logged and the loop moves on to the next entry;
				// reaching this break ends the loop after the first success.
				ins.invoke(cotr.newInstance(context, null), context);
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void InitInActivity(Context context) {
		ArrayList<PayWayInfo> payWayList = PayHelper.getPayWayInfo(context);
		for (int i = 0; i < payWayList.size(); i++) {
			PayWayInfo paywayinfo = payWayList.get(i);
			try {
				Class<?> clazz = Class.forName(paywayinfo.getPayMethod());
				if (clazz == null)
					break;

				Constructor<?> cotr = clazz.getConstructor(
						new Class<?>[] { Context.class, PayCenter.PayResponse.class });
				if (cotr == null)
					break;

				Method ins = clazz.getMethod("InitInActivity",
						new Class<?>[] { Context.class });
				if (ins == null)
					break;

				// There is no break after the call, so every listed pay way gets InitInActivity; a
				// failing one is logged and skipped.
				ins.invoke(cotr.newInstance(context, null), context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
