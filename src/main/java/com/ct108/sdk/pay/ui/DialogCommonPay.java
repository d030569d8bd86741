/*
 * Pay way list dialog. initView fills up to four buttons from PayHelper's list and hides the
 * unused ones. onClick either switches to card payment, or records the chosen way on the activity
 * and starts it through the base class.
 */
package com.ct108.sdk.pay.ui;

import android.view.View;
import android.widget.Button;

import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.DialogBaseLogic;
import com.ct108.sdk.pay.PayHelper;
import com.ct108.sdk.pay.PayWayInfo;

import java.util.ArrayList;

/**
 * 支付方式列表：每种配置的支付方式一个按钮（最多4个，两行），另有一卡通支付
 */
public class DialogCommonPay extends DialogBaseLogic implements View.OnClickListener {
	private static final int MAX_PAYWAY = 4;
	private boolean quickPayFlag;
	private ArrayList<PayWayInfo> payWays;

	/**
	 * @param QuickPayflag true：上一次的支付方式失败后转来，提示换一种支付方式
	 */
	public DialogCommonPay(Ct108PayActivity activity, boolean QuickPayflag) {
		super(activity, "ct108_pay_frame");
		quickPayFlag = QuickPayflag;
	}

	@Override
	protected void initView() {
		if (quickPayFlag) {
			setText("pay_title", "支付未完成，请选择其他支付方式");
		}
		payWays = PayHelper.getPayWayInfo(activity);
		for (int i = 0; i < MAX_PAYWAY; i++) {
			Button button = (Button) findViewByName(view, "payway_" + i);
			// Ways past the fourth get no button. With 3 ways, for example, payway_3 is hidden and
			// the second row stays.
			if (i < payWays.size()) {
				PayWayInfo info = payWays.get(i);
				button.setText(info.getName());
				setPayWayBackground(button, info.getId());
				button.setOnClickListener(this);
			} else {
				button.setVisibility(View.GONE);
			}
		}
		// With at most two ways only payway_0 and payway_1 can be shown, so the whole second row
		// is hidden.
		if (payWays.size() <= 2) {
			findViewByName(view, "secondrow").setVisibility(View.GONE);
		}
		setOnClickListener(view, "gotocardpay", this);
	}

	@Override
	public void onClick(View v) {
		if (v == findViewByName(view, "gotocardpay")) {
			// close dismisses without cancelling, so the activity is not told that the payment was
			// closed.
			close();
			activity.createCardPayDialog();
			return;
		}
		// Uses the same bound as initView, so only buttons that were given this listener are
		// matched.
		for (int i = 0; i < payWays.size() && i < MAX_PAYWAY; i++) {
			if (v == findViewByName(view, "payway_" + i)) {
				PayWayInfo info = payWays.get(i);
				activity.setcurrentPayWayInfo(info);
				setPayWayName(info.getName());
				startPayWay(activity);
			}
		}
	}
}
