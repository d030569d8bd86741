/*
 * Builds the account-center panel from the current UserData. The constructor inflates the layout
 * once and fills the name, sex and masked mobile fields. Each row's click goes through onClick to
 * onExcuteClick, which routes it by view id to the method tagged with a matching
 * InjectHandlerEvent name. show must run after construction because it wraps that prebuilt layout
 * in an alert dialog. Every row handler first calls close, then asks DialogHelper for the next
 * screen, passing DIALOG_USER_CENTER as the screen to return to.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class AccountManagerDialog extends BaseDialog implements View.OnClickListener{

	private String username;
	private String mobile;
	private LinearLayout layout;
	private Dialog dialog;
	private String sex;
    private TextView usernameView, sexView, mobileView;

	public AccountManagerDialog(Context _context,String _dialogstring) {
		super(_context,_dialogstring);
		init();
	}
	
	private void init() {
		layout = findLayoutByName("ct108_usercenter_frame");
		// The mobile is masked before display; a null or empty masked value falls back to the
		// not-bound label.
		mobile=UserData.getHidePhone(UserData.getInstance().getMobile());
		if ((mobile==null)||(mobile.equals("")))
		{
			mobile="未绑定";
		}
		username=UserData.getInstance().getUserName();
        // Sex code 0 maps to the male label; any other value, not only 1, shows the female label.
        if (UserData.getInstance().getSex()==0) {
            sex = "男";
        } else {
            sex = "女";
        }
		
		// Names passed here are resource id names; setOnClickListener skips any that the layout
		// does not contain.
		setOnClickListener(layout,"back",this);
		setOnClickListener(layout, "layout_username", this);
		setOnClickListener(layout, "layout_password", this);
        setOnClickListener(layout, "layout_sex", this);
		setOnClickListener(layout, "layout_mobile", this);
		setOnClickListener(layout, "switchaccount", this);

        usernameView = (TextView) findViewByName(layout, "username");
        sexView = (TextView) findViewByName(layout, "sex");
		mobileView = (TextView) findViewByName(layout, "mobile");

		usernameView.setText(username);
        mobileView.setText(mobile);
        sexView.setText(sex);

		// setClickable(false) comes after setOnClickListener because attaching a listener makes a
		// view clickable; reversing the order would leave the row active.
		if(!Utility.isNameCanBeModify(username)) {
			findViewByName(layout , "layout_username").setClickable(false);
			findViewByName(layout,"username_right").setVisibility(View.INVISIBLE);
		}
		
		// Normal text colour only when a mobile is bound and mobile logon is open;
		// bound-but-closed and unbound both get the error colour.
		if (UserData.getInstance().isBindMobile() && UserData.getInstance().isOpenMobileLogon())
		{
			int color=context.getResources().getColor(PackageUtils.getIdByName(context, "color", "ct108_text_color"));
			mobileView.setTextColor(color);
		}
		else
		{
			int color=context.getResources().getColor(PackageUtils.getIdByName(context, "color", "ct108_error_hint"));
			mobileView.setTextColor(color);
		}
		
		// Only when neither flag is set is the text replaced with the not-bound label; a bound
		// number with logon off keeps its masked digits in the error colour.
		if (!UserData.getInstance().isBindMobile() && !UserData.getInstance().isOpenMobileLogon())
		   mobileView.setText("未绑定");
	}

	public void show(){
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		// The key listener is attached after show; the back key only closes the panel without
		// routing to another screen.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener(){
			
			@Override
			public boolean onBackKeyClicked() {
                close();
				return false;
			}
					
		});
	} 

	/**
	 * Nulling the field makes a second close harmless for the dialog, yet closeUserDialog still
	 * runs every time.
	 */
	private void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		DialogHelper.closeUserDialog(context);
	}
	
	@InjectHandlerEvent(name="back")
	private void onBack() {
		close();
	}

    @InjectHandlerEvent(name="switchaccount")
    private void onSwitchAccount() {
        close();
        DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT_SIMGLR", getDialogHashMap());
    }

	@InjectHandlerEvent(name = "layout_username")
	private void onModifyName() {
		close();
		DialogHelper.showUserDialog("DIALOG_USER_MODIFYNAME", getDialogHashMap());
	}

    @InjectHandlerEvent(name = "layout_sex")
    private void onModifySex() {
        close();
        DialogHelper.showUserDialog("DIALOG_USER_MODIFYSEX", getDialogHashMap());
    }

	@InjectHandlerEvent(name = "layout_password")
	private void onModifyPassword() {
		close();
		// Route order: a bound phone wins, then a user registered on this device by mobile,
		// otherwise the old-password form.
		if (UserData.getInstance().isBindMobile()) 
		{
			DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPHONE", getDialogHashMap()); //手机修改密码
		} 
		else if (UserData.getInstance().isCurrentMobileRegUser()){
			DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO", getDialogHashMap());  //硬件ID修改密码
		} else {
			DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYPASSWORD", getDialogHashMap());  //用原密码修改密码
		}
	}

	@InjectHandlerEvent(name = "layout_mobile")
	private void onBindPhone() {
		close();
		// An unbound user goes to the open-mobile-login screen; a bound one goes to the unbind
		// screen or the bound-but-closed screen depending on the logon flag.
		if (UserData.getInstance().isBindMobile())
		{
			if (UserData.getInstance().isOpenMobileLogon())
			   DialogHelper.showUserDialog("DIALOG_USER_MOBILEBINDED", getDialogHashMap()); //解绑手机界面
			else
		       DialogHelper.showUserDialog("DIALOG_USER_MOBILEBINDED_AND_UNOPEN", getDialogHashMap()); //绑定并未打开手机登录界面
		}
		else
		{
            DialogHelper.showUserDialog("OPEN_MOBILE_LOGIN", getDialogHashMap());//手机登录
		}	
	}
	
	/**
	 * Each call builds a new map whose DialogString tells the next screen to return to the account
	 * center.
	 */
	private HashMap<String, Object> getDialogHashMap() {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("DialogString", "DIALOG_USER_CENTER");
		return data;
	}
	
	@Override
	public void onClick(View v) {
		// The handler is found by the clicked view's id, so InjectHandlerEvent names must match
		// the ids registered in init.
		onExcuteClick(this,v.getId());
	}

}
