/*
 * Maps dialog names to static handlers through @InjectHandlerEvent; several of these are the names
 * Ct108UserSdk passes to DialogHelper.showUserDialog. Each handler treats its Context as an
 * Activity, reads its arguments from that Activity's intent extras, and then builds and shows one
 * dialog. Almost every dialog also gets the "DialogString" extra. Handlers for account screens
 * first call checkUserLogined, and modifyname also checks that the name may be changed; a failed
 * check shows a toast and closes the dialog. Login, registration, password recovery, hardware-info
 * password, activity and prompt handlers skip the login check.
 */
package com.ct108.sdk.usercenter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.Utility;
import com.ct108.usersdk.ui.AccountManagerDialog;
import com.ct108.usersdk.ui.AccountManagerSimpleDialog;
import com.ct108.usersdk.ui.AccountToActive;
import com.ct108.usersdk.ui.FindPasswordByCustomerService;
import com.ct108.usersdk.ui.FindPasswordByHIDialog;
import com.ct108.usersdk.ui.FindPasswordByPhoneDialog;
import com.ct108.usersdk.ui.FindPasswordInputUsernameDialog;
import com.ct108.usersdk.ui.LoginDialog;
import com.ct108.usersdk.ui.MobileLoginDialog;
import com.ct108.usersdk.ui.ModifyMobileLoginDialog;
import com.ct108.usersdk.ui.ModifyNameAndPasswordDialog;
import com.ct108.usersdk.ui.ModifyPasswordByPasswordDialog;
import com.ct108.usersdk.ui.ModifyPasswordByPhoneDialog;
import com.ct108.usersdk.ui.ModifyUserNameDialog;
import com.ct108.usersdk.ui.ModifyUserSexDialog;
import com.ct108.usersdk.ui.OpenMobileLoginDialog;
import com.ct108.usersdk.ui.PhoneBindDialog;
import com.ct108.usersdk.ui.PhoneBindOpeningDialog;
import com.ct108.usersdk.ui.PhoneBindUnOpenDialog;
import com.ct108.usersdk.ui.PhoneBindedDialog;
import com.ct108.usersdk.ui.PhoneUnbindDialog;
import com.ct108.usersdk.ui.PromptDialog;
import com.ct108.usersdk.ui.RegisterDialog;
import com.ct108.usersdk.ui.RegisterOnekeyDialog;
import com.ct108.usersdk.ui.VerifyHadBindMobileDialog;

import java.util.HashMap;

public class UserCenter {
   /**
    * Returns false after warning and closing the dialog, so the caller can skip building its dialog.
    */
   private static boolean checkUserLogined (Context context)
    {
        // 获取用户名，检查用户是否已登录，未登录则关闭UserDialog
		String userName = UserData.getInstance().getUserName();
        // Login is judged only by a non-empty user name, not by UserData's logged-in flag.
        if(userName == null || TextUtils.isEmpty(userName))
        {
            Ct108Toast.makeText(context,"用户未登录", Toast.LENGTH_SHORT).show();
            DialogHelper.closeUserDialog(context);
            return false;
        }
        return true;
    }

   /**
    * Asks Utility.isNameCanBeModify about the current user name; on false it shows a long toast
    * and closes the dialog, the same way checkUserLogined does.
    */
   private static boolean checkUsernameCanBeModified(Context context){
       boolean isNameCanBeModify = Utility.isNameCanBeModify(UserData.getInstance().getUserName());
       boolean retFlag =  true;
        if(!isNameCanBeModify){
            Ct108Toast.makeText(context, "该用户名不可被修改", Toast.LENGTH_LONG).show();
            DialogHelper.closeUserDialog(context);
            retFlag = false;
        }
       return retFlag;
   }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; getStringExtra gives
     * null when the intent has no "DialogString" extra, and that null is passed on to the dialog.
     */
    private static String getDialogString(Context context){
        Activity act = (Activity) context;
        return act.getIntent().getStringExtra("DialogString");
    }

	
	/*
     * 进入个人中心
	 */
	@InjectHandlerEvent(name = "DIALOG_USER_CENTER")
	public  static void enterUserCenterModifyBasicInfo(Context context) {
		// Each guarded handler returns here, before reading the intent, when no user name is set.
		if (!checkUserLogined(context)) return;
		new AccountManagerDialog(context,getDialogString(context)).show();
	}

	/*
     * 切换账号
	 */
	@InjectHandlerEvent(name = "DIALOG_USER_SWITCHACCOUNT")
	public static void switchAccount(Context context) {
		// Differs from autoLogin only in the final flag, which is false here; the LoginDialog is
		// constructed without a call to show().
		new LoginDialog(context,getDialogString(context),false);
	}
	
	/*
     *  切换账号（简版）
	 */
	@InjectHandlerEvent(name = "DIALOG_USER_SWITCHACCOUNT_SIMGLR")
	public static void switchAccountSimple(Context context) {
		// A simpler account manager with its own name and no login check.
		new AccountManagerSimpleDialog(context, getDialogString(context)).show();
	}
	
	
	/*
     * 自动登录
	 */
	@InjectHandlerEvent(name = "DIALOG_USER_AUTOLOGIN")
	public  static void  autoLogin(Context context){
		// Same LoginDialog as switchAccount with the flag set to true; Ct108UserSdk.AutoLogin
		// routes here while the last login succeeded.
		new LoginDialog(context,getDialogString(context),true);
	}

	/*
     * 普通先注册
     */
	@InjectHandlerEvent(name = "DIALOG_USER_REGISTER_NORMAL")
	public static void registerNormal(Context context) {
		 // Opened with no login check.
		 RegisterDialog  register_dialog= new RegisterDialog(context,getDialogString(context));
		 register_dialog.show();
	  }



	/*
     *   一键注册
     */
	@InjectHandlerEvent(name = "DIALOG_USER_REGISTER_ONEKEY")
	public static void registeroneKey(Context context) {
		 // Unlike the other handlers, this one passes no dialog string and opens through
		 // showOneKeyRegister rather than show.
		 RegisterOnekeyDialog  one_dialog= new RegisterOnekeyDialog(context);
		 one_dialog.showOneKeyRegister();
	  }
	

	
	/*
     *  解绑手机
	 */
	@InjectHandlerEvent(name = "DIALOG_USER_MOBILEUNBIND")
	public static void unbindmobile(Context context) {
		if (!checkUserLogined(context)) return;
		// ONLY_UNBIND selects the plain unbind flow; unbindandbindmobile passes UNBIND_AND_BIND to
		// the same dialog class instead.
		PhoneUnbindDialog dialog = new PhoneUnbindDialog(context, getDialogString(context),PhoneUnbindDialog.ONLY_UNBIND);
		dialog.show();
	}


    /*
     * 解绑后直接绑定新的手机号码
    */
     @InjectHandlerEvent(name = "DIALOG_USER_MOBILEUNBINDANDBIND")
      public static void unbindandbindmobile (Context context){
            if (!checkUserLogined(context)) return;
           PhoneUnbindDialog dialog = new PhoneUnbindDialog(context,getDialogString(context),PhoneUnbindDialog.UNBIND_AND_BIND);
           dialog.show();

          }


	/*
     *绑定手机
	*/
	@InjectHandlerEvent(name = "DIALOG_USER_MOBILEBIND")
	public static void bindmobile(Context context) {
		if (!checkUserLogined(context)) return;
		PhoneBindDialog dialog = new PhoneBindDialog(context,getDialogString(context));
		dialog.show();
	}




    /*
         *已经绑定过手机，但是没有开启短信登录
      */
    @InjectHandlerEvent(name = "DIALOG_USER_MOBILEBINDED_AND_UNOPEN")
    public static void  bindedandunopenmobile(Context context){
              if (!checkUserLogined(context)) return;
              // Ct108UserSdk opens this when the phone is bound but SMS login is off.
              PhoneBindUnOpenDialog dialog = new PhoneBindUnOpenDialog(context,getDialogString(context));
        dialog.show();
    }



    /*
       *已经绑定手机,并且是开启短信登陆的
     */
    @InjectHandlerEvent(name = "DIALOG_BIND_OPENING")
    public static void bindedandopeningmobile(Context context){
            if (!checkUserLogined(context)) return;
              // Starts as "", so a missing extra compares unequal to "YES" and yields false. The
              // match is exact and case-sensitive, so "yes" also yields false, while "YES" passes
              // true to the dialog.
              String isFromUserCenter ="";
              Activity act = (Activity) context;
                if(act.getIntent().hasExtra("IsFromUserCenter")){
                    isFromUserCenter = act.getIntent().getStringExtra("IsFromUserCenter");
                }
                if(isFromUserCenter.equals("YES")){
                    new PhoneBindOpeningDialog(context,getDialogString(context),true).show();
                    }else{
                    new PhoneBindOpeningDialog(context,getDialogString(context),false).show();
                    }
                    }



	/*
     * 修改用户名
	*/

	@InjectHandlerEvent(name = "DIALOG_USER_MODIFYNAME")
	public static void modifyname(Context context) {
		if (!checkUserLogined(context)) return;
	    // The rename check runs second, on the user name that checkUserLogined has just confirmed
	    // is set; if either check fails, no dialog is built.
	    if(checkUsernameCanBeModified(context)){
		new ModifyUserNameDialog(context,getDialogString(context)).show();
	     }
	}
	


	/*
 	*修改性别
 	*/
	@InjectHandlerEvent(name = "DIALOG_USER_MODIFYSEX")
	public static void modifysex(Context context) {
		if (!checkUserLogined(context)) return;
	 new ModifyUserSexDialog(context,getDialogString(context)).show();
	}
	
	
	/*
     * 已经绑定了手机
	 */
	@InjectHandlerEvent(name = "DIALOG_USER_MOBILEBINDED")
	public static void phonebinded(Context context) {
		if (!checkUserLogined(context)) return;
	  // Ct108UserSdk opens this when the phone is bound and SMS login is on.
	  new PhoneBindedDialog(context,getDialogString(context)).show();
	}
	
	
	/*
     *用手机验证修改密码
     */

	@InjectHandlerEvent(name = "DIALOG_USER_MODIFYPWDBYPHONE")
	public static void modifypasswordbyphone(Context context) {
		if (!checkUserLogined(context)) return;
		// Ct108UserSdk.ShowModifyPasswordDialog picks this when the phone is bound.
		ModifyPasswordByPhoneDialog dialog = new ModifyPasswordByPhoneDialog(context,getDialogString(context));
        dialog.show();
	}
	
	
	/*
     *用硬件鉴权修改密码
 	*/
	@InjectHandlerEvent(name = "DIALOG_USER_MODIFYPWDBYHARDINFO")
	public static void modifypasswordbyhardinfo(Context context) {
        // No login check here; the user name comes from the "UserName" extra and is null when that
        // extra is absent.
        Activity act = (Activity) context;
        String username = act.getIntent().getStringExtra("UserName");
		FindPasswordByHIDialog dialog = new FindPasswordByHIDialog(context, getDialogString(context),username);
        dialog.show();
	}
	
	/*
     *用密码验证修改密码
 	*/
	@InjectHandlerEvent(name = "DIALOG_USER_MODIFYPWDBYPASSWORD")
	public static void modifypasswordbypassword(Context context) {
		if (!checkUserLogined(context)) return;
		// ShowModifyPasswordDialog falls back to this for accounts with neither a bound phone nor
		// mobile registration.
		ModifyPasswordByPasswordDialog dialog = new ModifyPasswordByPasswordDialog(context,getDialogString(context));
        dialog.show();
	}
	
	/*
	 * 是个跳转dialog
*/
	@InjectHandlerEvent(name = "DIALOG_USER_ACTIVITY")
	public static void userActivity(Context context) {
		Activity act = (Activity) context;
        // The "ActiveUrl" extra is the only input; AccountToActive gets no dialog string and opens
        // through its own Show method.
        String url = act.getIntent().getStringExtra("ActiveUrl");
		AccountToActive ata = new AccountToActive(context,url);
		ata.Show();
	}
	
	/*
     * 根据账号和密码登录
 	*/
	@InjectHandlerEvent(name = "DIALOG_USER_LOGINBYUSERINFO")
	public static void loginByUserInfo(Context context) {
		 Activity act = (Activity) context;
	     // Reads back the "UserName" and "Password" keys that Ct108UserSdk.LoginByUserinfo puts in
	     // its map; this LoginDialog constructor takes the credentials in place of the auto-login
	     // flag.
	     String username = act.getIntent().getStringExtra("UserName");
	     String password = act.getIntent().getStringExtra("Password");
		new LoginDialog(context,getDialogString(context),username,password);
	}
	

	/*
	 * 输入账户名界面
	 */
	@InjectHandlerEvent(name = "DIALOG_INPUT_USERNAME")
	  public static void switchToInputUsernameDialog(Context context) {
	    	Activity act = (Activity) context;
	        // The "UserName" extra, null when absent, goes to the dialog without a login check.
	        String name = act.getIntent().getStringExtra("UserName");
			FindPasswordInputUsernameDialog dialog = new FindPasswordInputUsernameDialog(context,getDialogString(context),name);
			dialog.show();
		}
	

   /*
	* 用手机方式找回密码
 	*/
	@InjectHandlerEvent(name = "DIALOG_FIND_PASSWORD_BY_PHONE")
	public static void switchToFindPasswordByPhoneDialog(Context context) {
		Activity act = (Activity) context;
		String username = act.getIntent().getStringExtra("UserName");
		// Either extra reaches the dialog as null when the intent lacks it.
		String mobile = act.getIntent().getStringExtra("MobilePhone");
		FindPasswordByPhoneDialog dialog = new FindPasswordByPhoneDialog(context,getDialogString(context),username,mobile);
		dialog.show();
	}

   /*
     * 通过客服找回密码
    */
	@InjectHandlerEvent(name = "DIALOG_FIND_PASSWORD_BY_CUSTOMERSERVICE")
	public static void switchToFindPasswordByCustomerServiceDialog(Context context) {
		new FindPasswordByCustomerService(context,getDialogString(context)).show();
	}

    /*
       * modifyNameandpassword
      */
       @InjectHandlerEvent(name = "DIALOG_MODIFY_USERNAME_AND_PASSWORD")
         public static void switchToModifyUserNameAndPasswordDialog(Context context) {
                 if (!checkUserLogined(context)) return;
              new ModifyNameAndPasswordDialog(context,getDialogString(context)).show();
       }

    /*
       * 开启短信登陆界面
      */
     @InjectHandlerEvent(name = "OPEN_MOBILE_LOGIN")
       public static void  openMobileLoginDialog(Context context){
         if (!checkUserLogined(context)) return;
         // Ct108UserSdk also routes here from ShowBindUnbindPhoneDialog when no phone is bound.
         new OpenMobileLoginDialog(context,getDialogString(context)).show();
       }


   /*
        *修改手机动态口令登录界面，区分是否从我的账户界面跳转过来
     */
    @InjectHandlerEvent(name = "MODIFY_MOBILE_LOGIN")
    public static void modifyMobileLoginDialog(Context context){
                if (!checkUserLogined(context)) return;
            // Same "YES" test as bindedandopeningmobile: only an exact "YES" extra makes the flag
            // true.
            String isFromUserCenter ="";
           Activity act = (Activity) context;
             if(act.getIntent().hasExtra("IsFromUserCenter")){
               isFromUserCenter = act.getIntent().getStringExtra("IsFromUserCenter");
               }
        if(isFromUserCenter.equals("YES")){
            new ModifyMobileLoginDialog(context, getDialogString(context), true).show();
           }else{
                new ModifyMobileLoginDialog(context, getDialogString(context), false).show();
           }
    }

    /*
        *验证是否之前已经绑定过手机，区分是否从我的账户界面跳转过来
     */
    @InjectHandlerEvent(name = "VERIFY_HADBIND_MOBILE")
    public static void verifyHadBindMobileDialog(Context context) {
             if (!checkUserLogined(context)) return;
            // Reached from Ct108UserSdk.ShowUnbindPhoneDialog and ShowVerifyHadBindDialog; the
            // flag follows the same exact "YES" rule as the other IsFromUserCenter readers.
            String isFromUserCenter ="";
            Activity act = (Activity) context;
           if(act.getIntent().hasExtra("IsFromUserCenter")){
              isFromUserCenter = act.getIntent().getStringExtra("IsFromUserCenter");
            }
      if(isFromUserCenter.equals("YES")){
          new VerifyHadBindMobileDialog(context,getDialogString(context),true).show();
         }else{
          new VerifyHadBindMobileDialog(context,getDialogString(context),false).show();
        }
    }
     

     /*
         * 手机短信登录界面
     */

       @InjectHandlerEvent(name = "DIALOG_MOBILE_SMS_LOGINS")
        public static void mobileSmsLoginDialog(Context context){
                 if (!checkUserLogined(context)) return;
              // Unlike the login dialogs, this SMS login screen requires a set user name first.
              new MobileLoginDialog(context,getDialogString(context)).show();
          }







	/*
     *弹出提示框
 	*/
	@InjectHandlerEvent(name = "DIALOG_PROMPT")
	public static void promptDialog(Context context) {
		Activity act = (Activity) context;

		// Only extras that are present are copied, so PromptDialog sees missing keys rather than
		// null values; an intent carrying just "DialogContent" yields a one-entry map.
		HashMap<String, Object>map = new HashMap<String, Object>();

        if (act.getIntent().hasExtra("DialogContent")) {
            map.put("DialogContent", act.getIntent().getStringExtra("DialogContent"));
        }
        if (act.getIntent().hasExtra("DialogButtonLeft")) {
        	map.put("DialogButtonLeft", act.getIntent().getStringExtra("DialogButtonLeft"));
		}
        if (act.getIntent().hasExtra("DialogButtonRight")) {
        	map.put("DialogButtonRight", act.getIntent().getStringExtra("DialogButtonRight"));
		}
		new PromptDialog(context,getDialogString(context),map).show();
	}  
}
