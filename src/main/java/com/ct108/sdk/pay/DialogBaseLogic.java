/*
 * Base class for the payment dialogs. A subclass supplies a layout name and initView. Callers set
 * the pay way name, the payer and the callback, then call show, which builds the alert dialog.
 * When a way is picked, startPayWay finds the configured PayWayInfo by name, builds its PayMethod
 * by reflection and starts it. close swaps dialogs without telling the activity.
 */
package com.ct108.sdk.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.usersdk.tools.Utility;
import com.ct108.usersdk.ui.BaseDialog;

import java.util.ArrayList;

/**
 * 支付窗口的基类：保存付款用户、回调和选中的支付方式，创建并启动支付方式（PayMethod），
 * 显示/关闭窗口和加载框。用户关闭窗口（返回键、返回按钮）时通知Ct108PayActivity.PayDialogClosed
 */
public abstract class DialogBaseLogic extends BaseDialog {
	protected Ct108PayActivity activity;
	protected View view;
	protected String payWayName;
	protected PayCenter.PayUserInfo payUserInfo;
	protected PayCenter.PayResponse payCallback;
	/**
	 * Set only in startPayWay, so getPayMethod returns null until a pay way has been started.
	 */
	private PayMethod payMethod;
	private Dialog dialog;

	public DialogBaseLogic(Ct108PayActivity activity, String layoutName) {
		super(activity, null);
		this.activity = activity;
		view = findLayoutByName(layoutName);
		setOnClickListener(view, "backPay", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel rather than dismiss so that the cancel listener set in show fires
				// and the activity learns that the user closed the payment.
				dialog.cancel();
			}
		});
	}

	public void setPayWayName(String name) {
		payWayName = name;
	}

	public void setPayUserInfo(PayCenter.PayUserInfo info) {
		payUserInfo = info;
	}

	public void setPayCallback(PayCenter.PayResponse callback) {
		payCallback = callback;
	}

	public PayMethod getPayMethod() {
		return payMethod;
	}

	/**
	 * 填写窗口内容（付款用户等已设置好）
	 */
	protected abstract void initView();

	public void show() {
		// initView runs first so that subclasses fill their own views, and read payUserInfo,
		// before the shared product fields are set and the dialog is built.
		initView();
		PayCenter.PayInfo info = PayCenter.getInstance().getPayInfo();
		setText("pay_content", info.getProductName());
		// The price string is shown as given plus the yuan unit, so "6" becomes "6元".
		setText("ctpay_money", info.getProductPrice() + "元");
		dialog = Utility.createAlertDialog(activity, view);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				activity.PayDialogClosed();
			}
		});
		dialog.show();
	}

	/**
	 * 关闭窗口，不通知结果
	 */
	public void close() {
		if (dialog != null) {
			// dismiss does not fire the cancel listener, so switching dialogs through close does
			// not report a closed payment.
			dialog.dismiss();
		}
	}

	/**
	 * 用payWayName对应的支付方式支付，结果交给payCallback
	 */
	public void startPayWay(Ct108PayActivity activity) {
		// Stays null when no configured way has payWayName. The dereference inside the try then
		// throws, and the payment is reported as failed.
		PayWayInfo info = null;
		ArrayList<PayWayInfo> payWayList = PayHelper.getPayWayInfo(activity);
		for (int i = 0; i < payWayList.size(); i++) {
			if (payWayList.get(i).getName().equals(payWayName)) {
				info = payWayList.get(i);
				break;
			}
		}
		try {
			// The configured method string is a class name. It must name a PayMethod subclass with
			// a public (Context, PayResponse) constructor; otherwise the load, the lookup or the
			// cast fails and the callback gets -1.
			Class<?> clazz = Class.forName(info.getPayMethod());
			payMethod = (PayMethod) clazz.getConstructor(Context.class,
					PayCenter.PayResponse.class).newInstance(activity, payCallback);
		} catch (Exception e) {
			e.printStackTrace();
			payCallback.onPayed(-1, "该游戏不支持此支付方式", null);
			return;
		}
		showLoading();
		payMethod.Pay(PayCenter.getInstance().getPayInfo());
	}

	/**
	 * 支付方式的按钮背景：ct108_button_<支付方式id>
	 */
	protected void setPayWayBackground(View v, int payWayId) {
		int bg = PackageUtils.getIdByName(activity, "drawable", "ct108_button_"
				+ payWayId);
		// 0 means that no drawable such as ct108_button_3 (for id 3) exists, so the layout's own
		// background is kept.
		if (bg != 0) {
			v.setBackgroundResource(bg);
		}
	}

	protected void setText(String name, String text) {
		((TextView) findViewByName(view, name)).setText(text);
	}
}
