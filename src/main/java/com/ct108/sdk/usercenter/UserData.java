/*
 * Holds the signed-in user's profile and login state for the user center in one lazily created
 * shared instance. setUserData fills the profile from a server-style map keyed by names such as
 * "UserID" and "UserType". UserLoginSuccessed then marks the session logged in and, for
 * third-party users, keeps the map's "Password" entry as a token, so it reads the user type that
 * setUserData or setUserType stored earlier. onLogin replays the last saved account through
 * UserLoginHelper and reports only the status back. Per-app access tokens live in a separate
 * SparseArray beside the single AccessToken field.
 */
package com.ct108.sdk.usercenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.user.MCallBack;
import com.ct108.usersdk.listener.OnLoginCompletedListener;
import com.ct108.usersdk.logic.UserLoginHelper;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class UserData {
    private static UserData mInstance;
    /**
     * Value of userType that marks a third-party account; UserLoginSuccessed compares against it.
     */
    public static final int THIRD_USER = 64; // 第三方用户类型
    
    private int     userId;
    private String  userName;
    private String  inputPasswordName;
    private String  birthday;
    private String  ExpiredTimestamp;
    private boolean isBindMobile;
    private String  mobile;
    private int     sex;
    private String  token;
    private String  SmsToken;
    private String  AccessToken;
    private boolean isCurrentMobileRegUser;   // 是否是当前手机注册的用户
    private boolean isOpenMobileLogon;
    private int userType;
    private boolean isLogined;
    
    private String FromPromptname;
    private String FromPrompterror;
    private boolean isFromPromptDialog = false;
    private boolean isGoToUsernameRegister = true;
    private boolean isFromPromptRight = true;
    private String thirdUserToken;
    /**
     * Access tokens keyed by app id, separate from the single AccessToken field; SparseArray keeps
     * the int keys unboxed.
     */
    private SparseArray<String> accessTokenArray = new SparseArray<String>();

    public boolean isFromPromptDialog() {
		return isFromPromptDialog;
	}
    public boolean isFromPromptRight() {
		return isFromPromptRight;
	}
    public void setFromPromptRight(boolean isFromPromptRight) {
		this.isFromPromptRight = isFromPromptRight;
	}
	public void setFromPromptDialog(boolean isFromPromptDialog) {
		this.isFromPromptDialog = isFromPromptDialog;
	}
    public String getFromPrompterror() {
        return FromPrompterror;
    }
    public void setFromPrompterror(String fromPrompterror) {
        FromPrompterror = fromPrompterror;
    }
    public String getFromPromptname() {
        return FromPromptname;
    }
    public void setFromPromptname(String fromPromptname) {
        FromPromptname = fromPromptname;
    }
    public String getPasswordName() {
        return inputPasswordName;
    }
    public void setPasswordName(String passwordName) {
        this.inputPasswordName = passwordName;
    }
    public boolean isGoToUsernameRegister() {
		return isGoToUsernameRegister;
	}
    public void setIsGoToUsernameRegister(boolean isGoToUsernameRegister) {
		this.isGoToUsernameRegister = isGoToUsernameRegister;
	}
	public boolean isOpenMobileLogon() {
		return isOpenMobileLogon;
	}
	public void setOpenMobileLogon(boolean isOpenMobileLogon) {
		this.isOpenMobileLogon = isOpenMobileLogon;
	}
	public String getSmsToken() {
		return SmsToken;
	}
	public void setSmsToken(String smsToken) {
		SmsToken = smsToken;
	}
	public String getAccessToken() {
		return AccessToken;
	}
	public void setAccessToken(String accessToken) {
		AccessToken = accessToken;
	}
	/**
	 * Stores the token under this app id, and a second call with the same id replaces the earlier
	 * token. The single AccessToken field is not touched.
	 */
	public void setAccessToken(int appid, String accesstoken) {
		accessTokenArray.put(appid, accesstoken);
	}
	/**
	 * Returns null for an id never stored; the key is the same id passed to setAccessToken(int,
	 * String).
	 */
	public String getAccessTokenByGameID(int gameid) {
		return accessTokenArray.get(gameid);
	}
	public String getExpiredTimestamp() {
		return ExpiredTimestamp;
	}
	public void setExpiredTimestamp(String expiredTimestamp) {
		ExpiredTimestamp = expiredTimestamp;
	}
	public int getUserId() {
        return userId;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    private UserData() {
        
    }
    
    /**
     * Creates the instance on the first call and hands the same object to every later caller, so
     * fields persist until overwritten.
     */
    public static UserData getInstance() {
        if (mInstance == null) {
            mInstance = new UserData();
        }
        return mInstance;
    }
    
    /**
     * A null or empty map leaves every field unchanged. Otherwise the values are read with
     * unboxing casts or toString, so "UserID", "UserName", "IsVerifiedMobile", "Sex", "UserType",
     * "IsOneKeyRegHardInfo", "IsOpenMobileLogon" and "Birthday" must be present and non-null with
     * matching types, or the call throws partway with earlier fields already updated.
     */
    public void setUserData(Map<String, Object> userData) {
        if (userData == null || userData.isEmpty()) {
            return;
        }
        userId = (Integer) userData.get("UserID");
        userName = userData.get("UserName").toString();
        String pwd = (String) userData.get("Password");
        // The token changes only for a non-empty password, so a map without one keeps the token
        // from an earlier login or setToken.
        if (pwd != null && !TextUtils.isEmpty(pwd)) {
            token = pwd;
        } 
        mobile = (String) userData.get("HandPhone");
        isBindMobile = (Boolean) userData.get("IsVerifiedMobile");
        sex = (Integer) userData.get("Sex");
        userType = (Integer) userData.get("UserType");
        isCurrentMobileRegUser = (Boolean) userData.get("IsOneKeyRegHardInfo");
        isOpenMobileLogon = (Boolean) userData.get("IsOpenMobileLogon");
        birthday = userData.get("Birthday").toString();
    }
    
    /**
     * Must run after userType is set by setUserData or setUserType, because that value decides
     * whether map "Password" is kept as the third-party token. For any other type thirdUserToken
     * stays as it was.
     */
    public static void UserLoginSuccessed(HashMap<String, Object> map) {
        if (getInstance().getUserType() == THIRD_USER) {
            getInstance().thirdUserToken = (String) map.get("Password");
        }
        getInstance().isLogined = true;
    }
    
    /**
     * Logs in again with the account Ct108UserUtils last saved. A missing record or blank name
     * reports Login with code -1 through Ct108UserSdk and returns without calling cb.
     */
    public static void onLogin(Context context, final MCallBack cb) {
        UserInfo info = Ct108UserUtils.getLastUserInfo();
        if (info == null) {
            Ct108UserSdk.onActionCallback(ActionCallback.Login, -1, "未找到用户信息");
            return;
        }
        String username = info.getName();
        if (username == null || TextUtils.isEmpty(username)) {
            Ct108UserSdk.onActionCallback(ActionCallback.Login, -1, "未找到用户信息");
            return;
        }
        // The password is passed to the helper as the saved record holds it, with no check for
        // null or empty.
        String password = info.getPassword();
        UserLoginHelper mLoginHelper = new UserLoginHelper(context);
        mLoginHelper.setLoginCompleted(new OnLoginCompletedListener() {

            @Override
            public void onLoginCompleted(int status, String message, HashMap<String, Object> userInfo) {
                if (cb != null) {
                    // Only the status reaches the caller; the message and the returned user map
                    // are dropped, and a null cb is skipped.
                    cb.onCompleted(status, "", null);
                }
            }
        });
        mLoginHelper.login(username, password);
    }
    
    public String getToken() {
        return token;
    }
    
    public void setToken(String token) {
        this.token = token;
    }
    
    public String getMobile() {
        return mobile;
    }
    
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    
    public boolean isBindMobile() {
        return isBindMobile;
    }
    
    public void setBindMobile(boolean isBindMobile) {
        this.isBindMobile = isBindMobile;
    }
    
    public int getSex() {
        return sex;
    }
    
    public void setSex(int sex) {
        this.sex = sex;
    }
    
    public String getBirthday() {
        return birthday;
    }
    
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    
    /**
     * Masks the middle four digits of an 11-digit number, so "13812345678" gives "138****5678".
     * Shorter input returns "", characters past the eleventh are dropped, and phonenum must not be
     * null.
     */
    public static String getHidePhone(String phonenum) {
        if(phonenum.length() < 11)
            return "";
        String PhoneNum = phonenum.substring(0, 3); 
        PhoneNum += "****";
        PhoneNum += phonenum.substring(7, 11); 
        return PhoneNum;
    }

    public boolean isCurrentMobileRegUser() {
        return isCurrentMobileRegUser;
    }
    
    public void setCurrentMobileRegUser(boolean isCurrentMobileRegUser) {
        this.isCurrentMobileRegUser = isCurrentMobileRegUser;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
    
    /**
     * True once UserLoginSuccessed has run; nothing in this class sets it back to false.
     */
    public boolean getIsLogined() {
        return isLogined;
    }

    public String getThirdUserToken() {
        return thirdUserToken;
    }
}
