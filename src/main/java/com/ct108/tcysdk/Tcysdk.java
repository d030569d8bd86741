/*
 * Entry point of the friend and social SDK: one shared instance that a game initialises once with
 * its application context, then logs in and forwards Activity lifecycle events to. init sets up
 * SNS, image loading, sensitive-word filtering and ShareSDK. login writes the user into
 * GlobalData, requests a location fix and, in the full variant, shows the floating window.
 * onResume records the current Activity as top context, which needUI, runOnUiThread and listener
 * registration all read, so it must have run before they are useful.
 */
package com.ct108.tcysdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.ShareSDK;

import com.ct108.tcysdk.action.ActionGetPortraitInfo;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.dialog.DialogMain;
import com.ct108.tcysdk.dialog.WindowDialogAddFriend;
import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.lbs.LBS;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.SensitiveWord;
import com.ct108.tcysdk.tools.TestClipBoard;
import com.uc108.ctimageloader.CtImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Tcysdk
{
    private static Tcysdk  instance = null;
    private Context applicationContext = null;
    private Context topContext = null;
    private boolean isdebug = false;
    /**
     * -1 means no app id hides the UI; only the listener variant of login sets it.
     */
    private int appidWithoutUI = -1;    //该appid下不显示SDK界面
    
    public static Tcysdk getInstance()
    {
        if (instance == null)
            instance = new Tcysdk();
        return instance;
    }
    
    /**
     * Must run before login, because both login variants pass applicationContext to
     * GlobalData.initData. When params is given it must contain "RecommendInfoPath", or toString
     * on the missing value throws.
     */
    public void init(Context context, boolean debug, HashMap<String, Object> params)
    {
        applicationContext = context;
        isdebug = debug;
        if(params != null)
        {
            GlobalData.getInstance().recommendInfoPath = params.get("RecommendInfoPath").toString();
            LogTcy.LogI(GlobalData.getInstance().recommendInfoPath);
        }
        SnsBase.getInstance().initSns(context, debug);
        CtImageLoader.getInstance().init(context);
        SensitiveWord.getInstance().InitializationWork(context);
        ShareSDK.initSDK(context);
    }
    
    public void login(int userid, String username, int appid, String accesstoken, int sex)
    {
        // Compares against the previous user id before it is overwritten below, so the
        // unread-invite dot is cleared only when a different user logs in.
        if(userid != GlobalData.getInstance().userid)
            FloatingWindow.getInstance().hideRedCircle();
        GlobalData.getInstance().userid = userid;
        GlobalData.getInstance().username = username;
        GlobalData.getInstance().sex = sex;
        GlobalData.getInstance().putAppID(appid);
        GlobalData.getInstance().putAccesstoken(accesstoken);
        GlobalData.getInstance().islogined = true;
        GlobalData.getInstance().initData(applicationContext);
        //手动登录请求一次定位
        LBS.getInstance().startLocation();
        FloatingWindow.getInstance().showFloatingWindow();
        // The red dot comes back straight away if the invite list is non-empty at this point.
        if(GlobalData.getInstance().unreadedinvitelist.size() > 0)
            FloatingWindow.getInstance().showRedCircle();
    }
    
    /**
     * Login for a game that supplies its own UI. The listener is keyed by the current top context,
     * so before any onResume that context is null and the listener is not registered. The app id
     * is remembered so that needUI hides SDK screens for it.
     */
    public void login(int userid, int appid, String accesstoken, TcysdkListener listener)
    {
        TcysdkListenerWrapper.getInstance().addListener(getTopContext(), listener);
        GlobalData.getInstance().userid = userid;
        GlobalData.getInstance().putAppID(appid);
        GlobalData.getInstance().putAccesstoken(accesstoken);
        GlobalData.getInstance().islogined = true;
        GlobalData.getInstance().initData(applicationContext);
        //手动登录请求一次定位
        LBS.getInstance().startLocation();
        appidWithoutUI = appid;
    }
    
    public boolean needUI()
    {
        // Example: after a listener login with appid 5, a top context whose app id is 5 gives
        // false and one whose app id is 7 gives true; before any such login the result is always
        // true.
        if(appidWithoutUI == -1)
            return true;
        else if(GlobalData.getInstance().getAppID(getTopContext()) != appidWithoutUI)
            return true;
        else
            return false;
    }
    
    public void setUserName(String username)
    {
        GlobalData.getInstance().username = username;
    }
    
    public void setUserSex(int sex)
    {
        GlobalData.getInstance().sex = sex;
    }
    
    public boolean getDebug()
    {
        return isdebug;
    }
    
    public Context getContext()
    {
        return applicationContext;
    }
    
    public Context getTopContext()
    {
        return topContext;
    }
    
    public void addFriend(int receviceid, String source)
    {
        new WindowDialogAddFriend(receviceid, source).show();
    }
    
    public boolean isFriend(int userid)
    {
        ArrayList<FriendData> friendlist = GlobalData.getInstance().friendlist;
        if(friendlist == null || friendlist.size() == 0)
            return false;
        for(int i = 0; i < friendlist.size(); i++)
        {
            // FriendId is a string parsed on each comparison, so a non-numeric id throws
            // NumberFormatException; the scan stops at the first match.
            if(Integer.parseInt(friendlist.get(i).FriendId) == userid)
                return true;
        }
        return false;
    }
    
    public String getRemark(int userid)
    {
        ArrayList<FriendData> friendlist = GlobalData.getInstance().friendlist;
        if(friendlist == null || friendlist.size() == 0)
            return "";
        for(int i = 0; i < friendlist.size(); i++)
        {
            // Returns the remark of the first entry whose id matches, and "" when none match or
            // the list is empty.
            if(Integer.parseInt(friendlist.get(i).FriendId) == userid)
                return friendlist.get(i).Remark;
        }
        return "";
    }
    
    public void onResume(Context c)
    {
        // The top context is updated before the clipboard check, so needUI looks at the app id of
        // the context being resumed.
        topContext = c;
        if(GlobalData.getInstance().islogined && needUI())
        {
            new TestClipBoard(c).showAddCopyFriend();
        }
    }
    
    public void onPause(Context c)
    {
        // Forwarded only while an SDK dialog is open.
        if(GlobalData.getInstance().dialogBase != null)
            GlobalData.getInstance().dialogBase.onPause();
    }
    
    public void onDestroy(Context c)
    {
        // Tears down the SNS session, the listener registered for this context, the floating
        // window for it and the pending GlobalData runnables.
        SnsBase.getInstance().logOut();
        TcysdkListenerWrapper.getInstance().removeListener(c);
        FloatingWindow.onDestroy(c);
        GlobalData.getInstance().removeRunnable();
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(GlobalData.getInstance().dialogBase != null)
            GlobalData.getInstance().dialogBase.onActivityResult(requestCode, resultCode, data);
    }
    
    public void getPortraitInfo(MCallBack callback) {
        new ActionGetPortraitInfo().getPortraitInfo(callback);
    }

    public void getPortraitInfoByUserID(int[] userId, MCallBack callback) {
        new ActionGetPortraitInfo().getPortraitInfoByUserID(userId, callback);
    }
    
    public PositionData getPositionInfo() {
        return GlobalData.getInstance().myPositionData;
    }
    
    public void showFriendListDialog()
    {
        new DialogMain(DialogMain.TAB_FRIEND).show(true);
    }
    
    public boolean isTcysdkOpen()
    {
        // The SDK counts as open exactly when GlobalData holds a current dialog.
        if(GlobalData.getInstance().dialogBase == null)
            return false;
        else
            return true;
    }
    
    //在最近onResume的Activity的UI线程上执行
    public void runOnUiThread(Runnable run)
    {
        if(getTopContext() != null)
        {
            // The top context is cast to Activity, so it must be an Activity passed to onResume;
            // with none recorded, the runnable is dropped.
            Activity a = (Activity) getTopContext();
            a.runOnUiThread(run);
        }
    }
}
