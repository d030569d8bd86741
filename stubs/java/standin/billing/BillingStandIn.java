// Stand-in for the billing SDKs behind the configured pay ways (the "method" of each entry in
// payways of assets/ct108sdk_config.json): a plain stand-in with no payment service behind it.
// It initialises nothing and answers every payment unpaid: the player leaves the payment without
// paying (cancel, -4). Only a test's own call to setPaysForTest makes it answer paid.
package standin.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ct108.sdk.pay.PayCenter;
import com.ct108.sdk.pay.PayMethod;

import java.util.HashMap;

public class BillingStandIn extends PayMethod {
	private static volatile boolean paysForTest;
	private static int initInApplicationCount;
	private static int initInActivityCount;

	/** For tests only: whether the next payments are paid. */
	public static void setPaysForTest(boolean pays) {
		paysForTest = pays;
	}

	public static int getInitInApplicationCount() {
		return initInApplicationCount;
	}

	public static int getInitInActivityCount() {
		return initInActivityCount;
	}

	public BillingStandIn(Context context, PayCenter.PayResponse payCallback) {
		super(context, payCallback);
	}

	public boolean IsSupportPay(Context context) {
		return true;
	}

	public void InitInApplication(Context context) {
		initInApplicationCount++;
	}

	public void InitInActivity(Context context) {
		initInActivityCount++;
	}

	@Override
	public void Pay(final PayCenter.PayInfo payInfo) {
		final boolean pays = paysForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (pays) {
					HashMap<String, Object> payed = new HashMap<String, Object>();
					payed.put("Out_Order_No", payInfo.getParams().get("Out_Order_No"));
					payed.put("Product_Price", payInfo.getProductPrice());
					payCallback.onPayed(0, "支付成功", payed);
				} else {
					payCallback.onPayed(-4, "取消支付", null);
				}
			}
		});
	}
}
