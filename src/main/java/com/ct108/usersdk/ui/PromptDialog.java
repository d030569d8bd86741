/*
 * Two-button prompt dialog whose texts come from the map entries DialogContent, DialogButtonLeft
 * and DialogButtonRight; all three must be present because toString() is called on each. The right
 * button's label selects the dialog it opens through chooseGoType, and any unrecognised label
 * keeps the account-switch default. Back and the left button close this dialog and reopen the one
 * named by dialogstring, and the left button also clears UserData's from-prompt-right flag. The
 * close button only closes.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class PromptDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Labels compared with DialogButtonRight in chooseGoType; callers pass these constants to get
	 * the matching target dialog.
	 */
	public static final String GoMobileRegister = "去手机注册";
	public static final String GoFindPassword = "去找回密码";
	public static final String GoLogin = "去登录";

	private LinearLayout layout_prompt;
	private TextView prompt_content;
	private Button prompt_left;
	private Button prompt_right;
	/**
	 * Target dialog for the right button; it stays at the account-switch default unless the label
	 * matches GoMobileRegister or GoFindPassword.
	 */
	private String GoType = "DIALOG_USER_SWITCHACCOUNT";
	private Dialog dialog;

	public PromptDialog(Context context, String dialogString, HashMap<String, Object> map) {
		super(context, dialogString);
		init(map);
	}

	private void init(HashMap<String, Object> map) {
		layout_prompt = findLayoutByName("ct108_prompt_dialog");

		prompt_content = (TextView) findViewByName(layout_prompt, "prompt_content");
		prompt_left = (Button) findViewByName(layout_prompt, "prompt_left");
		prompt_right = (Button) findViewByName(layout_prompt, "prompt_right");

		prompt_content.setText(map.get("DialogContent").toString());
		prompt_left.setText(map.get("DialogButtonLeft").toString());
		prompt_right.setText(map.get("DialogButtonRight").toString());
		chooseGoType(map.get("DialogButtonRight").toString());
		setOnClickListener(layout_prompt, "back", this);
		setOnClickListener(layout_prompt, "shutdown_button", this);
		setOnClickListener(layout_prompt, "prompt_left", this);
		setOnClickListener(layout_prompt, "prompt_right", this);
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layout_prompt);
		dialog.show();
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
			@Override
			public boolean onBackKeyClicked() {
				onBack();
				return true;
			}
		});
	}

	private void chooseGoType(String type) {
		// Only exact string matches count. For example, a right label equal to GoFindPassword
		// gives DIALOG_INPUT_USERNAME, while any other text leaves the default.
		if (type.equals(GoMobileRegister)) {
			GoType = "DIALOG_USER_REGISTER_NORMAL";
		}
		if (type.equals(GoLogin)) {
			GoType = "DIALOG_USER_SWITCHACCOUNT";
		}
		if (type.equals(GoFindPassword)) {
			GoType = "DIALOG_INPUT_USERNAME";
		}
	}

	private void close() {
		if (dialog != null) {
			// Nulled after dismissing, so a second close() skips the dialog but still notifies
			// DialogHelper.
			dialog.dismiss();
			dialog = null;
		}

		DialogHelper.closeUserDialog(this.context);
	}

	// 返回事件
	@InjectHandlerEvent(name = "back")
	private void onBack() {
		close();
		DialogHelper.showUserDialog(dialogstring);

	}

	// 点击关闭按钮
	@InjectHandlerEvent(name = "shutdown_button")
	private void onClose() {
		close();
	}

	// 左边按钮被点击
	@InjectHandlerEvent(name = "prompt_left")
	private void onPromptLeft() {
		close();
		// Records that the prompt's right choice was not taken; RegisterByPhoneTabView checks this
		// flag to decide whether to redisplay its stored error.
		UserData.getInstance().setFromPromptRight(false);
		DialogHelper.showUserDialog(dialogstring);
	}

	// 右边按钮被点击
	@InjectHandlerEvent(name = "prompt_right")
	private void onPromptRight() {
		close();
		// Choosing phone registration clears the go-to-username-register flag before that dialog
		// opens.
		if ("DIALOG_USER_REGISTER_NORMAL".equals(GoType)) {
			UserData.getInstance().setIsGoToUsernameRegister(false);
		}
		DialogHelper.showUserDialog(GoType);
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

}
