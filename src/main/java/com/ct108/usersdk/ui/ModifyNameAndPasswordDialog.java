/*
 * Builds its view in the constructor and shows it in show(). Clicks pass the view id to
 * onExcuteClick, and the handlers are tagged with @InjectHandlerEvent and the view's id name. Save
 * checks the name and password locally, shows loading and hands both to ModifyPasswordAndUserName
 * with this dialog as listener. The reply hides loading, then either closes the dialog with a
 * toast or shows the message in the error line.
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
import com.ct108.usersdk.listener.OnModifyPasswordAndUserNameListener;
import com.ct108.usersdk.logic.ModifyPasswordAndUserName;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

/**
 * Lets a freshly one-key registered player choose a name and password in one step.
 * It has no back button: its only opener is the one-key register screen, and going back there
 * would register another account.
 */
public class ModifyNameAndPasswordDialog extends BaseDialog implements View.OnClickListener, OnModifyPasswordAndUserNameListener {

	private LinearLayout layout;
	private Dialog dialog;
	private EditText inputname;
	private EditText inputpassword;
	private ImageView showpasswordimg;
	private TextView errorName;

	public ModifyNameAndPasswordDialog(Context context, String dialogstring) {
		super(context, dialogstring);
		init();
	}

	private void init() {
		layout = findLayoutByName("ct108_modify_username_and_password");
		TextView tv = (TextView) findViewByName(layout, "username");
		// Shows the name the account has now, for reference while a new one is chosen.
		tv.setText(UserData.getInstance().getUserName());
		inputname = (EditText) findViewByName(layout, "user");
		inputpassword = (EditText) findViewByName(layout, "password");
		errorName = (TextView) findViewByName(layout, "errorName");
		// setOnClickListener returns the view it wired; it is kept here so its eye icon can be
		// swapped.
		showpasswordimg = (ImageView) setOnClickListener(layout, "show_password", this);
		setOnClickListener(layout, "username_clear", this);
		setOnClickListener(layout, "save", this);
		setOnClickListener(layout, "shutdown_button", this);
		// INVISIBLE keeps the button's space, so the header layout does not shift.
		findViewByName(layout, "back").setVisibility(View.INVISIBLE);
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layout);
		dialog.show();
		// The back key only closes the dialog; returning true consumes it.
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				close();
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

	private void showError(String msg) {
		errorName.setText(msg);
		errorName.setVisibility(View.VISIBLE);
	}

	@InjectHandlerEvent(name = "save")
	private void onSave() {
		String name = inputname.getText().toString();
		String password = inputpassword.getText().toString();
		// A name is refused if Utility rejects it, if its default-charset bytes fail the UTF-8
		// check, or if it is all digits. For example, 12345 is refused even if it passes the other
		// checks.
		if (!Utility.isVaildName(name) || !UnicodeHelper.isUTF8(name.getBytes()) || Utility.isPureNumber(name)) {
			showError("用户名不符合规范");
		} else if (!Utility.isVaildPassword(password)) {
			showError("密码不符合规范");
		} else {
			// Hides any earlier error before the new request.
			errorName.setVisibility(View.INVISIBLE);
			// Loading is hidden again in OnModifyPasswordAndUserNameCompleted, on either result.
			showLoading();
			new ModifyPasswordAndUserName(context, this).update(name, password);
		}
	}

	@InjectHandlerEvent(name = "username_clear")
	private void onClear() {
		inputname.setText("");
	}

	@InjectHandlerEvent(name = "show_password")
	private void onShowPassword() {
		String drawable;
		// Only the exact text-password type counts as hidden; any other type is made hidden on the
		// next tap.
		if (inputpassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
			inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			drawable = "ct108_password_show";
		} else {
			inputpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			drawable = "ct108_password_hide";
		}
		int drawableid = PackageUtils.getIdByName(context, "drawable", drawable);
		showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		// Moves the cursor to the end of the text after the input type changes.
		inputpassword.setSelection(inputpassword.length());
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
	public void OnModifyPasswordAndUserNameCompleted(boolean successed, String msg, HashMap<String, Object> data) {
		hideLoading();
		if (successed) {
			close();
			Ct108Toast.makeText(context, "用户名和密码修改成功", Toast.LENGTH_LONG).show();
		} else {
			// A null or empty server message is replaced by a generic one.
			showError(msg == null || msg.equals("") ? "未知错误" : msg);
		}
	}
}
