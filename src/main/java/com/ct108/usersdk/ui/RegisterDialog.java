/*
 * Runs the registration dialog, which holds a phone tab and a username tab in a ViewPager and
 * keeps the tab headers and underline images in step with the current page. init builds both tab
 * views with this dialog as their result listener, chooses the tab order from AppProtocol's first
 * register type, and selects the first tab. When UserData shows the dialog was reached from the
 * prompt dialog, that flag decides the starting tab instead. show() wraps the layout in a dialog,
 * and the back key or back button returns to the login dialog. A successful registration logs the
 * user in and closes the dialog when the login callback returns.
 */
package com.ct108.usersdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.plugin.AppProtocol;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnAndroidBackKeyClickedListener;
import com.ct108.usersdk.listener.OnSendSmsCodeListener;
import com.ct108.usersdk.logic.Register;
import com.ct108.usersdk.tools.Ct108Toast;
import com.ct108.usersdk.tools.DialogHelper;
import com.ct108.usersdk.tools.InjectHandlerEvent;
import com.ct108.usersdk.tools.MyPagerAdapter;
import com.ct108.usersdk.tools.Unitchange;
import com.ct108.usersdk.tools.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterDialog extends BaseDialog implements View.OnClickListener, Register.RegisterCompleted, OnSendSmsCodeListener {
    private LinearLayout layout_registerbyusername;
    private LinearLayout layout_registerbyphone;
    private LinearLayout layout;
    private TextView registerbyusername;
    private TextView registerbyphone;
    private ImageView lineleft;
    private ImageView lineright;
    private Dialog personalityRegisterDialog;
    private ViewPager mPager;
    private List<View> listViews;
    /**
     * Page positions of the two tabs, always 0 and 1 in some order; init sets them before
     * InitViewPager, which reads them to order the pages.
     */
    private int TAB_registerbyphone;
    private int TAB_registerbyusername;
    public RegisterDialog(Context _context, String _dialogstring) {
        super(_context, _dialogstring);
        init();
    }

    private void init() {
        layout = findLayoutByName("ct108_register_frame");
        registerbyphone = (TextView)setOnClickListener(layout, "registerbyphone", this);
        lineleft = (ImageView)findViewByName(layout, "line_one");
        lineright = (ImageView)findViewByName(layout, "line_two");
        registerbyusername = (TextView)setOnClickListener(layout, "registerbyusername", this);
        setOnClickListener(layout, "back", this);

        // Both tab layouts must exist before InitViewPager adds them to the pager's page list.
        init_registerbyphone_layout();
        init_registerbyusername_layout();
        // Each header is 100dp wide. The right header's 105dp left margin places it 5dp after the
        // left header ends.
        int width = Unitchange.dip2px(context, 100);
        int height = Unitchange.dip2px(context, 33);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                width, height);
        leftParams.setMargins(Unitchange.dip2px(context, 0), Unitchange
                .dip2px(context, 0), Unitchange.dip2px(context, 0), Unitchange.dip2px(context, 0));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                width, height);
        rightParams.setMargins(Unitchange.dip2px(context, 105), Unitchange
                .dip2px(context, 0), Unitchange.dip2px(context, 0), Unitchange.dip2px(context, 0));
        // "mobile" puts the phone tab first; any other value puts the username tab first.
        if (AppProtocol.getInstance().getFirstRegisterType().equals("mobile")) {
            TAB_registerbyphone = 0;
            TAB_registerbyusername = 1;

            registerbyphone.setLayoutParams(leftParams);
            registerbyusername.setLayoutParams(rightParams);
            InitViewPager();
            SwitchToRegisterByPhone();
        } else {
            TAB_registerbyphone = 1;
            TAB_registerbyusername = 0;

            registerbyphone.setLayoutParams(rightParams);
            registerbyusername.setLayoutParams(leftParams);
            InitViewPager();
            SwitchToRegisterByUsername();
        }

        // This runs after both tabs are built, so the username tab has already read the prompt
        // flags in its own init. Clearing isFromPromptDialog here stops the next build from
        // applying the override again.
        if (UserData.getInstance().isFromPromptDialog()) {
            if (UserData.getInstance().isGoToUsernameRegister()) {
                SwitchToRegisterByUsername();
            }
            else {
                SwitchToRegisterByPhone();
            }
            UserData.getInstance().setFromPromptRight(true);
            UserData.getInstance().setFromPromptDialog(false);
        }

    }

    private void init_registerbyusername_layout() {
        RegisterByUsernameTabView tab = new RegisterByUsernameTabView(context, this);
        layout_registerbyusername = tab.getLinearLayout();
    }

    private void init_registerbyphone_layout() {
        RegisterByPhoneTabView tab = new RegisterByPhoneTabView(context, this, this);
        layout_registerbyphone = tab.getLinearLayout();
    }

    /**
     * The underline shown depends on the tab's position, not on which tab it is. Page swipes call
     * back into these methods, so taps and swipes end in the same state.
     */
    private void SwitchToRegisterByUsername() {
        if (TAB_registerbyusername == 0) {
            lineleft.setVisibility(View.VISIBLE);
            lineright.setVisibility(View.INVISIBLE);
        } else {
            lineright.setVisibility(View.VISIBLE);
            lineleft.setVisibility(View.INVISIBLE);
        }
        registerbyusername.setSelected(true);
        registerbyphone.setSelected(false);
        mPager.setCurrentItem(TAB_registerbyusername);
    }

    private void SwitchToRegisterByPhone() {
        if (TAB_registerbyphone == 0) {
            lineleft.setVisibility(View.VISIBLE);
            lineright.setVisibility(View.INVISIBLE);
        } else {
            lineright.setVisibility(View.VISIBLE);
            lineleft.setVisibility(View.INVISIBLE);
        }
        registerbyusername.setSelected(false);
        registerbyphone.setSelected(true);
        mPager.setCurrentItem(TAB_registerbyphone);
    }

    public void show() {

        // A new dialog is built on each call; the back-key handler returns true, so the key is
        // consumed and goes only to onback.
        personalityRegisterDialog = Utility.createAlertDialog(context, layout);
        personalityRegisterDialog.show();
        personalityRegisterDialog
                .setOnKeyListener(new OnAndroidBackKeyClickedListener() {
                    @Override
                    public boolean onBackKeyClicked() {
                        onback();
                        return true;
                    }
                });
    }
    
    /**
     * The name matches the view name registered in init; onClick hands each click to onExcuteClick
     * with the view id. This handler switches to the username tab.
     */
    @InjectHandlerEvent(name = "registerbyusername")
    private void onSwitchToPhoneReset() {
        SwitchToRegisterByUsername();
    }
    
    @InjectHandlerEvent(name = "registerbyphone")
    private void onSwitchToPhoneFind() {
        SwitchToRegisterByPhone();
    }
    @InjectHandlerEvent(name = "back")
    private void onback() {
        // The login dialog is requested before this dialog is torn down.
        showLoginDialog();
        this.OnDestroy();
    }
    private void showLoginDialog() {
        Ct108UserSdk.ShowLoginDialog();
    }
    @Override
    public void OnDestroy() {
        // The null check means a repeated call does not dismiss the dialog twice; closeUserDialog
        // still runs every time.
        if (personalityRegisterDialog != null) {
            personalityRegisterDialog.dismiss();
            personalityRegisterDialog = null;
        }
        DialogHelper.closeUserDialog(context);
    }

    @Override
    public void onClick(View v) {
        onExcuteClick(this, v.getId());
    }


    @Override
    public void OnRegSuccessed(String userName, String password) {
        // The login result is not checked: the dialog closes whatever error code comes back.
        UserData.onLogin(context, new MCallBack() {

            @Override
            public void onCompleted(int errorcode, String description,
                                    HashMap<String, Object> params) {
                OnDestroy();
            }

        });
    }

    @Override
    public void OnRegFaild(String msg) {
    }

    @Override
    public void onSendSmsCodeCompleted(boolean successed, String msg) {
        // The loading indicator is hidden whatever the result, and a toast appears only on
        // failure, with a default message when msg is null or empty.
        hideLoading();

        if (!successed) {
            String s = (msg == null || msg.equals("")) ? "未知错误" : msg;
            Ct108Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestStartSendSms() {
        showLoading();
    }
    @Override
    public void onBerforSendSms() {
        hideLoading();
    }

    private void InitViewPager() {

        mPager = (ViewPager) layout.findViewById(PackageUtils.getIdByName(context, "id", "vPager"));
        listViews = new ArrayList<View>();
        // The page list follows the TAB indices, so the page at a position is always the tab with
        // that index.
        if (TAB_registerbyphone == 0) {
            listViews.add(layout_registerbyphone);
            listViews.add(layout_registerbyusername);
        } else {
            listViews.add(layout_registerbyusername);
            listViews.add(layout_registerbyphone);
        }
        mPager.setAdapter(new MyPagerAdapter(listViews));
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Any position other than the phone index is treated as the username tab.
                if (TAB_registerbyphone == position) {
                    SwitchToRegisterByPhone();
                } else {
                    SwitchToRegisterByUsername();
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
