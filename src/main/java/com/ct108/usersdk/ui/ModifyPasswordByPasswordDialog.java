/*
 * Collects the old and new password, checks them locally and saves through the nested
 * PasswordByPassword, with this dialog as its OnSetPasswordListener. The start callback shows
 * loading. The completion hides it, then either closes the dialog with a toast, returning to the
 * opening screen when there is one, or shows the error. needBackButton decides whether the back
 * button shows and what the back key does.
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
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnSetPasswordListener;
import com.ct108.usersdk.logic.Password;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the signed-in user's password given the old one.
 */
public class ModifyPasswordByPasswordDialog extends BaseDialog implements View.OnClickListener, OnSetPasswordListener {

	private LinearLayout layout;
	private Dialog dialog;
	private EditText oldpassword;
	private EditText newpassword;
	private ImageView showoldimg;
	private ImageView shownewimg;
	private TextView errortext;

	public ModifyPasswordByPasswordDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	private void init() {
		layout = findLayoutByName("ct108_modify_password_by_password");
		oldpassword = (EditText) findViewByName(layout, "password");
		newpassword = (EditText) findViewByName(layout, "new_password");
		// setOnClickListener returns the wired view; both eye icons are kept so each can be
		// swapped on toggle.
		showoldimg = (ImageView) setOnClickListener(layout, "show_password", this);
		shownewimg = (ImageView) setOnClickListener(layout, "show_new_password", this);
		errortext = (TextView) findViewByName(layout, "errortext");
		setOnClickListener(layout, "alterPassword2_save", this);
		setOnClickListener(layout, "back", this);
		setOnClickListener(layout, "shutdown_button", this);
		// When there is no screen to return to, the back button is hidden but keeps its space.
		if (!needBackButton()) {
			findViewByName(layout, "back").setVisibility(View.INVISIBLE);
		}
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				// With an opener, back returns to it and consumes the key. Otherwise the dialog
				// closes and false leaves the key unconsumed.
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
		DialogHelper.closeUserDialog(context);
	}

	private void showErrorMsg(String msg) {
		errortext.setText(msg);
		errortext.setVisibility(View.VISIBLE);
	}

	private void togglePassword(EditText input, ImageView img) {
		String drawable;
		// Only the exact text-password type counts as hidden; any other type is made hidden on the
		// next tap.
		if (input.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			drawable = "ct108_password_show";
		} else {
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			drawable = "ct108_password_hide";
		}
		int drawableid = PackageUtils.getIdByName(context, "drawable", drawable);
		img.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		input.setSelection(input.length());
	}

	@InjectHandlerEvent(name = "show_password")
	private void onShowOldPassword() {
		togglePassword(oldpassword, showoldimg);
	}

	@InjectHandlerEvent(name = "show_new_password")
	private void onShowNewPassword() {
		togglePassword(newpassword, shownewimg);
	}

	@InjectHandlerEvent(name = "alterPassword2_save")
	private void onSave() {
		String oldpwd = oldpassword.getText().toString();
		String newpwd = newpassword.getText().toString();
		// The old password is only checked for emptiness here.
		if (oldpwd.equals("")) {
			showErrorMsg("原密码不能为空");
		} else if (!Utility.isVaildPassword(newpwd) || !UnicodeHelper.isUTF8(newpwd.getBytes())) {
			showErrorMsg("新密码不符合规范");
		} else {
			errortext.setVisibility(View.INVISIBLE);
			// The user name comes from UserData, so the change applies to the signed-in user.
			PasswordByPassword password = new PasswordByPassword(context, UserData.getInstance().getUserName(), newpwd, oldpwd);
			password.setOnSetPasswordListener(this);
			// Loading is not shown here but only through onRequestStartSavePwd.
			password.Save();
		}
	}

	@InjectHandlerEvent(name = "back")
	private void onBack() {
		// Closes first, then reopens the screen named by dialogstring, the key this dialog was
		// given.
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
			// After success it returns to the opening screen when there is one, as the back button
			// does.
			if (needBackButton()) {
				DialogHelper.showUserDialog(dialogstring);
			}
			Ct108Toast.makeText(context, "登录密码修改成功", Toast.LENGTH_SHORT).show();
		} else {
			// A null or empty server message is replaced by a generic one.
			showErrorMsg(msg == null || msg.equals("") ? "未知错误" : msg);
		}
	}

	@Override
	public void onRequestStartSavePwd() {
		showLoading();
	}

	/**
	 * The password change this dialog makes: the server checks the old password (operation 4,
	 * Modify_passwordbypassword).
	 */
	private static class PasswordByPassword extends Password {
		/**
		 * Kept in this subclass because only this operation sends the old password.
		 */
		private String oldPassword;

		PasswordByPassword(Context context, String userName, String newPassword, String oldPassword) {
			super(context, userName, newPassword);
			this.oldPassword = oldPassword;
		}

		@Override
		protected void Update() {
			// UserID is read from UserData at send time, next to the name given at construction.
			Map<String, Object> postData = new HashMap<String, Object>();
			postData.put("UserID", UserData.getInstance().getUserId());
			postData.put("UserName", username);
			postData.put("oldPassword", oldPassword);
			postData.put("newPassword", newPassword);
			// Passing this as the callback lets the inherited Password code handle the reply.
			UserTask.updatePasswordByPassword(postData, this);
		}

		@Override
		public int getOperateCode() {
			return 4;
		}
	}
}
