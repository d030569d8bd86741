/*
 * Runs the account login screen and its login round trip. A constructor either logs in straight
 * away with saved or given credentials, or inflates the form by resource name, wires its listeners
 * and shows it in an alert dialog. Login results arrive in onLoginCompleted, which may rebuild the
 * form, show a captcha, count password failures or hand off to a prompt dialog. Shared UserData
 * flags carry the user name and error across that prompt and back into showLoginAlertDialog. The
 * sets needverifyuserset and failoverthreeuserset remember per user name whether a captcha is
 * required and whether the failure count has already tripped.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.plugin.AppProtocol;
import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.listener.OnUserDownListListener;
import com.ct108.usersdk.logic.UserLoginHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.UserDownList;
import com.ct108.usersdk.tools.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class LoginDialog extends BaseDialog implements View.OnClickListener,
		OnLoginCompletedListener, OnUserDownListListener, View.OnFocusChangeListener {

	/**
	 * Both fields stay null on the auto-login path until a failed login calls
	 * showLoginAlertDialog.
	 */
	private EditText edit_user;
	private EditText edit_pwd;

	/**
	 * View ids resolved by name in getRId; they stay 0 until that call, so onClick and
	 * onFocusChange only match after the form is built.
	 */
	private int id_btn_shutdown;
	private int id_btn_login;
	private int id_btn_onekeyreg;
	private int id_btn_p_reg;
	private int id_btn_forgetpwd;
	private int id_edit_user;
	private int id_edit_pwd;
	private int id_imgview_verifycode;
	private int id_username_clear;
	private int id_password_clear;
	private int id_btn_back;

	private TextView errorname;
	private ImageButton username_clear;
	private ImageButton password_clear;

	/**
	 * Captcha id from the last image fetch; login sends it alongside the typed code when
	 * needverify is set.
	 */
	private String codeid;
	private UserDownList display_username;
	private boolean needverify = false;
	/**
	 * Set by OnSelectedItem so that both text watchers skip one round of their usual work; the
	 * password watcher clears it again.
	 */
	private boolean isfromusernamechanges = false;
	private LinearLayout layout;
	private LinearLayout verifyLayout;
	private ImageView verifyImage;
	private EditText verify_code;

	/**
	 * Consecutive password failures for lastErrorName. A new name resets it to 0, so a first
	 * failure leaves it at 0 and the prompt trips on the fourth failure in a row for the same name
	 * (0, 1, 2, 3).
	 */
	private int failNum = 0;
	private String lastErrorName = "";
	/**
	 * Name seen the last time the password field was about to change, used to clear the password
	 * when the name differs.
	 */
	private String LastUserName = "";
	private boolean isAutoLogin;
	/**
	 * Dialog currently shown; null when closed or never built, which onLoginCompleted uses to
	 * decide whether to build the form.
	 */
	private Dialog loginDialog;

	/**
	 * Always logs in immediately, without building the form; the form appears only if the login
	 * fails and the failed-login branch builds it.
	 */
	public LoginDialog(Context ctx, String dialogString,
			String username, String pwd) {
		super(ctx, dialogString);
		isAutoLogin = true;
		login(username, pwd);
	}

	/**
	 * With auto-login the current saved member is used; when none exists the one-key registration
	 * dialog opens instead and this one closes.
	 */
	public LoginDialog(Context ctx, String dialogString, boolean isAutoLogin) {
		super(ctx, dialogString);
		this.isAutoLogin = isAutoLogin;
		if (isAutoLogin == false) {
			showLoginAlertDialog();
		} else {
			UserContext userContext = new UserContext(ctx);
			MemberInfo info = userContext.getCurrentuser();
			if (info == null) {
				DialogHelper.showUserDialog("DIALOG_USER_REGISTER_ONEKEY");
				close(ctx);
			} else {
				login(info.getName(), info.getPassword());
			}
		}
	}

	/**
	 * User names whose login needs a captcha; names are added in showVerifyCodeLayout and removed
	 * on a successful login.
	 */
	private HashSet<String> needverifyuserset = new HashSet<String>();
	/**
	 * User names that already reached the failure limit, so they are not counted again or sent to
	 * the prompt a second time.
	 */
	private HashSet<String> failoverthreeuserset = new HashSet<String>();

	/**
	 * getRId must run before any findViewById that uses the id fields, and the fields must exist
	 * before InitClick attaches watchers.
	 */
	public void showLoginAlertDialog() {

		layout = (LinearLayout) LayoutInflater.from(context).inflate(
				PackageUtils.getIdByName(context, "layout",
						"ct108_login_alert_dialog"), null);

		getRId();

		edit_user = (EditText) layout.findViewById(id_edit_user);
		edit_pwd = (EditText) layout.findViewById(id_edit_pwd);
		username_clear = (ImageButton) layout.findViewById(id_username_clear);
		password_clear = (ImageButton) layout.findViewById(id_password_clear);
		errorname = (TextView) findViewByName(layout, "errorhint");

		verifyLayout = (LinearLayout) findViewByName(layout,
				"verifycode_layout");
		verifyImage = (ImageView) layout.findViewById(PackageUtils
				.getIdByName(context, "id", "acquire_verify_image"));
		verifyImage.setOnClickListener(this);

		verify_code = (EditText) layout.findViewById(PackageUtils.getIdByName(
				context, "id", "verify_code"));

		displayName();

		// 如果从 提示窗口跳转回来
		if (UserData.getInstance().isFromPromptDialog()) {
			edit_user.setText(UserData.getInstance().getFromPromptname());
			if (!UserData.getInstance().isFromPromptRight()) {
				showErrorText(UserData.getInstance().getFromPrompterror());
				failoverthreeuserset.add(UserData.getInstance()
						.getFromPromptname());
				UserData.getInstance().setFromPromptRight(true);
			}
			UserData.getInstance().setFromPromptDialog(false);
		}

		InitClick(layout);

		// Switching account starts from empty fields.
		if ("DIALOG_USER_SWITCHACCOUNT_SIMGLR".equals(dialogstring)) {
			edit_user.setText("");
			edit_pwd.setText("");
		}
		
		// A name handed over through getPasswordName is a one-shot value: it prefills the user
		// field with an empty password and is then cleared.
		if (UserData.getInstance().getPasswordName() != null) {
			edit_user.setText(UserData.getInstance().getPasswordName());
			edit_pwd.setText("");
			UserData.getInstance().setPasswordName(null);
		}

		if (!needBackButton())
			findViewByName(layout, "back").setVisibility(View.INVISIBLE);

		// Show first closes any existing dialog, so calling this again replaces the form rather
		// than stacking dialogs.
		Show();
	}

	private void Show() {

		close(null);

		loginDialog = Utility.createAlertDialog(context, layout);
		loginDialog.show();

		// The Back key closes the form and reports the cancellation.
		loginDialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

			@Override
			public boolean onBackKeyClicked() {
				LoginDialog.this.close();
				onLoginCancelled();
				return false;
			}
		});

	}

	private void getRId() {
		id_btn_shutdown = PackageUtils.getIdByName(context, "id",
				"shutdown_dialog");
		id_btn_login = PackageUtils.getIdByName(context, "id", "login");
		id_btn_onekeyreg = PackageUtils
				.getIdByName(context, "id", "one_key_register");
		id_btn_p_reg = PackageUtils.getIdByName(context, "id",
				"personality_register");
		id_btn_forgetpwd = PackageUtils.getIdByName(context, "id",
				"forget_password");
		id_edit_user = PackageUtils.getIdByName(context, "id", "user");
		id_edit_pwd = PackageUtils.getIdByName(context, "id", "password");
		id_imgview_verifycode = PackageUtils.getIdByName(context, "id",
				"acquire_verify_image");
		id_username_clear = PackageUtils.getIdByName(context, "id",
				"username_clear");
		id_password_clear = PackageUtils.getIdByName(context, "id",
				"password_clear");
		id_btn_back = PackageUtils.getIdByName(context, "id", "back");
	}

	/**
	 * Every button in the layout reports to onClick, and both edit fields report focus changes to
	 * onFocusChange.
	 */
	private void InitClick(LinearLayout layout) {

		layout.findViewById(id_btn_shutdown).setOnClickListener(this);
		layout.findViewById(id_btn_login).setOnClickListener(this);
		layout.findViewById(id_btn_onekeyreg).setOnClickListener(this);
		layout.findViewById(id_btn_p_reg).setOnClickListener(this);
		layout.findViewById(id_btn_forgetpwd).setOnClickListener(this);
		layout.findViewById(id_username_clear).setOnClickListener(this);
		layout.findViewById(id_password_clear).setOnClickListener(this);
		layout.findViewById(id_btn_back).setOnClickListener(this);

		edit_user.setOnFocusChangeListener(this);
		edit_pwd.setOnFocusChangeListener(this);

		edit_user.addTextChangedListener(new Ct108TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// The captcha panel follows the typed name: shown for names in needverifyuserset,
				// hidden for others. This is skipped while the set is empty.
				if (!needverifyuserset.isEmpty()) {
					if (needverifyuserset.contains(edit_user.getText()
							.toString()))
						showVerifyCodeLayout();
					else
						hideVerifyCodeLayout();
				}

				if (isfromusernamechanges == false) {

					if (edit_user.getText().toString().equals(""))
						username_clear.setVisibility(View.INVISIBLE);
					else
						username_clear.setVisibility(View.VISIBLE);

					// 将已经登录的用户名所对应的密码写入
					String passWord = getSavedPassword(edit_user.getText()
							.toString());
					if (passWord != null) {
						edit_pwd.setText(passWord);
					} else {
						edit_pwd.setText("");
					}
				}
			}
		});

		edit_pwd.addTextChangedListener(new Ct108TextChangedListener() {

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				super.beforeTextChanged(s, start, count, after);

				// Clears the password whenever the name has changed since the last password edit,
				// so a password is not reused for another account.
				if (!LastUserName.equals(edit_user.getText().toString())) {
					LastUserName = edit_user.getText().toString();
					edit_pwd.setText("");
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// When the change came from OnSelectedItem, this consumes the flag and leaves the
				// clear button as it is.
				if (isfromusernamechanges == true)
					isfromusernamechanges = false;
				else {
					if (edit_pwd.getText().toString().equals(""))
						password_clear.setVisibility(View.INVISIBLE);
					else
						password_clear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * The drop-down list reports back through OnInitDownList and OnSelectedItem.
	 */
	private void displayName() {
		display_username = new UserDownList(context, layout, null);
		display_username.setUserDownListCallback(this);
		display_username.onInit();
	}

	public void close(Context ctx) {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}

		DialogHelper.closeUserDialog(ctx);
	}

	/**
	 * A clear button is visible only while its field has focus and is not empty.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		if (v.getId() == id_edit_user) {
			if (hasFocus) {
				if (!edit_user.getText().toString().equals("")) {
					username_clear.setVisibility(View.VISIBLE);
				} else {
					username_clear.setVisibility(View.INVISIBLE);
				}
			} else {
				username_clear.setVisibility(View.INVISIBLE);
			}
		}

		if (v.getId() == id_edit_pwd) {
			if (hasFocus) {
				if (!edit_pwd.getText().toString().equals("")) {
					password_clear.setVisibility(View.VISIBLE);
				} else {
					password_clear.setVisibility(View.INVISIBLE);
				}
			} else {
				password_clear.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (id_btn_shutdown == viewId) {
			close(context);
			onLoginCancelled();
		} else if (id_btn_login == viewId) {
			hideErrorText();

			// Checks run in order: empty name, empty password, then a UTF-8 check on the name's
			// and the password's default-charset bytes. Only the first failure is shown.
			String userName = edit_user.getText().toString();
			String pwd = edit_pwd.getText().toString();

			if (userName.equals("") || userName == "") {
				showErrorText("用户名不能为空");
			} else if (pwd.equals("") || pwd == "") {
				showErrorText("密码不能为空");
			} else if (!UnicodeHelper.isUTF8(userName.getBytes())) {
				showErrorText("用户名不合法，请重新输入！");
			} else if (!UnicodeHelper.isUTF8(pwd.getBytes())) {
				showErrorText("密码不合法，请重新输入！");
			} else {
				login(userName, pwd);
			}

		} else if (id_btn_onekeyreg == viewId) {
			close(context);
			DialogHelper.showUserDialog("DIALOG_USER_REGISTER_ONEKEY");

		} else if (id_btn_back == viewId) {
			close(context);
			DialogHelper.showUserDialog(dialogstring);

		} else if (id_btn_p_reg == viewId) {
			close(context);
			DialogHelper.showUserDialog("DIALOG_USER_REGISTER_NORMAL");

		} else if (id_btn_forgetpwd == viewId) {
			close(context);
			// The current name is passed as "UserName" so the next dialog can start from it.
			String username = edit_user.getText().toString();
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("UserName",username);
			DialogHelper.showUserDialog("DIALOG_INPUT_USERNAME", property);
			onLoginCancelled();

		} else if (id_imgview_verifycode == viewId) {
			doGetVerifyImage(verifyImage);
		} else if (id_username_clear == viewId) {
			edit_user.setText("");
		} else if (id_password_clear == viewId) {
			edit_pwd.setText("");
		}

	}

	/**
	 * While needverify is set, an empty code stops the login locally and nothing is sent.
	 */
	private void login(String userName, String pwd) {
		UserLoginHelper loginMethod = new UserLoginHelper(context);
		loginMethod.setLoginCompleted(this);

		if (needverify) {
			String verifycodeString = verify_code.getText().toString();
			if (verifycodeString.equals("")) {
				showErrorText("验证码不能为空");
				return;
			} else
				loginMethod.login(userName, pwd, verifycodeString,
						getVerifyCodeID());
		} else {
			loginMethod.login(userName, pwd);
		}
	}

	@Override
	public void onLoginCompleted(int retCode, String retMsg,
			HashMap<String, Object> data) {
		// A "StatusCode" entry in data overrides retCode.
		int statuscode = retCode;
		if (data != null && data.containsKey("StatusCode")) {
			statuscode = (Integer) data.get("StatusCode");
		}
		if (statuscode == 0) {
			if (loginDialog != null || !needverifyuserset.isEmpty()) {
				needverifyuserset.remove(edit_user.getText()
						.toString());
			}

			Ct108Toast.makeText(context, "恭喜你，登录成功", Toast.LENGTH_LONG).show();
			close(context);
		} else {

			// Password-error branch: only names not yet in failoverthreeuserset are counted, and
			// edit_user can be null after an auto-login.
			if (statuscode == 20104) {// 密码错误
				String user = edit_user == null ? "" : edit_user.getText().toString();
				if (!failoverthreeuserset.contains(user)) {
					if (lastErrorName.equals(user)) {
						++failNum;
					} else {
						failNum = 0;
					}
					lastErrorName = user;
					// At the limit the form closes and UserData records the name and error, so
					// showLoginAlertDialog can restore them when the prompt returns here.
					if (failNum == 3) {
						
						close();
						// 跳转到提示窗口
						failoverthreeuserset.add(user);
						UserData.getInstance().setFromPromptDialog(true);
						UserData.getInstance().setFromPrompterror("密码错误");
						UserData.getInstance().setFromPromptname(
								edit_user.getText().toString());
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("DialogContent", "您已经多次密码错误，去找回密码？");
						map.put("DialogButtonLeft", "继续登录");
						map.put("DialogButtonRight", "去找回密码");
						map.put("DialogString", "DIALOG_USER_SWITCHACCOUNT");
						DialogHelper.showUserDialog("DIALOG_PROMPT", map);
						return;
					}
				}
			}
			
			// A protocol setting can make any failure just close the form; otherwise the form is
			// built if needed and the error is shown.
			if (AppProtocol.getInstance().getLoginFailedCloseDialog()) {
				close(context);
			} else {
				if (loginDialog == null) {
					showLoginAlertDialog();
				}

				// These codes, or a name already known to need one, bring up the captcha panel and
				// fetch a fresh image.
				if (statuscode == 20120
						|| statuscode == 20121
						|| statuscode == 20122
						|| needverifyuserset.contains(edit_user.getText()
								.toString())) {

					showVerifyCodeLayout();
				}

				// Same hand-off as the password limit, but for a name that does not exist; the
				// prompt offers registration instead of password recovery.
				if (statuscode == 10004) { // 用户不存在
					close();
					// 跳转到提示窗口
					UserData.getInstance().setFromPromptDialog(true);
					UserData.getInstance().setFromPrompterror("用户名不存在");
					UserData.getInstance().setFromPromptname(
							edit_user.getText().toString());
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("DialogContent", "该手机未注册，去手机注册？");
					map.put("DialogButtonLeft", "继续登录");
					map.put("DialogButtonRight", "去手机注册");
					map.put("DialogString", "DIALOG_USER_SWITCHACCOUNT");
					DialogHelper.showUserDialog("DIALOG_PROMPT", map);
				}

				showErrorText(retMsg);
			}
		}
	}

	/**
	 * Same as close(Context) but passes this dialog's own context.
	 */
	private void close() {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}

		DialogHelper.closeUserDialog(context);
	}

	private void showErrorText(String errString) {
		errorname.setText(errString);
		errorname.setVisibility(View.VISIBLE);
	}

	private void hideErrorText() {
		errorname.setText("");
		errorname.setVisibility(View.GONE);
	}

	/**
	 * Marks the typed name as needing a captcha, so later edits of the name field can show or hide
	 * the panel.
	 */
	private void showVerifyCodeLayout() {
		verifyLayout.setVisibility(View.VISIBLE);
		doGetVerifyImage(verifyImage);
		needverify = true;
		needverifyuserset.add(edit_user.getText().toString());
	}

	/**
	 * Also clears the error text, because the panel is hidden when the name changes.
	 */
	private void hideVerifyCodeLayout() {
		verifyLayout.setVisibility(View.GONE);
		needverify = false;
		hideErrorText();
	}

	@Override
	public void OnInitDownList() {
		UserContext userinfo = new UserContext(context);
		MemberInfo info = userinfo.getCurrentuser();
		if (info != null) {
			edit_user.setText(info.getName());
			edit_pwd.setText(info.getPassword());
		}
	}

	@Override
	public void OnSelectedItem(String username, String password) {
		// The flag stops the name watcher from overwriting the chosen password with a lookup.
		isfromusernamechanges = true;
		edit_user.setText(username);
		edit_pwd.setText(password);

	}

	/**
	 * Shows a loading state until the callback. On success the typed code is cleared and the new
	 * CodeID stored; a missing data map raises a NullPointerException, which is reported as a
	 * failed fetch.
	 */
	private void doGetVerifyImage(final ImageView imageView) {
		showLoading();

		UserTask.getLoginVerifyImage(new MCallBack() {

			public void onCompleted(int result, String errorMsg,
					HashMap<String, Object> data) {
				hideLoading();
				if (result == 0) {
					try {
						verify_code.setText("");
						setVerifyCodeID((String) data.get("CodeID"));
						Bitmap bmp = (Bitmap) data.get("VerifyImage");
						imageView.setImageBitmap(bmp);
					} catch (NullPointerException e) {
						showErrorText("获取验证码失败");
					}
				} else {
					showErrorText("获取验证码失败");
				}
			}
		});
	}

	public String getVerifyCodeID() {
		return codeid;
	}

	public void setVerifyCodeID(String verifyCodeID) {
		this.codeid = verifyCodeID;
	}

	/**
	 * Reports the cancellation through the shared listener with code 3 and a cancel message.
	 */
	private void onLoginCancelled() {
		TcyListenerWrapper.getInstance().onCallback(3, "登录取消", null);
	}

	/**
	 * Scans the saved members for an exact name match and returns that user's password, or null
	 * when no member matches.
	 */
	private String getSavedPassword(String username) {
		UserContext userinfo = new UserContext(context);
		ArrayList<MemberInfo> infos = userinfo.getMembers();
		String password = null;
		for (int i = 0; i < infos.size(); i++) {
			MemberInfo info = infos.get(i);
			if (info.getName().equals(username)) {
				password = UserContext.getUserByName(info.getName()).getPassword();
				break;
			}
		}

		return password;
	}

}
