/*
 * Builds the username-and-password registration page that the registration dialog shows as one of
 * its tabs, and acts as the click and focus listener for its inflated views. Pressing register
 * checks the agreement checkbox, then the name and password in a fixed order, and shows the first
 * failure in the error text. If every check passes, it either starts a Register request or, for a
 * name that is a valid phone number, saves prompt state in UserData and opens a prompt dialog
 * instead. Register results come back to this object and are passed on to the listener given at
 * construction. When the page is built again, init reads that prompt state back to refill the name
 * and the error.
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
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

/**
 * Each instance owns one inflated layout and handles clicks and focus for the views inside it, so
 * the view ids below must be resolved before onClick can match anything.
 */
public class RegisterByUsernameTabView implements View.OnClickListener, Register.RegisterCompleted, View.OnFocusChangeListener {
    private Context context;
    private LinearLayout registerbyusernameLayout;
    private EditText eTxt_User;
    private EditText eTxt_Pwd;
    private ImageView showpasswordimg;
    private TextView txtView_ErrMsg;
    private CheckBox readed;

    /**
     * View ids are looked up by resource name at run time through PackageUtils, and onClick
     * compares the clicked view's id against these stored values.
     */
    private int id_btn_register;
    private int id_tv_protocol;
    private int id_showpassword;
    private int readed_text;
    private int id_clearusername;

    private TextView user_protocol;
    private ImageButton username_clear;
    /**
     * Shows the clear button while the name field has text and hides it once the field is empty,
     * for example after the clear button empties it.
     */
    private Ct108TextChangedListener textWatcher = new Ct108TextChangedListener() {

        @Override
        public void afterTextChanged(Editable s) {
            if (eTxt_User.getText().toString().equals("")) {
                username_clear.setVisibility(View.GONE);
            }
            else {
                username_clear.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * May be null: each callback checks it before forwarding.
     */
    private Register.RegisterCompleted registerlistener;

    public RegisterByUsernameTabView(Context _context, Register.RegisterCompleted _listener) {
        context = _context;
        registerlistener = _listener;
        init();
    }

    private void init() {
        // Inflated with no parent, so nothing shows until the caller attaches the layout returned
        // by getLinearLayout.
        registerbyusernameLayout = (LinearLayout) LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context, "layout", "ct108_register_by_user"), null);

        id_btn_register = PackageUtils.getIdByName(context, "id", "register");
        id_tv_protocol = PackageUtils.getIdByName(context, "id", "user_protocol");
        id_clearusername = PackageUtils.getIdByName(context, "id", "register_username_clear");
        int id_text_user = PackageUtils.getIdByName(context, "id", "user");
        int id_text_pwd = PackageUtils.getIdByName(context, "id", "password");
        int id_txtView_err = PackageUtils.getIdByName(context, "id", "errorRegisterText");
        int id_checkbox_readed = PackageUtils.getIdByName(context, "id", "register_checkbox");

        eTxt_User = (EditText) registerbyusernameLayout.findViewById(id_text_user);
        eTxt_Pwd = (EditText) registerbyusernameLayout.findViewById(id_text_pwd);
        txtView_ErrMsg = (TextView) registerbyusernameLayout.findViewById(id_txtView_err);
        readed = (CheckBox) registerbyusernameLayout.findViewById(id_checkbox_readed);
        user_protocol = (TextView) registerbyusernameLayout.findViewById(id_tv_protocol);
        user_protocol.setOnClickListener(this);
        // Underlines the terms link so it reads as clickable.
        user_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        registerbyusernameLayout.findViewById(id_btn_register).setOnClickListener(this);
        readed_text = PackageUtils.getIdByName(context, "id", "readedtext");
        registerbyusernameLayout.findViewById(readed_text).setOnClickListener(this);
        id_showpassword = PackageUtils.getIdByName(context, "id", "show_password");
        showpasswordimg = (ImageView) registerbyusernameLayout.findViewById(id_showpassword);
        showpasswordimg.setOnClickListener(this);
        username_clear = (ImageButton) registerbyusernameLayout.findViewById(id_clearusername);
        username_clear.setOnClickListener(this);

        eTxt_User.setOnFocusChangeListener(this);
        eTxt_User.addTextChangedListener(textWatcher);

        // Both flags must be set: they are set together when a phone-number name was redirected to
        // the prompt, and this restores the typed name and the error shown there.
        if (UserData.getInstance().isFromPromptDialog()) {
            if (UserData.getInstance().isGoToUsernameRegister()) {
                eTxt_User.setText(UserData.getInstance().getFromPromptname());
                txtView_ErrMsg.setText(UserData.getInstance().getFromPrompterror());
            }
        }
    }
    
    public LinearLayout getLinearLayout() {
        return registerbyusernameLayout;
    }

    private void hideErrMsg() {
        txtView_ErrMsg.setText("");
    }



    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus alone does not show the button: it appears only when the field has focus and holds
        // text, and losing focus always hides it.
        if (hasFocus && !eTxt_User.getText().toString().equals("")) {
            username_clear.setVisibility(View.VISIBLE);
        } else {
            username_clear.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The error text is cleared on every click, including the show-password and clear buttons,
        // before the click is handled.
        hideErrMsg();
        if (v.getId() == id_btn_register) {
            if (readed.isChecked()) {
                // Both values are trimmed, so a name of "  " counts as empty and gets the
                // empty-name message.
                String name = eTxt_User.getText().toString().trim();
                String password = eTxt_Pwd.getText().toString().trim();

                // The checks run in order (empty name, empty password, name format and UTF-8, pure
                // digits, password format), and only the first failure is shown.
                if (name.equals("")) {
                    txtView_ErrMsg.setText("请输入用户名");
                    return;
                } else if (password.equals("")) {
                    txtView_ErrMsg.setText("请输入密码");
                    return;
                } else if (!Utility.isVaildName(name) ||
                        !UnicodeHelper.isUTF8(name.getBytes())) {
                    txtView_ErrMsg.setText("用户名不符合规范");
                    return;
                } else {
                    // 判断是否用手机号码注册
                    if (!Utility.isVaildPhonenumber(name)) {
                        // A name that passes isVaildPhonenumber skips this check and reaches the
                        // phone branch below; any other all-digit name, such as "12345", is
                        // rejected here.
                        if (Utility.isPureNumber(name)) {
                            txtView_ErrMsg.setText("用户名不能为纯数字");
                            return;
                        }
                    }
                    if (!Utility.isVaildPassword(password) ||
                            !UnicodeHelper.isUTF8(password.getBytes())) {
                        txtView_ErrMsg.setText("密码不符合规范");
                        return;
                    }

                    // A phone-number name is not registered here: the dialog is closed through the
                    // listener, and the prompt flags make RegisterDialog reopen on the username
                    // tab with this name and error.
                    if (Utility.isVaildPhonenumber(name)) {
                        OnDestroy();
                        UserData.getInstance().setFromPromptDialog(true);
                        UserData.getInstance().setFromPrompterror("用户名不能为纯数字");
                        UserData.getInstance().setIsGoToUsernameRegister(true);
                        // Stores the field's untrimmed text, not the trimmed name that was
                        // checked.
                        UserData.getInstance().setFromPromptname(eTxt_User.getText().toString());

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("DialogContent", "用户名不能为纯数字，如果您想用手机号注册，请点击去手机注册");
                        map.put("DialogButtonLeft", "返回修改");
                        map.put("DialogButtonRight", "去手机注册");
                        map.put("DialogString", "DIALOG_USER_REGISTER_NORMAL");
                        // The map supplies the prompt's content, its two button labels and the
                        // dialog string that identifies this registration dialog.
                        DialogHelper.showUserDialog("DIALOG_PROMPT", map);
                        return;
                    }
                    // This object receives the result, so success and failure both pass through
                    // OnRegSuccessed or OnRegFaild before reaching the outer listener.
                    Register reg = new Register(context, name, password);
                    reg.setRegisterCompleted(this);
                    reg.Reg();
                }
            } else {
                txtView_ErrMsg.setText("请阅读并接受《同城游服务条款》");
            }

        } else if (id_tv_protocol == v.getId()) {
            // Opens the terms page with an ACTION_VIEW intent through the stored context.
            Uri uri = Uri.parse("http://user.example/serviceitem.html");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(it);
        } else if (readed_text == v.getId()) {
            // Tapping the label next to the checkbox flips it, the same as tapping the box.
            if (readed.isChecked()) {
                readed.setChecked(false);
            } else {
                readed.setChecked(true);
            }
        } else if (id_showpassword == v.getId()) {
            // Only an exact match with the hidden-password input type switches to visible; any
            // other type, including the visible one, switches back to hidden.
            if (eTxt_Pwd.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                eTxt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_show");
                showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
                // Changing the input type can move the caret, so it is put back at the end of the
                // text.
                eTxt_Pwd.setSelection(eTxt_Pwd.length());
            } else {
                eTxt_Pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                int drawableid = PackageUtils.getIdByName(context, "drawable", "ct108_password_hide");
                showpasswordimg.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
                eTxt_Pwd.setSelection(eTxt_Pwd.length());
            }
        } else if (id_clearusername == v.getId()) {
            // Emptying the field fires textWatcher, which hides the clear button.
            eTxt_User.setText("");
        }
    }

    @Override
    public void OnRegSuccessed(String u, String p) {
        if (registerlistener != null) {
            registerlistener.OnRegSuccessed(u, p);
        }

        Ct108Toast.makeText(context, "恭喜你，注册成功", Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public void OnRegFaild(String msg) {
        // A null or empty message is replaced with a generic unknown-error text, so the error view
        // and the listener never get an empty message.
        if (msg == null || TextUtils.isEmpty(msg)) {
            msg = "未知错误";
        }
        txtView_ErrMsg.setText(msg);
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
}
