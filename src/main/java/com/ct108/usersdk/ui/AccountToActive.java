/*
 * Builds the ct108_account_active view at construction. Show wraps that view in a dialog and loads
 * the URL when one was given. Clicks pass the view id to onExcuteClick; the shutdown handler is
 * tagged with that view's id name. close dismisses the dialog and then calls
 * DialogHelper.closeUserDialog.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

/**
 * Shows the activation page the login reply named (ActiveUrl) for an account that must be
 * activated before it can log in.
 */
public class AccountToActive extends BaseDialog implements View.OnClickListener {

	private String activeUrl;
	private LinearLayout layout;
	private WebView webView;
	private Dialog dialog;

	public AccountToActive(Context context, String activeUrl) {
		super(context, null);
		this.activeUrl = activeUrl;
		init();
	}

	private void init() {
		layout = findLayoutByName("ct108_account_active");
		webView = (WebView) findViewByName(layout, "ct108_webView1");
		// Links of the page open in the same view, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setOnClickListener(layout, "shutdown_button", this);
	}

	public void Show() {
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		// Set after show(). Each back press steps back through the page history and closes the
		// dialog only from the first page. Returning true consumes the key.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					close();
				}
				return true;
			}
		});
		if (activeUrl != null) {
			webView.loadUrl(activeUrl);
		}
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			// Cleared so that a second close does not dismiss again; the DialogHelper call still
			// runs each time.
			dialog = null;
		}
		DialogHelper.closeUserDialog(context);
	}

	@InjectHandlerEvent(name = "shutdown_button")
	private void onShutDown() {
		close();
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}
}
