/*
 * Presents a dialog for choosing the user's gender with two rows and saving it through
 * UserInfoHelper.updateUserGender. The field sex holds the selection: 0 for the male row and 1 for
 * the female row. It starts at 1 only when UserData reports 1, and row clicks change it together
 * with the radio checks. Save sends a request only when sex differs from the stored value and
 * shows a loading indicator. onModifySexCompleted then hides the indicator and either closes the
 * dialog or shows the error.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnModifySexListener;
import com.ct108.usersdk.logic.UserInfoHelper;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.Utility;

public class ModifyUserSexDialog extends BaseDialog implements View.OnClickListener,OnModifySexListener {
  private View view;
  private Dialog dialog;
  /**
   * Ids of inner buttons that init makes non-clickable; onClick never compares against them.
   */
  private int Button_male,Button_female;
  private int Button_save,Button_back,Button_shutdown_button;
  /**
   * Ids of the two row containers, whose clicks are what change the selection.
   */
  private int layout_male;
  private int layout_female;
  private RadioButton female,male;
  private int RadioButton_male,RadioButton_female;
  private int error_msg;
  /**
   * Current selection; it starts at 0, so any stored value other than 1 leaves sex at 0.
   */
  private int sex = 0;
  private TextView errortext;
  public ModifyUserSexDialog(Context context,String dialogstring){
      super(context, dialogstring);
      init();
  }

  private void init(){
    view = LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context,"layout","ct108_modify_sex"), null);
    layout_male = PackageUtils.getIdByName(context,"id","layout_male");
    layout_female = PackageUtils.getIdByName(context,"id","layout_female");
    view.findViewById(layout_male).setOnClickListener(this);
    view.findViewById(layout_female).setOnClickListener(this);

    Button_save = PackageUtils.getIdByName(context,"id","save");
    view.findViewById(Button_save).setOnClickListener(this);
    Button_back = PackageUtils.getIdByName(context,"id","back");
    view.findViewById(Button_back).setOnClickListener(this);
    if (!needBackButton()) {
      findViewByName(view, "back").setVisibility(View.INVISIBLE);
    }
    Button_shutdown_button = PackageUtils.getIdByName(context,"id","shutdown_button");
    view.findViewById(Button_shutdown_button).setOnClickListener(this);

    Button_male = PackageUtils.getIdByName(context,"id","buttonmale");
    Button_female = PackageUtils.getIdByName(context,"id","buttonfemale");
    error_msg = PackageUtils.getIdByName(context,"id","errorName");
    // Inner buttons and radios are made non-clickable so they do not take taps themselves;
    // selection then changes only through the row listeners, which keeps sex and the checks in
    // step.
    view.findViewById(Button_male).setClickable(false);
    view.findViewById(Button_female).setClickable(false);
    RadioButton_male = PackageUtils.getIdByName(context,"id","male");
    male = (RadioButton)view.findViewById(RadioButton_male);
    male.setClickable(false);
    RadioButton_female = PackageUtils.getIdByName(context,"id","female");
    female = (RadioButton)view.findViewById(RadioButton_female);
    female.setClickable(false);

    // Only the stored value 1 is handled here; for any other value the radio checks stay as the
    // layout defines them.
    if(UserData.getInstance().getSex() == 1){
      sex=1;
      male.setChecked(false);
      female.setChecked(true);
    }

    errortext = (TextView)view.findViewById(error_msg);
  }

  private void showErrorText(String msg){
    errortext.setText(msg);
    errortext.setVisibility(View.VISIBLE);
  }

  private void hideErrorText(){
    errortext.setText("");
    // INVISIBLE keeps the error line's space, so the layout does not shift when an error appears.
    errortext.setVisibility(View.INVISIBLE);
  }


  public void show(){
    dialog = Utility.createAlertDialog(context, view);
    dialog.show();
    this.dialog.setOnKeyListener(new OnAndroidBackKeyClickedListener() {
      @Override
      public boolean onBackKeyClicked() {
        // With a back button, the back key closes this dialog, reopens the one named by
        // dialogstring and consumes the key; otherwise it only closes and returns false.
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
    // The dialog is nulled after dismissing, so repeated close() calls dismiss only once, while
    // closeUserDialog still runs each time.
    if(dialog!=null){
      dialog.dismiss();
      dialog = null;
    }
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
      // Example: if the stored value is 1 and the female row is still selected, 1 equals 1, so the
      // error shows and nothing is sent; tapping the male row first sets sex to 0, and save then
      // sends updateUserGender(0, this).
      if(UserData.getInstance().getSex()==sex){
        showErrorText("未检测到用户性别被修改");
      }
      else{
        hideErrorText();
        UserInfoHelper user = new UserInfoHelper();
        user.updateUserGender(sex,this);
        showLoading();

      }
    }
    // Each row click sets sex and checks its own radio while unchecking the other, so after any
    // row click exactly one radio is checked.
    if(layout_male == id)
    {
      sex=0;
      male.setChecked(true);
      female.setChecked(false);
    }
    if(layout_female == id)
    {
      sex=1;
      male.setChecked(false);
      female.setChecked(true);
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
  @Override
  public void onModifySexCompleted(boolean issucceed, String msg) {
    // The loading indicator shown on save is hidden first; on failure, a null or empty message is
    // replaced with a fixed fallback text before it is shown.
    hideLoading();
    if(issucceed){
      Ct108Toast.makeText(context, "用户性别修改成功", Toast.LENGTH_LONG).show();
      showBackDialog();
      close();
    }
    else {
      if(msg==null||msg.equals("")) {
        msg = "未知错误";
      }
      showErrorText(msg);
    }
  }
}
