/*
 * Runs one-key registration. showOneKeyRegister asks Register for an account with no user input,
 * and on success either shows a dialog with the generated name and password or, when the config
 * flag is off, logs in straight away and closes the user dialogs. In the dialog, "alter now" logs
 * in and opens the modify-name-and-password dialog. Play-now, shutdown and the back key log in and
 * then close, unless isload shows that a login has already started. A failed registration shows a
 * toast, closes the user dialogs and reopens the login dialog.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

import java.util.HashMap;

public class RegisterOnekeyDialog implements View.OnClickListener, Register.RegisterCompleted {
    private Dialog oneKeyRegisterDialog;
    private LinearLayout layout;
    private Context context;
    /**
     * isload is set once "alter now" has started its own login (and cleared when that login fails),
     * so later close actions do not log in a second time.
     */
    private boolean isload = false;

    public RegisterOnekeyDialog(Context _context) {
        context = _context;
    }

    /**
     * Called only from OnRegSuccessed, so the layout and dialog are built once for each successful
     * registration, with the generated credentials filled in after the dialog is shown.
     */
    private void InitUI(String userName, String password) {
        layout = (LinearLayout) LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context, "layout", "ct108_register_onekey"), null);

        layout.findViewById(PackageUtils.getIdByName(context, "id", "alter_now")).setOnClickListener(this);
        layout.findViewById(PackageUtils.getIdByName(context, "id", "playgame_now")).setOnClickListener(this);
        layout.findViewById(PackageUtils.getIdByName(context, "id", "shutdown_dialog")).setOnClickListener(this);

        oneKeyRegisterDialog = Utility.createAlertDialog(context, layout);
        oneKeyRegisterDialog.show();
        ((TextView)layout.findViewById(PackageUtils.getIdByName(context, "id", "one_key_name"))).setText(userName);
        ((TextView)layout.findViewById(PackageUtils.getIdByName(context, "id", "one_key_password"))).setText(password);
        oneKeyRegisterDialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {

            @Override
            public boolean onBackKeyClicked() {
                // Returns false, so the key event is not consumed here even when a login is
                // started.
                if (!isload) {
                    UserData.onLogin(context, new MCallBack() {

                        @Override
                        public void onCompleted(int errorcode, String description,
                                                HashMap<String, Object> params) {
                            close();
                        }

                    });
                }
                return false;
            }
        });

    }

    public void showOneKeyRegister() {
        Register register = new Register(context);
        register.setRegisterCompleted(this);
        register.Reg();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Ids are resolved by name on each click rather than stored.
        if (PackageUtils.getIdByName(context, "id", "alter_now") == viewId) {
            isload = true;
            UserData.onLogin(context, new MCallBack() {

                @Override
                public void onCompleted(int errorcode, String description,
                                        HashMap<String, Object> params) {

                    // Error code 0 opens the modify dialog and then closes this one.
                    if (errorcode == 0) {

                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("DialogString", "DIALOG_USER_REGISTER_ONEKEY");
                        DialogHelper.showUserDialog("DIALOG_MODIFY_USERNAME_AND_PASSWORD", map);
                        close();
                    }
                    else {
                        // Clearing the flag lets the close actions start a login again after this
                        // failed attempt.
                        isload = false;
                        Ct108Toast.makeText(context, "用户名已被修改，登录失败", Toast.LENGTH_SHORT).show();
                    }
                }

            });

        } else if (PackageUtils.getIdByName(context, "id", "playgame_now") == viewId
                || PackageUtils.getIdByName(context, "id", "shutdown_dialog") == viewId) {
            // When "alter now" has already started a login, the dialog just closes without logging
            // in again.
            if (!isload) {
                UserData.onLogin(context, new MCallBack() {

                    @Override
                    public void onCompleted(int errorcode, String description,
                                            HashMap<String, Object> params) {
                        close();
                    }

                });
            } else {
                close();
            }
        }
    }

    /**
     * The field is cleared after dismissal, so repeated calls dismiss only once; closeUserDialog
     * runs on every call.
     */
    public void close() {
        if (oneKeyRegisterDialog != null) {
            oneKeyRegisterDialog.dismiss();
            oneKeyRegisterDialog = null;
        }
        DialogHelper.closeUserDialog(context);
    }


    @Override
    public void OnRegSuccessed(String userName, String password) {
        Ct108Toast.makeText(context, "恭喜您，注册成功", Toast.LENGTH_LONG).show();

        // Whether the credentials dialog appears depends on the "showonekeyregisterdialog" config
        // entry.
        if (ConfigReader.getInstance().isSupoort("showonekeyregisterdialog")) {
            InitUI(userName, password);
        } else {
            UserData.onLogin(context, new MCallBack() {

                @Override
                public void onCompleted(int errorcode, String description,
                                        HashMap<String, Object> params) {
                    DialogHelper.closeUserDialog(context);
                }

            });
        }
    }

    @Override
    public void OnRegFaild(String msg) {
        // The failure message is appended to a fixed prefix before the login dialog is reopened.
        Ct108Toast.makeText(context, "注册失败:" + msg, Toast.LENGTH_LONG).show();
        DialogHelper.closeUserDialog(context);
        Ct108UserSdk.ShowLoginDialog();
    }

    @Override
    public void OnDestroy() {

    }
}
