/*
 * Builds the phone-registration tab, which has phone, password and SMS code fields, a terms
 * checkbox, a password visibility toggle and a clear button for the phone field. A single onClick
 * dispatches on view ids resolved by name in init and validates input before asking Register to
 * register or SmsCodeSender to send a code. Register and SMS callbacks arrive here first, update
 * the error text, and are then forwarded to the constructor's listeners when those are non-null.
 * If sending fails because the phone is already registered, the state is stored in UserData and a
 * prompt offering login opens; init reads that state back to refill the phone and the error.
 */
package com.ct108.usersdk.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class RegisterByPhoneTabView implements View.OnClickListener, Register.RegisterCompleted, OnSendSmsCodeListener, View.OnFocusChangeListener {
	private Context context;
	private EditText eTxt_Phoneno;
	private EditText eTxt_Pwd;
	private EditText eTxt_Verifycode;
	private TextView txtView_ErrMsg;
	private TextView acquireVerifyCode;

	/**
	 * Outer listeners; either may be null, and every forward checks for that.
	 */
	private Register.RegisterCompleted registerlistener;
	private OnSendSmsCodeListener sendsmslistener;
	private LinearLayout registerbyphoneLayout;

	private TextView user_protocol;
	private ImageView showpasswordimg;
	private ImageButton phone_clear;

	/**
	 * Resource ids looked up by name in init and compared with the clicked view's id in onClick.
	 */
	private int id_phone_clear;
	private int id_btn_register;
	private int id_tv_protocol;
	private int id_text_acquireverifycode;
	private int readed_text;
	private int id_showpassword;
	private CheckBox readed;

	/**
	 * Blocks overlapping code requests: set in sendRegisterVerifyCode and cleared only when
	 * onSendSmsCodeCompleted arrives.
	 */
	boolean isSending = false;// 是否正在发送短信
	boolean smsFlag = false;

	/**
	 * setButtonClickable changes only this flag; onCount reads it so the switch to false happens
	 * on the first tick only.
	 */
	private boolean isbuttonclickable = true;// 按钮是否可以点击

	public RegisterByPhoneTabView(Context context, Register.RegisterCompleted listener, OnSendSmsCodeListener sendsmslistener) {
		this.context = context;
		this.registerlistener = listener;
		this.sendsmslistener = sendsmslistener;
		init();
	}

	private void init() {
		// Inflated without a parent; the caller adds it to its own layout through
		// getLinearLayout().
		registerbyphoneLayout = (LinearLayout) LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context, "layout", "ct108_register_by_phone"),
				null);

		id_btn_register = PackageUtils.getIdByName(context, "id", "register");
		id_tv_protocol = PackageUtils.getIdByName(context, "id", "user_protocol");
		int id_text_phoneno = PackageUtils.getIdByName(context, "id", "phonenum");
		int id_text_pwd = PackageUtils.getIdByName(context, "id", "password");
		int id_text_verifycode = PackageUtils.getIdByName(context, "id", "verifycode");
		int id_txtView_err = PackageUtils.getIdByName(context, "id", "errorRegisterText");
		int id_checkbox_readed = PackageUtils.getIdByName(context, "id", "register_checkbox");
		id_phone_clear = PackageUtils.getIdByName(context, "id", "register_phone_clear");
		id_text_acquireverifycode = PackageUtils.getIdByName(context, "id", "acuqire_verify_again");

		eTxt_Phoneno = (EditText) registerbyphoneLayout.findViewById(id_text_phoneno);
		eTxt_Pwd = (EditText) registerbyphoneLayout.findViewById(id_text_pwd);
		eTxt_Verifycode = (EditText) registerbyphoneLayout.findViewById(id_text_verifycode);
		txtView_ErrMsg = (TextView) registerbyphoneLayout.findViewById(id_txtView_err);
		readed = (CheckBox) registerbyphoneLayout.findViewById(id_checkbox_readed);
		user_protocol = (TextView) registerbyphoneLayout.findViewById(id_tv_protocol);
		user_protocol.setOnClickListener(this);
		user_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		registerbyphoneLayout.findViewById(id_btn_register).setOnClickListener(this);
		acquireVerifyCode = (TextView) registerbyphoneLayout.findViewById(id_text_acquireverifycode);
		acquireVerifyCode.setOnClickListener(this);
		// Tapping the label next to the checkbox also toggles the checkbox, see onClick.
		readed_text = PackageUtils.getIdByName(context, "id", "readedtext");
		registerbyphoneLayout.findViewById(readed_text).setOnClickListener(this);

		id_showpassword = PackageUtils.getIdByName(context, "id", "show_password");
		showpasswordimg = (ImageView) registerbyphoneLayout.findViewById(id_showpassword);
		showpasswordimg.setOnClickListener(this);

		phone_clear = (ImageButton) registerbyphoneLayout.findViewById(id_phone_clear);
		phone_clear.setOnClickListener(this);

		eTxt_Phoneno.setOnFocusChangeListener(this);
		// The focus listener hides the clear button when the field loses focus, and the watcher
		// shows it whenever the text is non-empty.
		eTxt_Phoneno.addTextChangedListener(textWatcher);

		// When returning from the already-registered prompt, and not heading to username
		// registration, the stored phone number is refilled. The stored error is also shown unless
		// the user came back through the prompt's right button.
		if (UserData.getInstance().isFromPromptDialog() && !UserData.getInstance().isGoToUsernameRegister()) {
			eTxt_Phoneno.setText(UserData.getInstance().getFromPromptname());

			if (!UserData.getInstance().isFromPromptRight()) {
				showErrorMsg(UserData.getInstance().getFromPrompterror());
			}

		}
	}

	private Ct108TextChangedListener textWatcher = new Ct108TextChangedListener() {

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear button for any non-empty text, for example after the first digit,
			// and hides it once the field is empty.
			if (eTxt_Phoneno.getText().toString().equals("")) {
				phone_clear.setVisibility(View.GONE);
			} else {
				phone_clear.setVisibility(View.VISIBLE);
			}
		}
	};

	public LinearLayout getLinearLayout() {
		return registerbyphoneLayout;
	}

	private void hideErrMsg() {
		txtView_ErrMsg.setText("");
	}

	private void showErrorMsg(String msg) {
		txtView_ErrMsg.setText(msg);
	}

	@Override
	public void onFocusChange(View v, boolean isFocused) {
		if (isFocused) {
			if (!eTxt_Phoneno.getText().toString().equals("")) {
				phone_clear.setVisibility(View.VISIBLE);
			} else {
				phone_clear.setVisibility(View.GONE);
			}
		} else {
			phone_clear.setVisibility(View.GONE);
		}

	}

	/**
	 * Synchronized on this instance together with isSending, so a second request while one is
	 * pending only shows the wait message.
	 */
	private synchronized void sendRegisterVerifyCode(String phonenum) {
		if (isSending) {
			showErrorMsg("请稍后再获取");
		} else {
			isSending = true;
			SmsCodeSender smsCodeSender = new SmsCodeSender(new OnCountDownEvent());
			smsCodeSender.setOnSendSmsCodeListener(this);
			// onClick has already validated the phone; the result arrives in
			// onSendSmsCodeCompleted, which resets isSending.
			smsCodeSender.SendRegisterSmsCode(phonenum);
		}
	}

	/**
	 * Countdown callbacks: each tick puts the sender's message into the code button, the first
	 * tick clears isbuttonclickable, and finishing sets it again.
	 */
	private final class OnCountDownEvent implements OnCountdownListener {

		@Override
		public void onCountDownFinished() {
			setButtonClickable(true);
		}

		@Override
		public void onCount(int Seconds, String msg) {
			acquireVerifyCode.setText(msg);
			if (isbuttonclickable) {
				setButtonClickable(false);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Clears the previous error on every click, before any branch can set a new one.
		hideErrMsg();
		if (v.getId() == id_btn_register) {// 点击手机快速注册按钮

			// Checks run in this order: terms, phone format, non-empty code, then password rules
			// with a UTF-8 byte check. The first failure is shown and nothing is sent; for
			// example, a valid phone with an empty code shows the code error even if the password
			// is also invalid.
			if (readed.isChecked()) {
				String phonenum = eTxt_Phoneno.getText().toString().trim();
				String verifycode = eTxt_Verifycode.getText().toString().trim();
				String password = eTxt_Pwd.getText().toString().trim();
				if (!Utility.isVaildPhonenumber(phonenum)) {
					showErrorMsg("手机号不符合规范");
				} else if (verifycode.equals("")) {
					showErrorMsg("验证码不符合规范");
				} else if (!Utility.isVaildPassword(password) || !UnicodeHelper.isUTF8(password.getBytes())) {
					showErrorMsg("密码不符合规范");
				} else {
					Register register = new Register(context, phonenum, password);
					// Register reports back to this object through OnRegSuccessed or OnRegFaild.
					register.HandlerMobileReg(verifycode, this);
				}
			} else {
				showErrorMsg("请阅读并接受《示例游戏服务条款》");
			}
		} else if (id_tv_protocol == v.getId()) {
			Uri uri = Uri.parse("http://user.service.example/serviceitem.html");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		}

		else if (id_text_acquireverifycode == v.getId()) {
			String phonenum = eTxt_Phoneno.getText().toString().trim();
			// Empty and malformed numbers get separate messages here, whereas in the register
			// branch both fail the format check.
			if (phonenum.equals("")) {
				showErrorMsg("请输入手机号");
			} else if (!Utility.isVaildPhonenumber(phonenum)) {
				showErrorMsg("手机号不符合规范");
			} else {
				sendRegisterVerifyCode(phonenum);
			}
		} else if (readed_text == v.getId()) {
			if (readed.isChecked()) {
				readed.setChecked(false);
			} else {
				readed.setChecked(true);
			}
		} else if (id_showpassword == v.getId()) {
			// Only the exact text-plus-password type counts as hidden; any other input type takes
			// the else branch and becomes hidden.
			if (eTxt_Pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
				eTxt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
				showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
				// Keeps the cursor at the end of the text after the input type change.
				eTxt_Pwd.setSelection(eTxt_Pwd.length());
			} else {
				eTxt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
				showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
				eTxt_Pwd.setSelection(eTxt_Pwd.length());
			}

		} else if (id_phone_clear == v.getId()) {
			eTxt_Phoneno.setText("");
		}

	}

	@Override
	public void OnRegSuccessed(String u, String p) {
		if (registerlistener != null) {
			registerlistener.OnRegSuccessed(u, p);
		}

		// The toast is shown after the outer listener has been notified.
		Ct108Toast.makeText(context, "恭喜你，注册成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public void OnRegFaild(String msg) {

		// A null or empty failure message becomes the generic unknown-error text, both on screen
		// and when forwarded.
		if (msg == null || TextUtils.isEmpty((msg))) {
			msg = "未知错误";
		}
		showErrorMsg(msg);
		if (registerlistener != null) {
			registerlistener.OnRegFaild(msg);
		}

	}

	@Override
	public void OnDestroy() {
		if (registerlistener != null) {
			registerlistener.OnDestroy();
		}
	}

	@Override
	public void onSendSmsCodeCompleted(boolean successed, String msg) {
		isSending = false;
		if (successed) {
			smsFlag = true;
		} else {
			// Only this exact already-registered message leads to the prompt; other failures just
			// show their text.
			if (msg != null && "手机号已被注册".equals(msg)) {
				// Tells the outer listener to tear down through OnDestroy before the prompt dialog
				// is requested.
				OnDestroy();
				// init reads these UserData values back if the tab is rebuilt: the typed number,
				// the error, and a cleared username-register flag.
				UserData.getInstance().setFromPromptDialog(true);
				UserData.getInstance().setFromPrompterror(msg);
				UserData.getInstance().setIsGoToUsernameRegister(false);
				UserData.getInstance().setFromPromptname(eTxt_Phoneno.getText().toString());
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("DialogContent", "您输入的手机号已注册，去登录？");
				map.put("DialogButtonLeft", "继续注册");
				// GoLogin makes the prompt's right button open the account-switch dialog, as
				// chosen in PromptDialog.chooseGoType.
				map.put("DialogButtonRight", PromptDialog.GoLogin);
				map.put("DialogString", "DIALOG_USER_REGISTER_NORMAL");
				DialogHelper.showUserDialog("DIALOG_PROMPT", map);
			}
			if (msg == null || TextUtils.isEmpty((msg))) {
				msg = "未知错误";
			}
			// The message is still set on this tab's error text after the prompt is requested.
			showErrorMsg(msg);
		}
		// The forwarded message is the substituted text when the original was null or empty.
		if (sendsmslistener != null) {
			sendsmslistener.onSendSmsCodeCompleted(successed, msg);
		}

	}

	@Override
	public void onRequestStartSendSms() {
		if (sendsmslistener != null) {
			sendsmslistener.onRequestStartSendSms();
		}

	}

	@Override
	public void onBerforSendSms() {
		if (sendsmslistener != null) {
			sendsmslistener.onBerforSendSms();
		}

	}

	private void setButtonClickable(boolean clickable) {

		this.isbuttonclickable = clickable;

	}

}
