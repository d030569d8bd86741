/*
 * Resets a named account's password with an SMS code sent to the account's phone, through one
 * PasswordByMobile instance. init builds the layout, shows the phone number and at once requests
 * the first code, so that request goes out before show() is called. The same instance serves both
 * the resend handler and submit; it receives the new password and code only at submit, just before
 * Save(). Results return through OnSetPasswordListener and OnSendSmsCodeListener. For each code
 * request, a CountDownEvent writes the countdown text onto the resend control.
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
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.logic.PasswordByMobile;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

public class FindPasswordByPhoneDialog extends BaseDialog implements OnClickListener, OnSetPasswordListener, OnSendSmsCodeListener{

	
	private View view;
	private Dialog dialog = null;
	
	
	//新密码
	private ImageView showpasswordimg;
	private EditText inputpassword;
	//短信验证码
	private TextView inputverifycode;
	//手机号
	private TextView phonnum;
	private TextView errorname;
	private TextView acquireVerifyCode;
	
	private String username = null;
	private String mobile = null;
	private PasswordByMobile pwdByMobile = null;
	/**
	 * Turns false on the first countdown tick and back to true when the countdown finishes.
	 */
	private boolean isbuttonclickable = true;
	
	public FindPasswordByPhoneDialog(Context context,String dialogstring,String name,String mobilephone){
		
		super(context,dialogstring);
		
		this.username = name;
		this.mobile = mobilephone;
		init();
		
	}
	
	private void init() {

		view = findLayoutByName("ct108_findpassword_byphone");
		setOnClickListener(view, "commit_playGame", this);
		setOnClickListener(view, "back", this);
		setOnClickListener(view, "shutdown_dialog", this);
		setOnClickListener(view, "acuqire_verify_again", this);
		
		showpasswordimg = (ImageView)setOnClickListener(view, "show_password", this);
		inputpassword = (EditText)findViewByName(view, "password");
		inputverifycode = (TextView)findViewByName(view,"verifycode");
		errorname = (TextView)findViewByName(view,"errorRegisterText");
		acquireVerifyCode = (TextView)findViewByName(view,"acuqire_verify_again");
		
		phonnum = (TextView) findViewByName(view,"phoneNumber");
		phonnum.setText(mobile);
		
		// Built with a null password; the real password and the code are set in onCommit just
		// before Save().
		pwdByMobile = new PasswordByMobile(context, username,null);
		pwdByMobile.setOnSetPasswordListener(this);
		
		//Dialog打开的时候立刻开始发送验证码
		pwdByMobile.sendSmsCodeByName(this.username,this,new CountDownEvent());
		
	}
	
	public void show(){
		
		dialog = Utility.createAlertDialog(context, view);
		dialog.show();
		// The back key always goes to the username input dialog and reports the key as handled.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener(){
			
			@Override
			public boolean onBackKeyClicked() {
				
				onback();
				return true;
			
			}
			
		});
		
	}
	
	public void close(){
		
		if(dialog != null){
			dialog.dismiss();
			dialog = null;
		}
		
		DialogHelper.closeUserDialog(context);
		
	}
	
	@InjectHandlerEvent(name="show_password")
	private void onShowPassword(){
		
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
		// The back target is this fixed dialog name, not the dialogstring given to the
		// constructor.
		DialogHelper.showUserDialog("DIALOG_INPUT_USERNAME");
		
	}
	
	private void hideErrorMsg() {
		errorname.setText("");
		errorname.setVisibility(View.INVISIBLE);
	}

	private void showErrorMsg(String msg) {
		errorname.setText(msg);
		errorname.setVisibility(View.VISIBLE);
	}
	
	/***提交按钮事件 ***/
	@InjectHandlerEvent(name="commit_playGame")
	private void onCommit(){
		
		hideErrorMsg();
		
		String password = inputpassword.getText().toString();
		String verifycode = inputverifycode.getText().toString();
		
		//验证格式
		if(!Utility.isVaildPassword(password) || !UnicodeHelper.isUTF8(password.getBytes())){
			showErrorMsg("新密码不符合规范");
		}else{
			
			// Only an empty code is rejected here; any other text is passed on as it is.
			if(verifycode.equals("")){
				showErrorMsg("请输入短信验证码");
			}else{
			
				if(pwdByMobile != null){
					pwdByMobile.setNewPassword(password);
					pwdByMobile.setCode(verifycode);
					pwdByMobile.Save();
				}
	
			}
			
		}
		
	}
	
	@InjectHandlerEvent(name="acuqire_verify_again")
	private void onSendSmsCode(){
		if(pwdByMobile != null){
			// Each resend gets its own CountDownEvent, so the new countdown drives the resend
			// control's text.
			pwdByMobile.sendSmsCodeByName(this.username,this,new CountDownEvent());
		}
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}
	
	@Override
	public void onSavePwdCompleted(boolean successed, String msg) {
		
		hideLoading();
		
		if(successed){
			close();
			Ct108Toast.makeText(context, "登录密码修改成功", Toast.LENGTH_SHORT).show();
			// After success, logs in with the account name and the field's text, which is the
			// password just saved.
			Ct108UserSdk.LoginByUserinfo(this.username,inputpassword.getText().toString());
		}else{
			showErrorMsg(msg);
		}
		
	}

	@Override
	public void onRequestStartSavePwd() {
		showLoading();
	}

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg) {

		// On success no message is shown; the countdown on the resend control is the only
		// feedback.
		hideLoading();
		
		if(!successed){
			
			// A null or empty failure message is replaced with a generic unknown-error text.
			showErrorMsg((msg==null||msg.equals(""))?"未知错误":msg);
			
		}
		
	}

	@Override
	public void onRequestStartSendSms() {
		showLoading();
	}
	
	@Override
    public void onBerforSendSms() {
        // Hides the loading indicator as well, the same as the completion callback.
        hideLoading();
    }


	private void setButtonClickable(boolean clickable){
		isbuttonclickable = clickable;
	}

    /**
     * Each tick writes its content to the resend control and ignores seconds. The flag check means
     * only the first tick calls the setter.
     */
    private final class CountDownEvent implements OnCountdownListener {

        @Override
        public void onCount(int seconds, String content) {

            acquireVerifyCode.setText(content);
            
            if (isbuttonclickable) {
                setButtonClickable(false);
            }

        }

        @Override
        public void onCountDownFinished() {
        	// Restores the flag once the countdown ends.
        	setButtonClickable(true);
            
        }

    }
	
}
