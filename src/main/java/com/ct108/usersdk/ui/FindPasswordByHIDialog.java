/*
 * Lets a user set a new login password for a named account and saves it through
 * PasswordByHardInfo. The constructor picks the account (the signed-in user from UserData when no
 * name is given) and builds the layout; show() then wraps that layout in an alert dialog. onClick
 * hands each view id to onExcuteClick, and the handler methods carry InjectHandlerEvent names that
 * match the view names registered in init. Save progress comes back through the
 * OnSetPasswordListener callbacks, which show or hide loading and then either log in with the new
 * password, reopen the previous dialog, or show the error.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.logic.PasswordByHardInfo;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

public class FindPasswordByHIDialog extends BaseDialog implements OnClickListener,OnSetPasswordListener {

	
	private View view;
	private Dialog dialog = null;
	private String username = null;
	/**
	 * True only when the constructor got a null name. After a successful save it decides between
	 * logging in with the new password and returning to the previous dialog.
	 */
	private boolean isfromusercenter = false;
	
	private ImageView showpasswordimg;
	private EditText inputpassword;
	private TextView errorname;
	
	public FindPasswordByHIDialog(Context context,String dialogstring,String name) {
		
		super(context,dialogstring);
		
		if(name == null){
			this.username = UserData.getInstance().getUserName();
			isfromusercenter = true;
		}else{
			this.username = name;
		}
		
		// init must run here so view and the widget fields exist before show() or any click
		// handler uses them.
		init();

	}
	
	private void init(){
		
		view = findLayoutByName("ct108_findpassword_byhardinfo");
		setOnClickListener(view,"reset_register",this);
		setOnClickListener(view,"back",this);
		// When no back button applies, the back control is hidden, and the back key closes the
		// dialog instead of navigating (see show()).
		if (!needBackButton()) {
			findViewByName(this.view, "back").setVisibility(View.INVISIBLE);
		}
		setOnClickListener(view,"shutdown_dialog",this);
		
		showpasswordimg = (ImageView)setOnClickListener(view, "show_password", this);
		inputpassword = (EditText)findViewByName(view,"password");
		errorname = (TextView)findViewByName(view,"errorRegisterText");
		
		
	}
	
	public void show(){
		
		dialog = Utility.createAlertDialog(context, view);
		dialog.show();
		// The back key returns true only on the navigate-back path; after close() it returns
		// false.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener(){
			
			@Override
			public boolean onBackKeyClicked() {
				
				boolean result = false;
				
				if(needBackButton()){
					onback();
					result = true;
				}else{
					close();
				}
				
				return result;
			
			}
			
		});
		
	}
	
	/**
	 * Clearing dialog makes a second call skip dismiss(), but DialogHelper.closeUserDialog still
	 * runs on every call.
	 */
	public void close(){
		
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}

		DialogHelper.closeUserDialog(context);
		
	}
	
	@InjectHandlerEvent(name="show_password")
	private void onShowPassword(){
		
		// The input type must equal exactly the text-plus-password combination to count as hidden;
		// any other type, including the visible variant, switches back to hidden. In both branches
		// the caret is put back after the last character.
		if(inputpassword.getInputType() == (InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)){
			inputpassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
			showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
			inputpassword.setSelection(inputpassword.length());
		}else{
			inputpassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
			showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
			inputpassword.setSelection(inputpassword.length());
		}
		
	}
	
	@InjectHandlerEvent(name="shutdown_dialog")
	private void onShutDown(){
		close();
	}
	
	@InjectHandlerEvent(name = "back")
	private void onback(){

		close();
		// Returns to whichever dialog was named by dialogstring at construction.
		DialogHelper.showUserDialog(this.dialogstring);
		
	}

	private void hideErrorMsg() {
		errorname.setText("");
		errorname.setVisibility(View.INVISIBLE);
	}

	private void showErrorMsg(String msg) {
		errorname.setText(msg);
		errorname.setVisibility(View.VISIBLE);
	}
	
	@InjectHandlerEvent(name="reset_register")
	private void onCommit(){
		
		hideErrorMsg();
		String newpassword  = inputpassword.getText().toString();
		
		// The password must pass Utility.isVaildPassword, and its bytes in the default charset
		// must pass UnicodeHelper.isUTF8. If either check fails, the error is shown and nothing is
		// sent.
		if(!Utility.isVaildPassword(newpassword) || !UnicodeHelper.isUTF8(newpassword.getBytes())){
			showErrorMsg("新密码不符合规范");
		}else{
			
			// A new PasswordByHardInfo is created on each submit, with this dialog as its
			// listener, so onRequestStartSavePwd and onSavePwdCompleted come back here.
			PasswordByHardInfo pwd = new PasswordByHardInfo(context,username,newpassword);
			pwd.setOnSetPasswordListener(this);
			pwd.Save();
		
		}
		
		
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void onSavePwdCompleted(boolean successed, String msg) {
		
		// The loading indicator is hidden on both outcomes, before any branch.
		hideLoading();
		if(successed){
			close();
			Ct108Toast.makeText(context, "登录密码修改成功", Toast.LENGTH_LONG).show();
			// Login uses the field's current text, which is the password just saved.
			if(!isfromusercenter){
				//修改密码后直接使用新密码登录
				Ct108UserSdk.LoginByUserinfo(this.username, inputpassword.getText().toString());
			}else{
				
				// From the user center, the previous dialog is reopened only when a back button
				// applies; otherwise the flow simply ends closed.
				if(needBackButton()){
					DialogHelper.showUserDialog(this.dialogstring);
				}
				
			}
			
		}else{
			showErrorMsg(msg);
		}
		
	}

	@Override
	public void onRequestStartSavePwd() {
		showLoading();
	}
	
}
