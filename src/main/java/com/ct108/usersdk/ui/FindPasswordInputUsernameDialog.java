/*
 * First step of password recovery. It collects an account name, looks it up with
 * GetUserInfoByUserName, and opens the matching recovery dialog based on the flags that come back.
 * init builds the layout, wires clicks, and attaches a UserDownList whose callbacks fill in names.
 * It also restores a name passed in, or one kept in UserData after a trip to the prompt dialog. A
 * failed lookup on text that looks like a phone number saves that text and the error in UserData,
 * then opens a prompt that offers phone registration.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnGetUserInfoListener;
import com.ct108.usersdk.listener.OnUserDownListListener;
import com.ct108.usersdk.logic.GetUserInfoByUserName;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.UserDownList;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class FindPasswordInputUsernameDialog extends BaseDialog implements
		OnClickListener, OnGetUserInfoListener,OnUserDownListListener {

	private LinearLayout layout_find_password;
	private Dialog dialog = null;
	private EditText inputname;
	private TextView errorname;
	private ImageButton usernameclear;
	
	/**
	 * Holds the last name submitted from onNextStep.
	 */
	private String username = null;
	
	public FindPasswordInputUsernameDialog(Context context,String dialogstring,String name) {
		
		super(context,dialogstring);
		init(name);
		
	}

	private void init(String name) {

		layout_find_password = findLayoutByName("ct108_findpassword_inputusername");

		setOnClickListener(layout_find_password, "find_register", this);
		setOnClickListener(layout_find_password, "back", this);
		setOnClickListener(layout_find_password, "shutdown_dialog",this);
		setOnClickListener(layout_find_password,"username_clear", this);
		
		inputname = (EditText) findViewByName(layout_find_password, "findUser");
		usernameclear = (ImageButton)findViewByName(layout_find_password,"username_clear");
		errorname = (TextView)findViewByName(layout_find_password, "errorhint");
		
		// The field is filled in this order: the down list is set up first, then the passed name,
		// then the saved prompt name. Each later setText replaces the one before it.
		displayName(name);

		//保持传递过来的用户名
		if(name != null && !name.equals("")){
			inputname.setText(name);
		}
		
		//监测用户名的输入
		inputname.addTextChangedListener(new Ct108TextChangedListener() {

			@Override
			public void afterTextChanged(Editable s) {

				super.afterTextChanged(s);
				
				if (inputname.getText().toString().equals("")) {
					usernameclear.setVisibility(View.INVISIBLE);
				} else {
					usernameclear.setVisibility(View.VISIBLE);
				}

			}
			
		});
		
		
		//如果是从提示对话框返回的，保持用户名
		if (UserData.getInstance().isFromPromptDialog()) {
			inputname.setText(UserData.getInstance().getFromPromptname());
			UserData.getInstance().setFromPromptDialog(false);
		}
		
		
	}

	public void show() {

		dialog = Utility.createAlertDialog(context, layout_find_password);
		
		dialog.show();
		
		dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener(){
			
			@Override
			public boolean onBackKeyClicked() {
				
				onBack();
				return true;
			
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

	@InjectHandlerEvent(name = "shutdown_dialog")
	private void onClose() {

		close();
		
	}
	
	@InjectHandlerEvent(name = "username_clear")
	private void onClear(){
		
		inputname.setText("");
		
	}

	@InjectHandlerEvent(name = "back")
	private void onBack() {

		// The typed text is stored in UserData as the password name before leaving for the
		// account-switch dialog.
		UserData.getInstance().setPasswordName(inputname.getText().toString());
		
		close();
		DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
		
	}
	
	@InjectHandlerEvent(name = "find_register")
	private void onNextStep(){
		
		// The text is taken raw, without trimming, so spaces alone count as a name.
		username = inputname.getText().toString();
		
		//验证用户名
		if(username.equals("")){
			
			showErrorMsg("请输入用户名");
			
		}else if(!UnicodeHelper.isUTF8(username.getBytes())){
			
			showErrorMsg("用户名不符合规范");
			
		}else{
			
			// The lookup reports back through OnGetUserInfoCompleted, where the loading indicator
			// is hidden again.
			new GetUserInfoByUserName(username,this);
			showLoading();
			
		}
		
	}
	
	private void hideErrorMsg() {
		errorname.setText("");
		errorname.setVisibility(View.INVISIBLE);
	}

	private void showErrorMsg(String msg) {
		errorname.setText(msg);
		errorname.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		
		// Every click clears the error first, so an old message is gone before any handler runs.
		hideErrorMsg();
		onExcuteClick(this, v.getId());
		
	}

	@Override
	public void OnGetUserInfoCompleted(boolean successed, String errormsg,
			HashMap<String, Object> data) {
		
		hideLoading();
		
		if(successed){
		
			close();
			
			// Both flags are unboxed from the result map, so a missing key would throw. A bound
			// mobile takes priority: with both flags true, the phone dialog opens.
			boolean isbindmobile = (Boolean) data.get("IsBindMobile");
			boolean isonekeyreg = (Boolean) data.get("IsOneKeyRegHardInfo");
			
			String mobilephone = (String) data.get("MobilePhone");
			String name = (String) data.get("UserName");
			
			if (isbindmobile) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("UserName", name);
				map.put("MobilePhone", mobilephone);
				// Passes the name and phone number taken from the lookup result, not the typed
				// text.
				DialogHelper.showUserDialog("DIALOG_FIND_PASSWORD_BY_PHONE", map);
				
			} else if (isonekeyreg) {
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("UserName", name);
				map.put("DialogString", "DIALOG_INPUT_USERNAME");
				DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO", map);
				
			} else {
				
				// With neither flag set, the customer-service dialog opens with no data.
				DialogHelper.showUserDialog("DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE");
				
			}
			
		}else{
			
			//弹出Dialog提示去手机注册
			if (Utility.isVaildPhonenumber(inputname.getText().toString())) {
	
				close();
				UserData.getInstance().setFromPromptDialog(true);
				UserData.getInstance().setFromPrompterror(errormsg);
				UserData.getInstance().setFromPromptname(inputname.getText().toString());

				HashMap<String, Object> data_prompt = new HashMap<String, Object>();
				data_prompt.put("DialogContent", "该您输入的手机号未注册，去手机注册？");
				data_prompt.put("DialogButtonLeft", "返回修改");
				data_prompt.put("DialogButtonRight", "去手机注册");
				data_prompt.put("DialogString","DIALOG_INPUT_USERNAME");
				DialogHelper.showUserDialog("DIALOG_PROMPT", data_prompt);
				
			}	
			
			//提示错误信息
			showErrorMsg((errormsg==null||errormsg.equals(""))?"未知错误":errormsg);
			
			
		}
		
	}

	/**展示账户名下拉条**/
	private void displayName(String lastusername) { // 显示账户名的下拉按钮
		
		// The list works on this layout, starts from lastusername, and reports back to this dialog
		// through OnInitDownList and OnSelectedItem.
		UserDownList display_username = new UserDownList(context, this.layout_find_password,lastusername);
		display_username.setUserDownListCallback(this);
		display_username.onInit();
		
	}

	@Override
	public void OnInitDownList() {
		
		//下拉条初始化时填入当前用户名
		UserContext userinfo = new UserContext(context);
		MemberInfo info = userinfo.getCurrentuser();
		if (info != null) {
			inputname.setText(info.getName());
		}
		
	}

	@Override
	public void OnSelectedItem(String name, String password) {
		// Only the name is used; the password argument is ignored.
		inputname.setText(name);
	}
	
}
