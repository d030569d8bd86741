/*
 * Share dialog offering WechatShare's WeChat friend and Moments shares. It serves as the
 * OnActionListener passed to WechatShare and also implements ShareSDK's PlatformActionListener,
 * whose callbacks show toasts on the UI thread. The constructor builds only the view; show()
 * creates and displays the AlertDialog, and onClose dismisses it and clears the reference so a
 * second close does nothing.
 */
package com.ct108.tcysdk.dialog;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.listener.OnActionListener;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.wechatshare.WechatShare;

import java.util.HashMap;

public class DialogSharetoFriend extends DialogBase implements View.OnClickListener, OnActionListener, PlatformActionListener {

	private OnActionListener listener;
	/**
	 * The field is static, so each new dialog replaces the WechatShare instance that every
	 * instance uses.
	 */
	private static WechatShare wcshare;

	@SuppressLint("HandlerLeak")
	public DialogSharetoFriend() {
		init();
	}

	private void init() {
		wcshare = new WechatShare();
		mainView = (LinearLayout) findLayoutByName("tcy_share_friend_dialog");
		setOnClickListener(mainView, "weichat", this);
		setOnClickListener(mainView, "btn_close", this);
		// 分享到朋友圈
		setOnClickListener(mainView, "WechatMoments", this);
	}

	public void show() {
		// A new AlertDialog is created around mainView on each call.
		dialog = Tools.createAlertDialog(context, mainView);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void backToLastDialog() {
		onClose();
	}

	@Override
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@InjectHandlerEvent(name = "weichat")
	public void Openweichat() {
		wcshare.showShareWechat(context, this);
	}

	// 分享到微信朋友圈
	@InjectHandlerEvent(name = "WechatMoments")
	public void OpenWechatMoments() {
		wcshare.showShareWechatMoments(context, this);
	}

	@Override
	public void onActionCompleted(boolean succeed, String msg) {
		// On success the dialog closes and the listener receives the fixed string
		// "succeedfromsharefrienddialog" instead of the original msg. On failure the dialog stays
		// open, and a null or empty msg is shown as "未知错误".
		if (succeed) {
			msg = "succeedfromsharefrienddialog";
			onClose();
			if (listener != null) {
				listener.onActionCompleted(succeed, msg);
			}
		} else {
			String str = msg;
			if (str == null || str.equals("")) {
				str = "未知错误";
			}
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Platform callbacks post their toasts to the UI thread through Tcysdk.runOnUiThread.
		Tcysdk.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, "取消分享", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
		Tcysdk.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The stack trace prints on the calling thread before the toast is posted.
		t.printStackTrace();
		Tcysdk.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
