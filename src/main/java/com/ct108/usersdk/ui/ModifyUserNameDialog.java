/*
 * Presents a dialog for changing the signed-in user's name. The constructor builds the view, and
 * show() wraps it in an alert dialog. On save, onClick validates the typed name and passes it to
 * UserInfoHelper.updateUsername, with this dialog as the listener. The result comes back through
 * onModifyUsernameCompleted, which hides the loading indicator shown at submit time and then
 * either closes the dialog or shows the error. The current name is read from the UserData
 * singleton, both for display and for the check on whether it may be changed.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.UnicodeHelper;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.Ct108TextChangedListener;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnModifyUsernameListener;
import com.ct108.usersdk.logic.UserInfoHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

public class ModifyUserNameDialog extends BaseDialog implements View.OnClickListener,OnModifyUsernameListener {

  /**
   * Inflated once in init, so show() puts the same view into each dialog it creates.
   */
  private View view;
  /**
   * Null until show() runs and again after close(), so a second close() does not dismiss again.
   */
  private Dialog dialog;
  private EditText inputname;
  private TextView errorName;
  /**
   * Resource ids are looked up by name at runtime, and onClick compares them against the clicked
   * view's id.
   */
  private int Button_save,Button_back,Button_clear,Button_shutdown_button;
  private ImageButton buttonClear;
  public ModifyUserNameDialog(Context context,String dialogstring){
    super(context, dialogstring);
    init();
  }
  private void init()
  {
    view = LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context,"layout","ct108_modify_username"), null);
    Button_save = PackageUtils.getIdByName(context,"id","save");
    view.findViewById(Button_save).setOnClickListener(this);
    Button_back = PackageUtils.getIdByName(context,"id","back");
    view.findViewById(Button_back).setOnClickListener(this);
    Button_clear = PackageUtils.getIdByName(context,"id","username_clear");
    buttonClear = (ImageButton)view.findViewById(Button_clear);
    buttonClear.setOnClickListener(this);

    // INVISIBLE keeps the button's space in the layout; needBackButton also decides what the back
    // key does in show().
    if (!needBackButton()) {
      findViewByName(view, "back").setVisibility(View.INVISIBLE);
    }
    TextView tv = (TextView)view.findViewById(PackageUtils.getIdByName(context,"id","username"));
    tv.setText(UserData.getInstance().getUserName());
    inputname = (EditText)view.findViewById(PackageUtils.getIdByName(context,"id","user"));

    errorName = (TextView)view.findViewById(PackageUtils.getIdByName(context,"id","errorName"));
    Button_shutdown_button = PackageUtils.getIdByName(context,"id","shutdown_button");
    view.findViewById(Button_shutdown_button).setOnClickListener(this);
    // The clear button follows the field: it is hidden while the text is empty and shown
    // otherwise.
    inputname.addTextChangedListener(new Ct108TextChangedListener() {
      @Override
      public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        if (inputname.getText().toString().equals("")) {
          buttonClear.setVisibility(View.GONE);
        } else {
          buttonClear.setVisibility(View.VISIBLE);
        }
      }
    });

  }

  public void show()
  {
    // A new dialog is created on each call, and the key listener is attached after it is shown;
    // before this, close() only calls closeUserDialog.
    dialog = Utility.createAlertDialog(context, view);
    dialog.show();
    this.dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
      @Override
      public boolean onBackKeyClicked() {
        // With a back button, the back key closes this dialog, reopens the one named by
        // dialogstring and returns true to consume the key; without one, it closes and returns
        // false.
        if(needBackButton()){
          close();
          DialogHelper.showUserDialog(dialogstring);
          return true;
        } else {
          close();
        }
        return false;
      }
    });
  }
  public void close(){
    if(dialog!=null){
      dialog.dismiss();
      dialog = null;
    }
    // Runs even when the dialog is already null.
    DialogHelper.closeUserDialog(context);
  }
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == Button_shutdown_button)
    {
      close();
    }
    else if(Button_back == id)
    {
      close();
      DialogHelper.showUserDialog(dialogstring);
    }
    else if(Button_save == id)
    {
        String name = inputname.getText().toString();
        // When the current name cannot be modified, save does nothing at all: no error is shown
        // and no request is sent.
        if (Utility.isNameCanBeModify(UserData.getInstance().getUserName())) {
          // The name is rejected if any check fails: isVaildName is false, its bytes are not
          // UTF-8, or it is made only of digits; for example, "12345" fails the last check.
          if (!Utility.isVaildName(name) || !UnicodeHelper.isUTF8(name.getBytes()) || Utility.isPureNumber(name)) {
            showError("用户名不符合规范");
          } else {
            // Clears any earlier error; the loading indicator shown after the request is hidden
            // again in onModifyUsernameCompleted.
            errorName.setVisibility(View.INVISIBLE);
            UserInfoHelper user = new UserInfoHelper();
            user.updateUsername(name,this);
            showLoading();
          }
        }
    }
    if (Button_clear==id) {
      // Setting empty text fires the watcher, which then hides the clear button.
      inputname.setText("");
    }
  }
  /**
   * Reopens the dialog named by dialogstring only when a back button is in use; it is called after
   * a successful save.
   */
  public void showBackDialog(){
    if(needBackButton()){
      DialogHelper.showUserDialog(dialogstring);
    }
  }

  public void showError(String msg){
    errorName.setVisibility(View.VISIBLE);
    errorName.setText(msg);
  }

  @Override
  public void onModifyUsernameCompleted(boolean issucceed, String msg){
      // On success, the toast shows, the back dialog is requested and then this one closes; on
      // failure, a null or empty message is replaced by a fixed fallback text, so the error line
      // is never blank.
      hideLoading();
      if(issucceed){
        Ct108Toast.makeText(context, "用户名修改成功", Toast.LENGTH_LONG).show();
        showBackDialog();
        close();
      }
      else
      {
        if(msg==null||msg.equals(""))
        msg = "未知错误";
        showError(msg);
      }
  }
}
