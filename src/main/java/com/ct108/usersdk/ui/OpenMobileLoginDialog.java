/*
 * Binds a mobile number to the current account for mobile login, in two steps the user drives.
 * Requesting a code validates the number and looks it up with GetUserInfoByUserName. If the lookup
 * reports the number as already bound, the dialog closes and a prompt dialog opens; otherwise
 * SmsCodeSender sends the code and runs a countdown on the request label. Committing validates the
 * number and code and calls UserMobileHelper.openMobileLogin, and the result arrives in
 * OnMobileCompleted. The UserData singleton carries prompt state between dialogs: this class
 * writes it before opening the prompt, and init reads and clears it when the dialog is reopened.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnCountdownListener;
import com.ct108.usersdk.listener.OnGetUserInfoListener;
import com.ct108.usersdk.listener.OnMobileLoginListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.GetUserInfoByUserName;
import com.ct108.usersdk.logic.SmsCodeSender;
import com.ct108.usersdk.logic.UserMobileHelper;
import com.ct108.usersdk.tools.Countdown;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class OpenMobileLoginDialog extends BaseDialog implements View.OnClickListener,OnSendSmsCodeListener,OnMobileLoginListener, View.OnFocusChangeListener,OnGetUserInfoListener {

    private View view;
    private Dialog dialog;
    /**
     * errorinputtext shows both local validation errors and errors returned by callbacks;
     * get_verify_code is the code-request label, whose text the countdown rewrites on each tick.
     */
    private TextView errorinputtext,get_verify_code;
    private ImageButton phoneClear ;

    private EditText phone_num,verify_code;
    /**
     * Set false on the first countdown tick and true when the countdown finishes; in this class
     * only the tick handler reads it.
     */
    private boolean isbuttonclickable=true;
    public OpenMobileLoginDialog(Context context,String dialogstring){
        super(context, dialogstring);
        init();
    }

    private void init(){
        // Views are found and wired by layout name, and the names given to setOnClickListener
        // match the InjectHandlerEvent names on the handler methods below.
        view = findLayoutByName("ct108_open_mobile_login");
        setOnClickListener(view, "commit", this);
        // The wired view is kept so the countdown listener can rewrite its text.
        get_verify_code = (TextView)setOnClickListener(view, "acquire_verify_bind", this);
        phone_num = (EditText)findViewByName(view,"phone");
        phone_num.setOnEditorActionListener(etListener);
        phone_num.addTextChangedListener(textWatcher);
        verify_code = (EditText)findViewByName(view,"phone_find_verify_code");
        errorinputtext = (TextView)findViewByName(view,"errortext");

        phoneClear = (ImageButton)findViewByName(view, "phone_clear");
        phoneClear.setOnClickListener(this);

        setOnClickListener(view, "shutdown_button", this);
        setOnClickListener(view, "back", this);
        // Focus changes drive the clear button too, alongside the text watcher.
        phone_num.setOnFocusChangeListener(this);

        if (!needBackButton()) {
            findViewByName(view, "back").setVisibility(View.INVISIBLE);
        }
        // When reopened from the prompt, this restores the number the user had typed and the error
        // stored in OnGetUserInfoCompleted. It then clears the flag, so a later open does not
        // restore them again.
        if(UserData.getInstance().isFromPromptDialog()){
          phone_num.setText(UserData.getInstance().getFromPromptname());
          SetErrorHint(true, UserData.getInstance().getFromPrompterror());
          UserData.getInstance().setFromPromptDialog(false);
          UserData.getInstance().setFromPromptRight(true);
        }
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        // The clear button shows only when the field has focus and holds text; on focus loss it
        // hides even if text remains.
        if(isFocused && !phone_num.getText().toString().equals("")) {
            phoneClear.setVisibility(View.VISIBLE);
        }
        else {
            phoneClear.setVisibility(View.GONE);
        }
    }

    public void show() {
        dialog = Utility.createAlertDialog(context, view);
        dialog.show();
        dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
            @Override
            public boolean onBackKeyClicked() {
                // With a back button, onBack closes this dialog, reopens the one named by
                // dialogstring and returns true to consume the key; otherwise the dialog only
                // closes and false is returned.
                if(needBackButton()){
                    onBack();
                    return true;
                }else {
                    close();
                }
                return false;
            }
        });
    }

    public void close(){
        if(dialog!=null){
            // The reference is not cleared, so each close() cancels the same dialog object that
            // UserMobileHelper received; closeUserDialog runs every time.
            dialog.cancel();
        }
        DialogHelper.closeUserDialog(context);
    }
    public View getview(){
        return view;
    }
    /**
     * When iserror is false, errtext is ignored and the line is emptied and hidden.
     */
    private void SetErrorHint(boolean iserror,String errtext){
        if(iserror){
            errorinputtext.setText(errtext);
            errorinputtext.setVisibility(View.VISIBLE);
        }else{
            errorinputtext.setText("");
            errorinputtext.setVisibility(View.INVISIBLE);
        }
    }

    public void onPhoneNumChanged(String phonenum){
        //用戶輸入手機號，會清除之前用戶發送的記錄
        Countdown countDown = Countdown.get(0);
        // An existing countdown is set to COUNT_FINISH only when its last operation info differs
        // from the typed number; an equal number leaves it as it is.
        if (countDown != null && !phonenum.equals(countDown.getLastOperationInfo())) {
            countDown.setCount(Countdown.COUNT_FINISH);
        }
    }
    //对EditText监听到软键盘事件的监听器
    private TextView.OnEditorActionListener etListener = new TextView.OnEditorActionListener() {
        //    是否按下enter键
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // Only the Done action with a valid number reaches onPhoneNumChanged; returning false
            // leaves the editor action to its default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if(Utility.isVaildPhonenumber(phone_num.getText().toString()))
                    onPhoneNumChanged(phone_num.getText().toString());
            }
            return false;
        }
    };

    //监听手机号输入框内容的改变
    private Ct108TextChangedListener textWatcher = new Ct108TextChangedListener() {
        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, so the Done action and plain typing both reach onPhoneNumChanged
            // once the text forms a valid number.
            if (phone_num.getText().toString().equals("")) {
                phoneClear.setVisibility(View.GONE);
            } else {
                phoneClear.setVisibility(View.VISIBLE);
            }
            if(Utility.isVaildPhonenumber(phone_num.getText().toString()))
            onPhoneNumChanged(phone_num.getText().toString());
        }
    };

    @InjectHandlerEvent(name="shutdown_button")
    private void shutdown(){
        close();
    }

    @InjectHandlerEvent(name="back")
    private void onBack(){
        close();
        DialogHelper.showUserDialog(dialogstring);
    }

    @InjectHandlerEvent(name="phone_clear")
    private void onClear(){
        // Emptying the field fires the text watcher, which hides the clear button.
        phone_num.setText("");
    }

    @InjectHandlerEvent(name="commit")
    private void onCommit(){
        String mobile = phone_num.getText().toString();
        String verifyCode = verify_code.getText().toString();
        // The number is checked before the code, and only the first failing message is shown; here
        // the code is checked only for being empty.
        if(!Utility.isVaildPhonenumber(mobile)){
            SetErrorHint(true, "手机号不符合规范");
        }
        else if(verifyCode.equals("")){
            SetErrorHint(true, "验证码错误");
        }
        else{
            SetErrorHint(false, null);
            showLoading();
            // The helper gets this dialog's Dialog object; the loading indicator shown just above
            // is hidden in OnMobileCompleted.
            UserMobileHelper mobileLogin = new UserMobileHelper(context,dialog);
            mobileLogin.setOnMobileLoginListener(this);
            mobileLogin.openMobileLogin(mobile, verifyCode);
        }
    }
    @InjectHandlerEvent(name="acquire_verify_bind")
    private void onSendSmsCode(){
        String mobile = phone_num.getText().toString();
        if(!Utility.isVaildPhonenumber(mobile)){
            SetErrorHint(true, "手机号不符合规范");
        }else {
          // No SMS is sent yet: the lookup reports to OnGetUserInfoCompleted, which decides
          // whether to send. The lookup object is not kept.
          new GetUserInfoByUserName(mobile,this);
          showLoading();
        }
    }

    private void setButtonClickable(boolean isclickable){
        this.isbuttonclickable=isclickable;

    }

    @Override
    public void onClick(View view) {
        // Every registered view routes through onExcuteClick with this object and the view id; the
        // handlers are the InjectHandlerEvent methods above.
        onExcuteClick(this, view.getId());
    }

    @Override
    public void onSendSmsCodeCompleted(boolean successed, String msg) {
        hideLoading();
        // On success nothing more happens here; the countdown listener updates the request label.
        if(!successed){
            SetErrorHint(true,msg==null||msg.equals("")?"未知错误":msg);
        }
    }

    @Override
    public void onRequestStartSendSms() {
        // This callback and onBerforSendSms wrap the sender's own request with the loading
        // indicator, after the lookup's indicator has been hidden in OnGetUserInfoCompleted.
        showLoading();
    }

    @Override
    public void onBerforSendSms() {
        hideLoading();
    }

    @Override
    public void OnMobileCompleted(boolean successed, String msg, HashMap<String, Object> stringObjectHashMap) {
        hideLoading();
        // On success, the dialog closes, the back dialog is reopened only when a back button is in
        // use, and a toast confirms the binding; on failure, a null or empty message gets the
        // fallback text.
        if(successed){
            close();
            if(needBackButton()){
                DialogHelper.showUserDialog(dialogstring);
            }
            Ct108Toast.makeText(context, "绑定成功，可以用手机号登录", Toast.LENGTH_LONG).show();
        }else {
            SetErrorHint(true, msg == null || msg.equals("") ? "未知错误" : msg);
        }
    }

    @Override
    public void OnGetUserInfoCompleted(boolean successed, String msg, HashMap<String, Object> stringObjectHashMap) {
        hideLoading();
        // The number is read when the lookup returns, so it is whatever the field holds at that
        // moment.
        String mobile=phone_num.getText().toString();
        if(successed){
            // Only a successful lookup that reports the number as bound diverts to the prompt; a
            // failed lookup falls through and still sends the code.
            boolean isbindmobile = (Boolean)stringObjectHashMap.get("IsBindMobile");

            if(isbindmobile==true){
                close();
                // The flag, error and number stored here are what init restores when this dialog
                // is opened again from the prompt.
                UserData.getInstance().setFromPromptDialog(true);
                UserData.getInstance().setFromPrompterror("手机号已占用");
                UserData.getInstance().setFromPromptname(mobile);
                // The map gives the prompt its text and two button labels, and DialogString names
                // this dialog.
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("DialogContent", "这个手机号已绑定其他账号，去登录？");
                hashMap.put("DialogButtonLeft", "更换手机号");
                hashMap.put("DialogButtonRight", "去登录");
                hashMap.put("DialogString", "OPEN_MOBILE_LOGIN");
              DialogHelper.showUserDialog("DIALOG_PROMPT", hashMap);
              return;
            }
        }
        // Each tick writes the sender's message into the request label and clears
        // isbuttonclickable once; finishing sets it back to true.
        SmsCodeSender smsCodeSender = new SmsCodeSender(new OnCountdownListener() {
            @Override
            public void onCount(int seconds,String msg) {
                get_verify_code.setText(msg);
                if(isbuttonclickable==true) {
                    setButtonClickable(false);
                }
            }

            @Override
            public void onCountDownFinished() {
                setButtonClickable(true);
            }
        });
        smsCodeSender.setOnSendSmsCodeListener(this);
        // Results come back through onSendSmsCodeCompleted and the two loading callbacks of the
        // listener registered just above.
        smsCodeSender.sendSmsCode(true, 16, mobile, UserData.getInstance().getUserId()+"");
    }
}
