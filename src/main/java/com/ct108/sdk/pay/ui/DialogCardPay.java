/*
 * Card payment dialog. initView shows the payer's name and wires the clear and pay buttons to
 * onClick. onClick checks the trimmed card number and password, then calls payByCard. payByCard
 * builds the URL with PayArgumentInfo, fetches it on a new thread and posts the outcome to the
 * main thread, with the reply's Data fields passed only on success.
 */
package com.ct108.sdk.pay.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.pay.Ct108PayActivity;
import com.ct108.sdk.pay.DialogBaseLogic;
import com.ct108.sdk.pay.PayArgumentInfo;
import com.ct108.sdk.pay.PayCenter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 畅唐一卡通支付：输入卡号和密码，向支付服务器下单扣卡
 */
public class DialogCardPay extends DialogBaseLogic implements View.OnClickListener {
	private EditText cardId;
	private EditText password;
	private TextView errorText;

	public DialogCardPay(Ct108PayActivity activity) {
		super(activity, "ctyct108_fragment");
	}

	@Override
	protected void initView() {
		// payUserInfo must be set before show, because a null payer throws here.
		setText("username", "充值账号：" + payUserInfo.getUserName());
		cardId = (EditText) findViewByName(view, "cardId");
		password = (EditText) findViewByName(view, "password");
		errorText = (TextView) findViewByName(view, "errorText");
		setOnClickListener(view, "cardId_clear", this);
		setOnClickListener(view, "cardPassword_clear", this);
		setOnClickListener(view, "pay_now", this);
	}

	public void showErrorMsg(String msg) {
		errorText.setText(msg);
		errorText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == findViewByName(view, "cardId_clear")) {
			cardId.setText("");
		} else if (v == findViewByName(view, "cardPassword_clear")) {
			password.setText("");
		} else {
			String card = cardId.getText().toString().trim();
			String pwd = password.getText().toString().trim();
			// The check runs after trimming, so a card number made only of spaces counts as empty
			// and no request is sent.
			if (card.length() == 0 || pwd.length() == 0) {
				showErrorMsg(activity.getString(PackageUtils.getIdByName(
						activity, "string", "errorCard")));
				return;
			}
			// INVISIBLE keeps the space of the error line, so the layout does not shift.
			errorText.setVisibility(View.INVISIBLE);
			showLoading();
			payByCard(card, pwd);
		}
	}

	/**
	 * 在后台线程请求支付服务器，结果在主线程交给payCallback：StatusCode为0时成功
	 */
	private void payByCard(String card, String pwd) {
		PayArgumentInfo argument = new PayArgumentInfo(activity, "ctcard",
				PayCenter.getInstance().getPayInfo().getParams());
		argument.AddExtArg("card_no", card);
		argument.AddExtArg("card_password", pwd);
		argument.AddExtArg("ct_user_id", String.valueOf(payUserInfo.getUserId()));
		final String url = argument.getUrl();
		// The callback and the main-looper handler are captured before the worker starts, so
		// onPayed runs on the UI thread.
		final PayCenter.PayResponse callback = payCallback;
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These defaults cover any failure: a network error, JSON that cannot be parsed or
				// a missing StatusCode leaves code -1 with the network message.
				int code = -1;
				String msg = "网络连接失败，请稍后再试";
				final HashMap<String, Object> payed = new HashMap<String, Object>();
				try {
					JSONObject reply = new JSONObject(get(url));
					// Message is read before the status check. So {"StatusCode":5,"Message":"m"}
					// gives onPayed(-1, "m", null), which carries the server's text but not its
					// code.
					msg = reply.optString("Message");
					if (reply.getInt("StatusCode") == 0) {
						code = 0;
						JSONObject data = reply.getJSONObject("Data");
						Iterator<String> keys = data.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							payed.put(key, data.get(key));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final int errorCode = code;
				final String message = msg;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The map is passed only for code 0; for example, Data {"OrderId":"x"}
						// arrives as {OrderId=x}.
						callback.onPayed(errorCode, message, errorCode == 0 ? payed : null);
					}
				});
			}
		}).start();
	}

	private static String get(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// The connect and the read may each wait up to 15 seconds.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// An error HTTP status makes getInputStream throw, and payByCard turns that into the
			// failure result.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			// All bytes are collected first and decoded once, so multi-byte UTF-8 characters split
			// across reads stay whole.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
