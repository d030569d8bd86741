/*
 * Binds, unbinds, replaces and switches mobile-number login for the current user. Each request
 * method posts UserData's user id, a mobile number and an SMS verify code through UserTask with
 * its own inner callback. On success a callback updates UserData flags, clears a countdown slot
 * and cancels the dialog given to the constructor. It then notifies the matching listener and
 * reports an action number to Ct108UserSdk.onActionCallback. The request methods set phoneNumber,
 * and the bind, open and modify callbacks copy it into UserData. modifyBindPhone unbinds the
 * current number before binding the new one. verifyHadBindMobile stores the SmsToken that
 * modifyMobileLogin later sends.
 */
package com.ct108.usersdk.logic;

import android.app.Dialog;
import android.content.Context;

import com.ct108.sdk.common.Utility;
import com.ct108.sdk.user.MCallBack;
import com.ct108.sdk.user.UserTask;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.sdk.usercenter.UserData;
import com.ct108.usersdk.listener.OnBindPhoneListener;
import com.ct108.usersdk.listener.OnMobileLoginListener;
import com.ct108.usersdk.listener.OnUnBindPhoneListener;
import com.ct108.usersdk.tools.Countdown;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机绑定帮助类
 *
 */
public class UserMobileHelper {
    private Context context;
    /**
     * May be null; every callback cancels it only when it is set and only on success, so a failed
     * request leaves it open.
     */
    private Dialog dialog;
    /**
     * Holds the number of the most recent request; if two requests overlap, the first callback to
     * finish stores the later number.
     */
    private String phoneNumber;
    /**
     * Receives results of bindPhone and also every outcome of modifyBindPhone, including its
     * precondition and unbind failures.
     */
    private OnBindPhoneListener onBindlistener;
    private OnUnBindPhoneListener onUnBindlistener;
    /**
     * Shared by the open, modify, verify and cancel mobile-login flows, which pass the raw
     * response map through.
     */
    private OnMobileLoginListener onMobileLoginListener;

    public void setOnBindPhoneListener(OnBindPhoneListener listener) {
        onBindlistener = listener;
    }

    public void setOnMobileLoginListener(OnMobileLoginListener listener) {
        onMobileLoginListener = listener;
    }

    public void setOnUnBindPhoneListener(OnUnBindPhoneListener unbindlistener) {
        onUnBindlistener = unbindlistener;
    }

    public UserMobileHelper(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    /**
     * 绑定手机.
     *
     * @param mobile 手机号
     * @param code   手机验证码
     */
    public void bindPhone(String mobile, String code) {
        phoneNumber = mobile;
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("UserID", UserData.getInstance().getUserId());
        postData.put("Mobile", mobile);
        // Each request sends its own VerifyCodeType: 7 here, 16 for opening or modifying mobile
        // login, and 4 for unbinding.
        postData.put("VerifyCodeType", 7);
        postData.put("VerifyCode", code);
        postData.put("UserIP", Utility.getIpAddress(context));

        UserTask.bindMobile(postData, new bindCallBack());
    }

    /**
     * 打开手机登录
     */
    public void openMobileLogin(String mobile, String code) {
        phoneNumber = mobile;
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("UserID", UserData.getInstance().getUserId());
        postData.put("Mobile", mobile);
        postData.put("VerifyCodeType", 16);
        postData.put("VerifyCode", code);
        postData.put("UserIP", Utility.getIpAddress(context));

        // Success is reported as action 7, the same action number bindCallBack uses.
        UserTask.openMobileLogin(postData, new openCallBack());
    }

    /**
     * 修改绑定手机的登录接口<BR>
     *
     * @param mobile 手机号
     * @param code   验证码
     */
    public void modifyMobileLogin(String mobile, String code) {
        phoneNumber = mobile;
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("UserID", UserData.getInstance().getUserId());
        postData.put("Mobile", mobile);
        postData.put("VerifyCodeType", 16);
        postData.put("VerifyCode", code);
        // Sends the SmsToken saved by a successful verifyHadBindMobile, so that call has to
        // complete first or an older token is sent.
        postData.put("SmsToken", UserData.getInstance().getSmsToken());
        postData.put("UserIP", Utility.getIpAddress(context));
        UserTask.modifyMobileLogin(postData, new modifyCallBack());
    }

    /**
     * 验证用户是否已绑定手机
     */
    public void verifyHadBindMobile(String code) {
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("UserID", UserData.getInstance().getUserId());
        postData.put("VerifyCode", code);

        // Sends no mobile number; the server checks the code against the account's bound number,
        // and the resulting SmsToken is kept.
        UserTask.VerifyHadBindMobile(postData, new verifyCallBack());
    }

    /**
     * 验证成功后关闭手机登录
     */
    public void cancelMobileLogin(String code) {
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("UserID", UserData.getInstance().getUserId());
        // The number comes from UserData, so it must already reflect the bound phone.
        postData.put("Mobile", UserData.getInstance().getMobile());
        postData.put("VerifyCode", code);

        UserTask.CancelMobileLogon(postData, new cancelCallBack());
    }


    /**
     * 修改绑定的手机号
     */
    public void modifyBindPhone(String oldCheckCode, final String newPhone, final String newCheckCode) {
        final String curMobile = UserData.getInstance().getMobile();
        // Without a valid current number, it reports failure to the bind listener and sends no
        // request.
        if (!com.ct108.usersdk.tools.Utility.isVaildPhonenumber(curMobile)) {
            doBindListener(false, "未绑定手机，不可修改");
            return;
        }
        //解绑手机
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("UserID", UserData.getInstance().getUserId());
        postData.put("UserIP", Utility.getIpAddress(context));
        postData.put("Mobile", curMobile);
        postData.put("VerifyCode", oldCheckCode);
        postData.put("VerifyCodeType", 4);
        UserTask.unBindMobile(postData, new MCallBack() {
            @Override
            public void onCompleted(int e, String msg, HashMap<String, Object> map) {
                // The unbind counts only when both the error code and the StatusCode are 0; either
                // being non-zero stops the chain before any bind.
                if (e == 0 && ((Integer) map.get("StatusCode")).intValue() == 0) {
                    UserData.getInstance().setBindMobile(false);
                    // Clears countdown slot 1, the same slot unbindcallBack clears, before
                    // starting the new bind.
                    Countdown.destoryCountDown(1);
                    //解绑成功，绑定新手机
                    bindPhone(newPhone, newCheckCode);
                } else {
                    // Unbind failures in this chain go to the bind listener, not the unbind
                    // listener, and nothing is reported to Ct108UserSdk.
                    doBindListener(false, msg);
                }
            }
        });
    }

    private void doBindListener(boolean bind, String msg) {
        if (onBindlistener != null) {
            onBindlistener.OnBindPhoneCompleted(bind, msg);
        }
    }

    /***
     * 解绑手机
     */
    public void unBindPhone(String Mobile, String VerifyCode) {
        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("UserID", UserData.getInstance().getUserId());
        postData.put("UserIP", Utility.getIpAddress(context));
        postData.put("Mobile", Mobile);
        postData.put("VerifyCode", VerifyCode);
        postData.put("VerifyCodeType", 4);

        UserTask.unBindMobile(postData, new unbindcallBack());
    }

    /**
     * Success depends on the error code alone; the listener and the action 7 report run on both
     * outcomes.
     */
    private class bindCallBack implements MCallBack {
        @Override
        public void onCompleted(int e, String msg, HashMap<String, Object> map) {
            boolean success = (e == 0);
            if (e == 0) {
                UserData.getInstance().setBindMobile(true);
                UserData.getInstance().setMobile(phoneNumber);
                Countdown.destoryCountDown(0);
                if (dialog != null) {
                    dialog.cancel();
                }
            }
            if (onBindlistener != null) {
                onBindlistener.OnBindPhoneCompleted(success, msg);
            }

            Ct108UserSdk.onActionCallback(7, e, msg);
        }
    }

    /**
     * Marks the number bound and mobile login open, clears countdown slot 4 and reports action 13.
     */
    private class modifyCallBack implements MCallBack {
        @Override
        public void onCompleted(int e, String msg, HashMap<String, Object> map) {
            boolean success = (e == 0);
            if (e == 0) {
                UserData.getInstance().setBindMobile(true);
                UserData.getInstance().setMobile(phoneNumber);
                UserData.getInstance().setOpenMobileLogon(true);
                Countdown.destoryCountDown(4);
                if (dialog != null) {
                    dialog.cancel();
                }
            }
            if (onMobileLoginListener != null) {
                onMobileLoginListener.OnMobileCompleted(success, msg, map);
            }

            Ct108UserSdk.onActionCallback(13, e, msg);
        }
    }

    /**
     * Updates state the same way as modifyCallBack, including slot 4, but reports action 7.
     */
    private class openCallBack implements MCallBack {
        @Override
        public void onCompleted(int e, String msg, HashMap<String, Object> map) {
            boolean success = (e == 0);
            if (e == 0) {
                UserData.getInstance().setBindMobile(true);
                UserData.getInstance().setMobile(phoneNumber);
                UserData.getInstance().setOpenMobileLogon(true);
                Countdown.destoryCountDown(4);
                if (dialog != null) {
                    dialog.cancel();
                }
            }
            if (onMobileLoginListener != null) {
                onMobileLoginListener.OnMobileCompleted(success, msg, map);
            }

            Ct108UserSdk.onActionCallback(7, e, msg);
        }
    }

    private class unbindcallBack implements MCallBack {
        @Override
        public void onCompleted(int e, String msg, HashMap<String, Object> map) {
            boolean success = false;
            // For example, an error code of 0 with a StatusCode of 1 gives the listener false,
            // while the SDK still receives error 0 as action 8.
            if (e == 0 && ((Integer) map.get("StatusCode")).intValue() == 0) {
                UserData.getInstance().setBindMobile(false);
                Countdown.destoryCountDown(1);
                if (dialog != null) {
                    dialog.cancel();
                }
                success = true;
            }

            if (onUnBindlistener != null) {
                onUnBindlistener.onUnBindPhoneCompleted(success, msg);
            }

            Ct108UserSdk.onActionCallback(8, e, msg);
        }
    }

    /**
     * On success it keeps the returned SmsToken for modifyMobileLogin, clears countdown slot 5 and
     * reports action 14.
     */
    private class verifyCallBack implements MCallBack {
        @Override
        public void onCompleted(int e, String msg, HashMap<String, Object> map) {
            if (e == 0) {
                UserData.getInstance().setSmsToken(map.get("SmsToken").toString());
                Countdown.destoryCountDown(5);
                if (dialog != null) {
                    dialog.cancel();
                }
            }
            if (onMobileLoginListener != null) {
                onMobileLoginListener.OnMobileCompleted(e == 0, msg, map);
            }

            Ct108UserSdk.onActionCallback(14, e, msg);
        }
    }

    /**
     * Clears countdown slot 6 and reports action 15; unlike openCallBack it changes no UserData
     * flags.
     */
    private class cancelCallBack implements MCallBack {
        @Override
        public void onCompleted(int e, String msg, HashMap<String, Object> map) {
            if (e == 0) {
                Countdown.destoryCountDown(6);
                if (dialog != null) {
                    dialog.cancel();
                }
            }
            if (onMobileLoginListener != null) {
                onMobileLoginListener.OnMobileCompleted(e == 0, msg, map);
            }

            Ct108UserSdk.onActionCallback(15, e, msg);
        }
    }
}
