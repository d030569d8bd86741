/*
 * Lets the current account set a new password by typing it together with an SMS code sent to the
 * phone already on the account. init builds the view and prepares one PasswordByMobile bound to
 * the account's name, phone and id. The resend link asks that object for a code. Commit checks the
 * input and then hands the password and code to it before calling Save. Both requests report back
 * through this dialog's listener methods, which drive the loading indicator and either close with
 * a toast or show the returned message in the error line. show must follow the constructor because
 * it wraps the view that init built.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.logic.PasswordByMobile;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

/**
 * Changes the signed-in user's password with an SMS code sent to the bound phone.
 */
public class ModifyPasswordByPhoneDialog extends BaseDialog implements View.OnClickListener, OnSetPasswordListener, OnSendSmsCodeListener {

	private LinearLayout layout;
	private Dialog dialog;
	private ImageView showpasswordimg;
	private EditText inputpassword;
	private EditText inputverifycode;
	private TextView errortext;
	private TextView acquireVerifyCode;
	private PasswordByMobile pwdByMobile;
	/**
	 * Read from UserData once in init and reused as the account name for every code request.
	 */
	private String username;

	public ModifyPasswordByPhoneDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	private void init() {
		layout = findLayoutByName("ct108_modify_password_by_phone");
		setOnClickListener(layout, "commit", this);
		setOnClickListener(layout, "back", this);
		setOnClickListener(layout, "shutdown_button", this);
		acquireVerifyCode = (TextView) setOnClickListener(layout, "acuqire_verify_again", this);
		showpasswordimg = (ImageView) setOnClickListener(layout, "show_password", this);
		inputpassword = (EditText) findViewByName(layout, "password");
		inputverifycode = (EditText) findViewByName(layout, "verifycode");
		errortext = (TextView) findViewByName(layout, "errorRegisterText");
		TextView phonenum = (TextView) findViewByName(layout, "phoneNumber");
		// Only a masked form of the stored number is shown, produced by UserData.getHidePhone.
		phonenum.setText(UserData.getHidePhone(UserData.getInstance().getMobile()));
		// When needBackButton() is false the back control is hidden; INVISIBLE keeps its space in
		// the layout.
		if (!needBackButton()) {
			findViewByName(layout, "back").setVisibility(View.INVISIBLE);
		}

		// The account's own number and id are known, so the code goes out without a lookup.
		username = UserData.getInstance().getUserName();
		pwdByMobile = new PasswordByMobile(context, username, null);
		pwdByMobile.setMobile(UserData.getInstance().getMobile());
		// Appending "" turns the id into text, so an id of 1234 is passed as "1234".
		pwdByMobile.setUserId(UserData.getInstance().getUserId() + "");
		pwdByMobile.setOnSetPasswordListener(this);
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		// With a back button, the hardware back key behaves like it and reopens the previous
		// dialog. Otherwise it closes this dialog and the user dialog flow.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				if (needBackButton()) {
					onBack();
					return true;
				}
				close();
				return false;
			}
		});
	}

	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Runs even when the window is already null, so a second close still reaches DialogHelper.
		DialogHelper.closeUserDialog(context);
	}

	private void showErrorMsg(String msg) {
		errortext.setText(msg);
		errortext.setVisibility(View.VISIBLE);
	}

	private void hideErrorMsg() {
		errortext.setText("");
		errortext.setVisibility(View.INVISIBLE);
	}

	@InjectHandlerEvent(name = "acuqire_verify_again")
	private void onSendSmsCode() {
		hideErrorMsg();
		// Each countdown tick replaces the resend link's label with the text the sender supplies.
		pwdByMobile.sendSmsCodeByName(username, this, new OnCountdownListener() {
			@Override
			public void onCount(int seconds, String content) {
				acquireVerifyCode.setText(content);
			}

			@Override
			public void onCountDownFinished() {
			}
		});
	}

	@InjectHandlerEvent(name = "show_password")
	private void onShowPassword() {
		String drawable;
		// Only the exact pair TEXT|PASSWORD counts as hidden. On that state a tap reveals the text
		// and picks the show icon. Any other input type is switched to hidden with the hide icon.
		if (inputpassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			drawable = "ct108_password_show";
		} else {
			inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			drawable = "ct108_password_hide";
		}
		int drawableid = PackageUtils.getIdByName(context, "drawable", drawable);
		showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		// Changing the input type can move the cursor, so it is put back after the last character.
		inputpassword.setSelection(inputpassword.length());
	}

	@InjectHandlerEvent(name = "commit")
	private void onCommit() {
		hideErrorMsg();
		String password = inputpassword.getText().toString();
		String verifycode = inputverifycode.getText().toString();
		// The password is checked before the code, so with both wrong only the password message
		// shows. A valid password with an empty code shows the code message.
		if (!Utility.isVaildPassword(password) || !UnicodeHelper.isUTF8(password.getBytes())) {
			showErrorMsg("新密码不符合规范");
		} else if (verifycode.equals("")) {
			showErrorMsg("请输入短信验证码");
		} else {
			pwdByMobile.setNewPassword(password);
			pwdByMobile.setCode(verifycode);
			// Save only starts the request; loading appears through onRequestStartSavePwd and is
			// cleared in onSavePwdCompleted.
			pwdByMobile.Save();
		}
	}

	@InjectHandlerEvent(name = "back")
	private void onBack() {
		close();
		DialogHelper.showUserDialog(dialogstring);
	}

	@InjectHandlerEvent(name = "shutdown_button")
	private void onShutDown() {
		close();
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void onSavePwdCompleted(boolean successed, String msg) {
		hideLoading();
		if (successed) {
			close();
			// The previous dialog is reopened only when this one was opened with a back button.
			// Otherwise the flow simply ends after the toast.
			if (needBackButton()) {
				DialogHelper.showUserDialog(dialogstring);
			}
			Ct108Toast.makeText(context, "登录密码修改成功", Toast.LENGTH_SHORT).show();
		} else {
			// A null or empty message from the request falls back to the generic error text, so
			// the error line is never left blank.
			showErrorMsg(msg == null || msg.equals("") ? "未知错误" : msg);
		}
	}

	@Override
	public void onRequestStartSavePwd() {
		showLoading();
	}

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg) {
		hideLoading();
		if (!successed) {
			showErrorMsg(msg == null || msg.equals("") ? "未知错误" : msg);
		}
	}

	@Override
	public void onRequestStartSendSms() {
		showLoading();
	}

	@Override
	public void onBerforSendSms() {
		// Loading is hidden here as well as on completion, so it is cleared whichever callback the
		// code request reaches.
		hideLoading();
	}
}
