/*
 * Quick-payment dialog for a known pay way id. initView looks up the way's name and shows the
 * matching background and icon. onClick either pays with that way or swaps to the full list.
 */
package com.ct108.sdk.pay.ui;

import android.view.View;
import android.widget.ImageView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.DialogBaseLogic;
import com.ct108.sdk.pay.PayHelper;
import com.ct108.sdk.pay.PayWayInfo;

import java.util.ArrayList;

/**
 * 用上一次的支付方式支付，可转到支付方式列表
 */
public class DialogPreivousPay extends DialogBaseLogic implements View.OnClickListener {
	private int payWayId;

	public DialogPreivousPay(Ct108PayActivity activity, int payWayId) {
		super(activity, "ct108_quick_pay_frame");
		this.payWayId = payWayId;
	}

	@Override
	protected void initView() {
		ArrayList<PayWayInfo> payWays = PayHelper.getPayWayInfo(activity);
		// If several entries share the id the last one wins; if none does, payWayName keeps its
		// earlier value.
		for (int i = 0; i < payWays.size(); i++) {
			if (payWays.get(i).getId() == payWayId) {
				setPayWayName(payWays.get(i).getName());
			}
		}
		setText("paybuttontext", payWayName);
		setPayWayBackground(findViewByName(view, "paynow"), payWayId);
		int icon = PackageUtils.getIdByName(activity, "drawable",
				"ct108_payicon_" + payWayId);
		// 0 means that no ct108_payicon_<id> drawable exists, so the layout's icon stays.
		if (icon != 0) {
			((ImageView) findViewByName(view, "payicon")).setImageResource(icon);
		}
		setOnClickListener(view, "paynow", this);
		setOnClickListener(view, "more_payways", this);
	}

	@Override
	public void onClick(View v) {
		if (v == findViewByName(view, "paynow")) {
			startPayWay(activity);
		} else {
			// Only paynow and more_payways get this listener, so any other click is more_payways.
			switchToDialogCommonPay(false);
		}
	}

	/**
	 * 换成支付方式列表
	 * 
	 * @param QuickPayflag true：本支付方式失败后转去
	 */
	public void switchToDialogCommonPay(boolean QuickPayflag) {
		// The dialog is dismissed first, without cancelling, so the activity gets no
		// closed-payment notice before the list replaces it.
		close();
		activity.createCommonPayDialog(QuickPayflag);
	}
}
