/*
 * Shows a compact account panel listing the other accounts stored on this device, so the user can
 * switch with one tap. init creates a UserContext, fills names through refreshDown and binds them
 * to a UserDownListAdapter, which calls back onSelected and onDeleteitem. A selection logs in
 * through UserLoginHelper, and the result arrives in onLoginCompleted. Success closes the panel
 * with a toast; failure stores the error in UserData and opens the switch-account screen. The
 * names list is shared state that refreshDown replaces after each deletion.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.listener.OnUserDownListAdapterListener;
import com.ct108.usersdk.logic.UserLoginHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.UserDownListAdapter;
import com.ct108.usersdk.tools.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountManagerSimpleDialog extends BaseDialog implements View.OnClickListener, OnUserDownListAdapterListener,OnLoginCompletedListener{

	private LinearLayout layout;
	private ArrayList<String> names;
	private UserContext userCtx;
	private UserDownListAdapter arrayAdapter;
    private ListView accountListView;
	/**
	 * Name of the account in use, filled lazily from the last user info and kept for later
	 * refreshes so that account stays off the list.
	 */
	private String lastUserName = null;
	private Dialog dialog;
	private String username;
	
	public AccountManagerSimpleDialog(Context _context, String _dialogstring) {
		super(_context, _dialogstring);
		init();
	}
	
	private void init() {
		userCtx = new UserContext(context);
		layout = findLayoutByName("ct108_usercenter_frame_simple");
        refreshDown();
        accountListView = (ListView) findViewByName(layout, "account_listview");
		// names is null when fewer than two members are stored, so the list view then gets no
		// adapter.
		if (names != null) {
			arrayAdapter = new UserDownListAdapter(context, layout, names);
			arrayAdapter.setDownMenuCallbackA(this);
            accountListView.setAdapter(arrayAdapter);
		}
		setOnClickListener(layout, "back", this);
		setOnClickListener(layout, "shutdown_button", this);
		setOnClickListener(layout, "back_switch_account", this);
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

			@Override
			public boolean onBackKeyClicked() {
				close();
				return false;
			}
		});
	}

	private void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		DialogHelper.closeUserDialog(context);
	}

	private void refreshDown() {
		ArrayList<String> res = null;
		// With a single stored member no list is built; with two or more, the current name is
		// removed from the list.
		if (userCtx.getMemberSize()>=2) {
			if ((lastUserName == null) || (lastUserName.equals(""))) {
				lastUserName = Ct108UserUtils.getLastUserInfo().getName();
			}
			res = removeUsernameWhichOnText(userCtx.getMembers(),
					lastUserName);
		}
		names = res;
	}
	
	/**
	 * Walks the members from last to first, skips any name equal to text ignoring case, and drops
	 * repeated names. Example: members A, B, a, C with text a give C, B.
	 */
	private ArrayList<String> removeUsernameWhichOnText(ArrayList<MemberInfo> AllNames, String text) {
		int len = AllNames.size();
		ArrayList<String> res = new ArrayList<String>();
		for (int i = len - 1; i >= 0; i--) {
			String uname = AllNames.get(i).getName();
			if (!uname.equalsIgnoreCase(text)) {
				if (!res.contains(uname)) {
					res.add(uname);
				}
			}
		}
		return res;
	}
	
	@Override
	public void onClick(View v) {
		 onExcuteClick(this,v.getId());
	}
	
    @InjectHandlerEvent(name = "back")
    private void onBack() {
        close();
        // Back reopens the dialog named when this one was built, unlike the close button, which
        // opens nothing.
        DialogHelper.showUserDialog(dialogstring);
    }

    @InjectHandlerEvent(name = "shutdown_button")
    private void onClose() {
        close();
    }

    @InjectHandlerEvent(name = "back_switch_account")
    private void switchAccount() {
        close();
        HashMap<String, Object> data = new HashMap<String, Object>();
        // The DialogString tells the switch-account screen to come back to this simple panel.
        data.put("DialogString", "DIALOG_USER_SWITCHACCOUNT_SIMGLR");
        DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT", data);
    }


    @Override
	public void onSelected(String name, String pwd) {
		// The name is kept so that a failed login can hand it to the switch-account screen.
		username=name;
		UserLoginHelper loginMethod = new UserLoginHelper(context);
		loginMethod.setLoginCompleted(this);
		loginMethod.login(name, pwd);
	}
	
	@Override
	public void onCompletedSelect() {
		
	}

	@Override
	public void onDeleteitem(int position) {
		// Positions outside the current list are ignored. After removal the list is rebuilt from
		// storage and becomes null when fewer than two members remain, which clears the adapter.
		if (names!=null && names.size()>position) {
			String data =names.get(position);
			userCtx.removeMember(data);
			refreshDown();
			if (names!=null) {
				arrayAdapter = new UserDownListAdapter(context, layout, names);
				arrayAdapter.setDownMenuCallbackA(this);
				accountListView.setAdapter(arrayAdapter);
			}
			else {
				accountListView.setAdapter(null);
			}
		}
	}

	@Override
	public void onLoginCompleted(int status, String errorMessage, HashMap<String, Object> data) {
		int statuscode= status;
		// A StatusCode in data overrides status, and only zero means success. Example: status 0
		// with StatusCode 5 is treated as a failure.
		if (data != null && data.containsKey("StatusCode")) {
			statuscode=(Integer)data.get("StatusCode");
		}
		if (statuscode== 0) {
			Ct108Toast.makeText(context, "恭喜您，登录成功", Toast.LENGTH_LONG).show();
			close();
		}else {
			close();
			// These UserData fields carry the failure message and the attempted name to the
			// switch-account screen opened next.
			UserData.getInstance().setFromPromptDialog(true);
			UserData.getInstance().setFromPrompterror(errorMessage);
			UserData.getInstance().setFromPromptname(username);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("DialogString", "DIALOG_USER_SWITCHACCOUNT_SIMGLR");
			DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT", params);
		}
	}
}
