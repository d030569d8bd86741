/*
 * Hosts one payment request from start to result. On create it reads the optional QuickPayWay
 * extra and shrinks the window to 1x1 for quick pay. It then asks PayHelper.chooseDialog which
 * dialog to build, hands that dialog the PayCenter user info with itself as callback, and either
 * shows it or starts the pay method at once. Results come back through onPayed, which records
 * payStatus and failedMsg; closeWin later turns that status into a cancel or failure report to
 * PayCenter. On success it posts onPaySuccessed 100 ms later and remembers the pay way id in
 * shared preferences.
 */
package com.ct108.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ct108.sdk.pay.ui.Ct108Toast;
import com.ct108.sdk.pay.ui.DialogCardPay;
import com.ct108.sdk.pay.ui.DialogCommonPay;
import com.ct108.sdk.pay.ui.DialogPreivousPay;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付
 */
public class Ct108PayActivity extends Activity implements
		PayCenter.PayResponse {
	public static final String PAYWAY = "PAYWAY";// 保存上一次支付方式的键
	/**
	 * onPayed never saves ids at or above this value as the previous pay way, and PayHelper treats
	 * config ids above it as the channel quick-pay id.
	 */
	public final static int PAYWAY_CHANNEL = 100; // 计费点渠道支付方式的起始ID
	public final static int PAYWAY_CTCARD = 5;// 一卡通支付

	private DialogBaseLogic currPayDialog; // 当前的支付窗口
	private PayWayInfo currentPayWayInfo; // 当前选择的支付方式

	private int quickPay = 0;
	/**
	 * -4 means cancelled and is the start value, so closing before any result reports a cancel; -1
	 * means failed and 0 means succeeded.
	 */
	private int payStatus = -4;
	/**
	 * Message passed to onPayFailed when closeWin runs while payStatus is -1.
	 */
	private String failedMsg = "支付失败";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 1.取快捷支付信息
		if (getIntent().hasExtra("QuickPayWay")) {
			quickPay = getIntent().getIntExtra("QuickPayWay", 0);
		}
		Window window = getWindow();
		// A 1x1 window keeps the quick-pay activity out of sight while the pay method runs without
		// a visible dialog.
		if (quickPay != 0) {// 当前如果是快捷支付
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = 1;
			lp.height = 1;
			window.setAttributes(lp);
		}
		init();
	}

	// 显示提示框的方式
	private void init() {
		// 0快捷支付，5一卡通，6上一次，7常用，8计费点机制
		int dialogType = PayHelper.chooseDialog(quickPay, this);
		switch (dialogType) {
		case PayHelper.QUICK_PAY_ID:
			createQuickPayDialog();
			break;
		case PayHelper.COMMON_PAY_ID:
			createCommonPayDialog(false);
			break;
		case PayHelper.PREVIOUS_PAY_ID:
			createPreviousPayDialog();
			break;
		case PayHelper.CARD_PAY_ID:
			createCardPayDialog();
			break;
		case PayHelper.CHANNEL_QUICKPAY_ID: // 走计费点渠道的方式 快速支方式
			createChannelQuickDialog();
			break;
		}
	}

	/**
	 * 创建一卡通支付对话框
	 */
	public void createCardPayDialog() {
		currPayDialog = new DialogCardPay(this);
		currPayDialog.setPayWayName("畅唐一卡通");
		dialogCanShow();
	}

	/**
	 * 创建普通支付对话框
	 */
	public void createCommonPayDialog(boolean QuickPayflag) {
		currPayDialog = new DialogCommonPay(this, QuickPayflag);
		dialogCanShow();
	}

	/**
	 * 创建计费点渠道快捷支付对话框 走这里创建窗口
	 */
	public void createChannelQuickDialog() {
		currPayDialog = new DialogCommonPay(this, false);
		// The id argument is read before getQuickPayWayInfo runs, so it is whatever an earlier
		// PayHelper.getPayWayInfo call last stored (1 if none found an id above 100).
		setcurrentPayWayInfo(getQuickPayWayInfo(PayHelper.CUEEENT_QUICK_QUICKPAY_ID));
		currPayDialog.setPayWayName(currentPayWayInfo.getName());
		initcurrPayDialog();
		currPayDialog.startPayWay(this);
	}

	/**
	 * 创建上次使用的支付对话框
	 */
	public void createPreviousPayDialog() {
		// Reads the id saved by onPayed or by PayHelper.chooseDialog; if that pay way is not in
		// the supported list any more, the common dialog is built instead.
		int quickpayway = PaySharedPreferences.GetIntgerValue(this,
				PayHelper.PAYWAY);
		PayWayInfo info = getQuickPayWayInfo(quickpayway);
		if (info == null) {
			createCommonPayDialog(false);
		} else {
			setcurrentPayWayInfo(info);
			currPayDialog = new DialogPreivousPay(this, quickpayway);
			dialogCanShow();
		}
	}

	/**
	 * 创建快捷支付窗口
	 */
	public void createQuickPayDialog() {
		// This dialog is never shown: it only carries the user info and callback while startPayWay
		// launches the matching method directly.
		currPayDialog = new DialogCommonPay(this, false);
		PayWayInfo info = getQuickPayWayInfo(quickPay);
		if (info == null) {
			Ct108Toast.makeText(this, "该游戏不支持此支付方式", Toast.LENGTH_SHORT)
					.show();
			PayDialogClosed();
			return;
		} else {
			setcurrentPayWayInfo(info);
			currPayDialog.setPayWayName(currentPayWayInfo.getName()); // 设置名称
			initcurrPayDialog();
			currPayDialog.startPayWay(this);//非计费点快捷支付方式会走到这里
		}
	}

	public void dialogCanShow() {
		// Without PayCenter user info the dialog is not shown and the activity closes; payStatus
		// is still -4 here, so the request is reported as cancelled.
		if (initcurrPayDialog()) {
			currPayDialog.show();
		} else {
			PayDialogClosed();
		}
	}

	/**
	 * 设置当前用户选择的支付方式
	 */
	public void setcurrentPayWayInfo(PayWayInfo paywayinfo) {
		currentPayWayInfo = paywayinfo;
	}

	/**
	 * 初始化支付提示框
	 * 
	 * @return true提示框可以显示 false 提示框不显示
	 */
	private boolean initcurrPayDialog() {
		// Succeeds only when PayCenter holds both pay info and its user info; this activity
		// becomes the dialog's pay callback, so results arrive in onPayed.
		boolean success = false;

		if (PayCenter.getInstance().getPayInfo() != null
				&& PayCenter.getInstance().getPayInfo().getPayUserInfo() != null) {
			currPayDialog.setPayUserInfo(PayCenter.getInstance().getPayInfo()
					.getPayUserInfo());
			currPayDialog.setPayCallback(this);
			success = true;
		}
		return success;
	}

	/**
	 * 从支付列表中取得
	 * 
	 * @param quickpay
	 *            快捷支付方式
	 * @return 支付方式配置信息
	 */
	private PayWayInfo getQuickPayWayInfo(int quickpay) {
		// Scans the supported pay ways for the first entry with this id; no match, an empty list
		// or any exception all give null.
		PayWayInfo info = null;
		try {
			ArrayList<PayWayInfo> payWayList = PayHelper
					.getPayWayInfo(this);
			for (int i = 0; i < payWayList.size(); i++) {
				info = payWayList.get(i);
				if (info.getId() == quickpay) {
					break;
				} else {
					info = null;
				}

			}
		} catch (Exception e) {
			info = null;
		}
		return info;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports cancel or failure through closeWin, based on the current payStatus, before
		// the default key handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			closeWin();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setPayStatus(int status) {
		payStatus = status;
	}

	public void closeWin() {
		closeLoading();
		// Status 0 reports nothing here, because success was already posted from onPayed.
		if (payStatus == -4) {
			PayCenter.getInstance().onPayCancelled(null);
		} else if (payStatus == -1) {
			PayCenter.getInstance().onPayFailed(failedMsg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data counts as a failure, so a later closeWin reports onPayFailed with
		// failedMsg.
		if (data == null) {
			payStatus = -1;
		} else {
			PayMethod payMethod = currPayDialog.getPayMethod();
			if (payMethod != null) {
				payMethod.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void closeLoading() {
		if (currPayDialog != null) {
			Log.d("SHOWDIALOG", "CLOSE:" + currPayDialog.toString());
			try {
				currPayDialog.hideLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeLoading();
	}

	@Override
	public void onResume() {
		super.onResume();
		PayMethod payMethod = currPayDialog.getPayMethod();
		if (payMethod != null) {
			payMethod.onResume();
		}
	}

	@Override
	public void onPayed(int errorCode, String msg, HashMap<String, Object> payed) {

		closeLoading();
		if (errorCode == 0) {
			// Status 0 keeps closeWin from also reporting cancel or failure; the success itself
			// reaches PayCenter 100 ms later through PaySuccessRunnable.
			payStatus = 0;
			failedMsg = "";
			Handler handler = new Handler();
			handler.postDelayed(new PaySuccessRunnable(payed), 100);
			// Only ordinary pay ways are remembered: id 3 is saved, while 5 (card) and 101 (at or
			// above 100) are not.
			if (currentPayWayInfo != null && currentPayWayInfo.getId() != PAYWAY_CTCARD && currentPayWayInfo.getId() < PAYWAY_CHANNEL)
				PaySharedPreferences.SetIntgerValue(this, PayHelper.PAYWAY,
						currentPayWayInfo.getId());// 保存现在的支付方式
			if (currPayDialog != null)
				currPayDialog.close();
			finish();
		} else {
			if (errorCode == -4) {
				failedMsg = "取消支付";
				payStatus = -4;
			} else {
				failedMsg = msg;
				payStatus = -1;
			}
			if (errorCode != 0) {
				int id = PaySharedPreferences.GetIntgerValue(this,
						PayHelper.PAYWAY);
				// A non-zero saved id means a previous pay way exists; if the failing dialog is
				// the previous-way dialog, after 300 ms it switches to the common dialog so
				// another way can be chosen.
				if (id != 0 && currPayDialog != null) {// 判断是否上一次已支付方式
					if (currPayDialog instanceof DialogPreivousPay) {// 自动切换支付方式
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								((DialogPreivousPay) currPayDialog)
										.switchToDialogCommonPay(true);

							}
						}, 300);
					}
				}
			}
			// Quick pay has no visible dialog to retry in, so the result is reported and the
			// activity ends; card quick pay stays open because the card dialog shows the error
			// itself.
			if (quickPay > 0 && quickPay != PAYWAY_CTCARD) {// 快捷支付且不是一卡通
				closeWin();
				finish();
				Ct108Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			} else {
				if (currPayDialog != null
						&& currPayDialog instanceof DialogCardPay) {// 一卡通窗口内显示错误信息
					((DialogCardPay) currPayDialog).showErrorMsg(msg);
				} else {
					Ct108Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Ends the flow without a result from onPayed: closeWin reports from payStatus, then PayCenter
	 * is marked completed.
	 */
	public void PayDialogClosed() {
		closeWin();
		finish();
		PayCenter.getInstance().setPayCompletedStatus();
	}

	/**
	 * Being static, it keeps no reference to the activity, which has already called finish when
	 * this runs.
	 */
	private static class PaySuccessRunnable implements Runnable {
		HashMap<String, Object> data;

		public PaySuccessRunnable(HashMap<String, Object> data) {
			this.data = data;
		}

		@Override
		public void run() {
			PayCenter.getInstance().onPaySuccessed(data);
		}
	}
}
