/*
 * Base that each payment integration extends. DialogBaseLogic.startPayWay creates subclasses by
 * reflection through the (Context, PayResponse) constructor, so that signature must stay, and then
 * calls Pay with the current PayInfo.
 */
package com.ct108.sdk.pay;

import android.content.Context;
import android.content.Intent;

/**
 * 一种支付方式（支付SDK的接入）的基类。配置中"method"所指的类继承它，并提供：
 * 构造函数(Context, PayCenter.PayResponse)，public boolean IsSupportPay(Context)，
 * public void InitInApplication(Context)，public void InitInActivity(Context)
 */
public abstract class PayMethod {
	protected Context context;
	protected PayCenter.PayResponse payCallback;

	public PayMethod(Context context, PayCenter.PayResponse payCallback) {
		this.context = context;
		this.payCallback = payCallback;
	}

	/**
	 * 发起支付，结果在主线程交给payCallback.onPayed
	 */
	public abstract void Pay(PayCenter.PayInfo payInfo);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onResume() {
	}
}
