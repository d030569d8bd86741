/*
 * Shows an SDK screen as an Android dialog built from mainView and keeps shared state in
 * GlobalData. show() increments the open-dialog counter, wraps mainView in a dialog, picks an
 * enter animation by side, records this instance as the current dialog and hides the floating
 * window. onClose() undoes that: it decrements the counter, shows the floating window again once
 * the counter reaches zero, sets the exit animation and dismisses after 50 ms on a Handler. The
 * back key goes to onBack(), which calls the subclass's backToLastDialog(). A DialogProgressBar
 * spinner is created on first use and then reused.
 */
package com.ct108.tcysdk.dialog.base;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.ct108.tcysdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.tools.ViewOperator;

/**
 * 界面基方法
 *
 */
public abstract class DialogBase extends ViewOperator {
	protected Dialog dialog;
	protected View mainView;
	protected String dialogstring;
	
	/**
	 * Defaults to the left exit style. onClose(false) and setExitAnimationID() overwrite it and
	 * nothing resets it, so later closes of the same instance keep the last value set.
	 */
	private int exitAnimationId = Tools.getIdByName(context, "style",
			"TcysdkDialogExitLeft");
	DialogProgressBar loading;
	
	public DialogBase() {
	}

	public DialogBase(String string) {
		dialogstring = string;
	}

	/**
	 * 显示联网loading图标
	 */
	public void showLoading() {
		if (loading == null) {
			loading = new DialogProgressBar(context);
		}
		loading.show();
	}

	/**
	 * 隐藏联网loading图标
	 */
	public void hideLoading() {
		if (loading != null) {
			loading.close();
		}
	}

	/**
	 * 显示对话框
	 * @param isfromleft（是否在左边）
	 */
	public void show(boolean isfromleft) {
		// Each show needs a matching onClose, or the counter stays above zero and the floating
		// window never comes back.
		++GlobalData.getInstance().numSDKDialog;
		dialog = Tools.createAlertDialog(context, mainView);
		// Returning true consumes the back key, so the dialog's default cancel does not run and
		// onBack() alone decides what happens.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				onBack();
				return true;
			}
		});
		Window window = dialog.getWindow();
		if (isfromleft) {
			window.setWindowAnimations(Tools.getIdByName(context, "style",
					"TcysdkDialogEnterLeft"));
			
		} else {
			window.setWindowAnimations(Tools.getIdByName(context, "style",
					"TcysdkDialogEnterRight"));
		}
		dialog.show();
		
		// Only the most recently shown dialog is recorded here; onClose() sets it to null no
		// matter which dialog was current.
		GlobalData.getInstance().dialogBase = this;
		FloatingWindow.getInstance().hideFloatingWindow();
		LogTcy.LogD("show dialog, numSDKDialog = " + GlobalData.getInstance().numSDKDialog
				+ ", dialogbase = " + GlobalData.getInstance().dialogBase);
	}
	
	public void onClose() {
		
		this.onClose(true);
	}
	/**
	 * 关闭对话框
	 */
	public void onClose(boolean isfullleft) {
		if (dialog != null) {
			--GlobalData.getInstance().numSDKDialog;
			GlobalData.getInstance().dialogBase = null;
			// Uses <= 0, so the floating window returns only when no SDK dialog is left open.
			if (GlobalData.getInstance().numSDKDialog <= 0) {
				FloatingWindow.getInstance().showFloatingWindow();
				
			}
			Window window = dialog.getWindow();
			if (!isfullleft) {
				exitAnimationId = Tools.getIdByName(context, "style",
						"TcysdkDialogExitLeft2");
			}
			
			window.setWindowAnimations(exitAnimationId);
			// new Handler() binds to the calling thread's Looper, so onClose must be called on a
			// thread that has one, such as the UI thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					dialog.dismiss();
					
				}
			}, 50);
		}
		LogTcy.LogD("close dialog, numSDKDialog = " + GlobalData.getInstance().numSDKDialog
				+ ", dialogbase = " + GlobalData.getInstance().dialogBase);

	}

	public void onBack() {

		backToLastDialog();
	}

	public void onPause() {

	}

	/**
	 * 消失动画ID
	 */
	protected void setExitAnimationID() {
		exitAnimationId = Tools.getIdByName(context, "style", "TcysdkDialogExitRight");
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	public abstract void backToLastDialog();
}
