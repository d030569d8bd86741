/*
 * Offers two ways to recover a password through support: opening the help website in a browser, or
 * passing a customer-service request to the host through onActionCallback. Every button click runs
 * close first, which dismisses the dialog and reports it to DialogHelper, and only then dispatches
 * to the handler. Each handler therefore opens its follow-up screen after this dialog is already
 * closed.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

public class FindPasswordByCustomerService extends BaseDialog implements View.OnClickListener{

	private View view;
	private Dialog dialog;

	public FindPasswordByCustomerService(Context _context, String _dialogstring) {
		super(_context,_dialogstring);
		init();
	}
	
	private void init() {
		view = findLayoutByName("ct108_findpassword_bycustomerservice");
		setOnClickListener(view,"back", this);
		setOnClickListener(view,"shutdown_dialog", this);
		setOnClickListener(view,"website", this);
		setOnClickListener(view,"customerservice", this);
	}
	
	public void show(){
		dialog = Utility.createAlertDialog(context, view);
		dialog.show();
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener(){
			@Override
			public boolean onBackKeyClicked() {
				// The back key returns to the username-input screen and reports the key as
				// handled.
				close();
			    DialogHelper.showUserDialog("DIALOG_INPUT_USERNAME");
				return true;
			}
			
		});
	} 

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		DialogHelper.closeUserDialog(context);
	}
	
	@InjectHandlerEvent(name = "back")
	private void onback() {
	    // Click dispatch has already closed this dialog, so back only needs to open the
	    // username-input screen.
	    DialogHelper.showUserDialog("DIALOG_INPUT_USERNAME");	
	}
	
	@InjectHandlerEvent(name = "website")
	private void onclickwebsite() {
		// The switch-account screen is requested before the browser intent is started.
		DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
		Uri uri = Uri.parse("http://helpdesk.example");  
		Intent it  = new Intent(Intent.ACTION_VIEW,uri);
		context.startActivity(it);  
	}
	
	@InjectHandlerEvent(name = "customerservice")
	private void onclickcustomerservice() {
		DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
		Ct108UserSdk.onActionCallback(11, 0, null);
	}
	
	@Override
	public void onClick(View v) {
		// close runs before dispatch, so the shutdown_dialog id closes the dialog even though no
		// handler is tagged with that name.
		close();
		onExcuteClick(this,v.getId());
	}

}
