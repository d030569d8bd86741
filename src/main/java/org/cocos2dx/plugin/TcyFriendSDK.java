package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.data.struct.PortraitData;
import com.ct108.tcysdk.data.struct.PositionData;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.tools.Tools;
import com.uc108.mobile.library.mcagent.BusinessUtils;

import java.util.HashMap;
import java.util.Hashtable;

import org.cocos2dx.plugin.struct.PositionInfo;

/**
 * Bridges the plugin interface to Tcysdk. Every entry point checks native support first and does
 * nothing, or returns a neutral value, when it is off.
 */
public class TcyFriendSDK implements InterfaceTcyFriend {

    private static Context mContext = null;
    private static TcyFriendSDK sInstance = null;
    private static boolean isDebug = false;
    protected static String TAG = "TcyFriendSDK";
    private static int sAppIDPre = 1880000;

    private static boolean isSupportFriendSDK() {
        return BusinessUtils.nativeIsSupportTcyFriendSDK();
    }

    private static boolean isTcyFreindSDKDebugMode() {
        return BusinessUtils.nativeIsTcyFriendSDKDebugMode();
    }

    private static String getRecommendInfoPath() {
        return BusinessUtils.getRecommendInfoPath();
    }

    /**
     * Constructing an instance replaces the static context and instance used by all static helpers
     * and async replies, so the last one built wins.
     */
    public TcyFriendSDK(Context context) {
        mContext = context;
        sInstance = this;

        if (isSupportFriendSDK()) {
            // SDK init is posted to the main thread, so calls made right after construction may
            // run before init completes.
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("RecommendInfoPath", getRecommendInfoPath());
                        Tcysdk.getInstance().init(mContext, isTcyFreindSDKDebugMode(), data);
                    }
                }
            );
        }
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {  
    }

    @Override
    public void setDebugMode(boolean debug) {
        isDebug = debug;
    }   

    @Override
    public String getSDKVersion() {
        return "0.1.0";
    }

    @Override
    public String getPluginVersion() {
        return "0.1.0";
    }

    @Override
    public void loginFriend(int nUserID, String strUserName, int nGameID, String strAccessToken, int nSex) {
        if (isSupportFriendSDK()) {
            Log.d(TAG, "loginFriend");
            final int userid = nUserID;
            final String username = strUserName;
            // The SDK app id is the game id offset by 1880000, so game id 5 becomes app id
            // 1880005.
            final int appid = sAppIDPre + nGameID;
            final String accesstoken = strAccessToken;
            final int sex = nSex;
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        Tcysdk.getInstance().login(userid, username, appid, accesstoken, sex);
                    }
                }
            );
        }
    }

    @Override
    public void addFriend(int nUserID, String strFriendSource) {
        if (isSupportFriendSDK()) {
            final int userid = nUserID;
            final String friendsourceString = strFriendSource;
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        Tcysdk.getInstance().addFriend(userid, friendsourceString);
                    }
                }
            );
        }
    }

    @Override
    public boolean isFriend(int nUserID) {
        if (!isSupportFriendSDK()) {
            return false;
        }

        // Unlike most calls, this runs on the caller's thread, since a result must be returned
        // synchronously.
        return Tcysdk.getInstance().isFriend(nUserID);
    }

    @Override
    public void getSelfPortraitInfo(String strSession) {
        if (isSupportFriendSDK()) {
            final String session = strSession;
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        Tcysdk.getInstance().getPortraitInfo(new MCallBack() {
                            @Override
                            public void onCompleted(int result, String msg, HashMap<String, Object> data) {
                                // Map the SDK result to the plugin's self-portrait result code
                                int code = 1;
                                switch (result) {
                                    case -3:
                                        code = 3;
                                        break;
                                    case -2:
                                        code = 2;
                                        break;
                                    case -1:
                                        code = 1;
                                        break;
                                    case 0: 
                                        code = 0;
                                        break;            
                                }
                                
                                PortraitData portraitData = new PortraitData();
                                int pendingauditshow = 0;
                                if (data != null) {
                                    // Missing portrait data leaves an empty PortraitData, so the
                                    // callback always receives a non-null object.
                                    PortraitData curPortraitData = (PortraitData) data.get("UserPortraitInfo");
                                    if (curPortraitData != null) {
                                        portraitData.userid = curPortraitData.userid;
                                        portraitData.portraitkey = curPortraitData.portraitkey;
                                        portraitData.status = curPortraitData.status;
                                        portraitData.updatetimestamp = curPortraitData.updatetimestamp;
                                        portraitData.fromappid = curPortraitData.fromappid;
                                        portraitData.portraiturl = curPortraitData.portraiturl;
                                    }
                                    
                                    Integer showInteger = (Integer)data.get("PendingAuditShow");
                                    if (showInteger != null) {
                                        pendingauditshow = showInteger.intValue();
                                    }
                                }
                                
                                TcyFriendWrapper.onGetSelfPortraitResult(sInstance, session, code, msg, pendingauditshow, portraitData);
                            }
                        });
                    }
                }
            );
        }
    }

    @Override
    public void getPortraitInfoByUserIDs(int[] nUserIDs, String strSession) { 
        if (isSupportFriendSDK()) {
            final int[] userids = nUserIDs;
            final String session = strSession;
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        Tcysdk.getInstance().getPortraitInfoByUserID(userids, new MCallBack() {
                            @Override
                            public void onCompleted(int result, String msg, HashMap<String, Object> data) {
                                // Map the SDK result to the plugin's portrait-by-IDs result code
                                int code = 5;
                                switch (result) {
                                    case -3:
                                        code = 7;
                                        break;
                                    case -2:
                                        code = 6;
                                        break;
                                    case -1:
                                        code = 5;
                                        break;
                                    case 0: 
                                        code = 4;
                                        break;            
                                }
                                
                                SparseArray<PortraitData> portraitdataArray = new SparseArray<PortraitData>();
                                int pendingauditshow = 0;
                                if (data != null) {
                                    // When data is present this replaces the empty array and may
                                    // be null if the key is absent. The empty array is only kept
                                    // when data itself is null.
                                    portraitdataArray = (SparseArray<PortraitData>) data.get("UserPortraitInfos");
                                    Integer showInteger = (Integer)data.get("PendingAuditShow");
                                    if (showInteger != null) {
                                        pendingauditshow = showInteger.intValue();
                                    }
                                } 
                                TcyFriendWrapper.onGetfPortraitByIDsResult(sInstance, session, code, msg, pendingauditshow, userids, portraitdataArray);
                            }
                        });
                    }
                }
            );
        }
    }

    @Override
    public Object getPositionInfo() {
        if (!isSupportFriendSDK()) {
            return null;
        }

        PositionInfo positionInfo = null;
        PositionData positionData = Tcysdk.getInstance().getPositionInfo();
        if (positionData != null) {
            // Logs the full resolved location at debug level.
            Log.d(TAG, "positionData: Latitude=" + positionData.Latitude + ", Longitude=" + positionData.Longitude 
                     + ", ProvinceName=" + positionData.ProvinceName + ", CityName=" + positionData.CityName 
                     + ", townShip=" + positionData.Township + ", DistrictName=" + positionData.DistrictName 
                     + ", Street=" + positionData.Street + ", Building=" + positionData.Building);

            positionInfo = new PositionInfo();
            positionInfo.latitude = positionData.Latitude;
            positionInfo.longitude = positionData.Longitude;
            positionInfo.provinceName = positionData.ProvinceName;
            positionInfo.cityName = positionData.CityName;
            positionInfo.townShip = positionData.Township;
            positionInfo.districtName = positionData.DistrictName;
            positionInfo.streetName = positionData.Street;
            positionInfo.buidingName = positionData.Building;
        }

        return positionInfo;
    }

    /**
     * Packs the flat reply fields into a PlayerInfo, then hands it to FriendWrapper on the main
     * thread so callback lookup happens on one thread.
     */
    @Override
    public void onInviteFriendBack(String session, int nErrorCode, String strMsg, int nRoomID, int nTableNO,  int nUserID, String strHostName, String strExtraInfo, int nRoomType) {
        if (isSupportFriendSDK()) {
            Log.d(TAG, "onInviteFriendBack:session=" + session + ",errorcode=" + nErrorCode +  ",msg=" + strMsg +  ",roomid=" + nRoomID + ",tableno=" + nTableNO + ",userid=" + nUserID + ",hostname=" + strHostName + ",extrainfo=" + strExtraInfo + ",roomtype="+ nRoomType);
            final String curSessionString = session;
            final PlayerInfo playerInfo = new PlayerInfo();
            playerInfo.errorcode = nErrorCode;
            playerInfo.msg = strMsg;
            playerInfo.roomid = nRoomID;
            playerInfo.tableno = nTableNO;
            playerInfo.userid = nUserID;
            playerInfo.hostname = strHostName;
            playerInfo.extrainfo = strExtraInfo;
            playerInfo.roomtype = nRoomType;
            
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        FriendWrapper.getInstance().onInviteFriendBack(curSessionString, playerInfo);
                    }
                }
            );
        }
    }

    @Override
    public void onAgreeToBeInvitedBack(String session, int errorcode, String msg) {
        if (isSupportFriendSDK()) {
            Log.d(TAG, "onAgreeToBeInvitedBack:session=" + session  +  ",errorcode=" + errorcode +  ",msg=" + msg);
            final String curSessionString = session;
            final int curErrorCode = errorcode;
            final String curMsg = msg;
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        FriendWrapper.getInstance().onAgreeToBeInvitedBack(curSessionString, curErrorCode, curMsg);
                    }
                }
            );
        }
    }

    @Override
    public void onReceiveInvitationBack(String session, int errorcode, String msg) {
        if (isSupportFriendSDK()) {
            Log.d(TAG, "onReceiveInvitationBack=" + session  +  ",errorcode=" + errorcode +  ",msg=" + msg);
            final String curSessionString = session;
            final int curErrorCode = errorcode;
            final String curMsg = msg;
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        FriendWrapper.getInstance().onReceiveInvitationBack(curSessionString, curErrorCode, curMsg);
                    }
                }
            );
        }
    }

    /**
     * Returns 0.0 when unsupported, which callers cannot tell apart from a real zero distance.
     */
    @Override
    public double getDistance(double Latitude1, double Longitude1, double Latitude2, double Longitude2) {
        if (!isSupportFriendSDK()) {
            return 0.0;
        }

        return Tools.GetDistance(Latitude1, Longitude1, Latitude2, Longitude2);
    }

    @Override
    public void showFriendListDialog() {
        if (isSupportFriendSDK()) {
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        Tcysdk.getInstance().showFriendListDialog();
                    }
                }
            );
        }
    }

    @Override
    public void setUserName(String username) {
        if (isSupportFriendSDK()) {
            final String curUserNameString = username;
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        Tcysdk.getInstance().setUserName(curUserNameString);
                    }
                }
            );
        }
    }

    @Override
    public void setUserSex(int usersex) {
        if (isSupportFriendSDK()) {
            final int curUserSex = usersex;
            PluginWrapper.runOnMainThread(
                new Runnable() {
                    public void run() {
                        Tcysdk.getInstance().setUserSex(curUserSex);
                    }
                }
            );
        }
    }

    @Override
    public String getRemarkName(int userid) {
        if (!isSupportFriendSDK()) {
            return "";
        }

        String remark = Tcysdk.getInstance().getRemark(userid);
        if (remark == null) {
            return "";
        }

        return remark;
    }

    /**
     * These lifecycle forwards skip the support check and call Tcysdk directly.
     */
    public static void onResume(Context context) {
        Tcysdk.getInstance().onResume(context);
    }

    public static void onDestroy(Context context) {
        Tcysdk.getInstance().onDestroy(context);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tcysdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Relies on sInstance being set by the constructor. When unsupported, the request is dropped,
     * so the callback FriendWrapper already stored never fires.
     */
    public static void sdkInviteFriend(final String session,  int userid) {
        if (isSupportFriendSDK()) {
            TcyFriendWrapper.sdkInviteFriend(sInstance, session, userid);
        }
    }

    public static void sdkAgreeToBeInvited(final String session, PlayerInfo playerInfo) {
        if (isSupportFriendSDK()) {
            TcyFriendWrapper.sdkAgreeToBeInvited(sInstance, session, playerInfo);
        }
    }

    public static void sdkReceiveInvitation(final String session, PlayerInfo playerInfo) {
        if (isSupportFriendSDK()) {
            TcyFriendWrapper.sdkReceiveInvitation(sInstance, session, playerInfo);
        }
    }

    /**
     * The shared-text getters return an empty string when the SDK is unsupported.
     */
    public static String getSharedTitle()
    {
        return isSupportFriendSDK() ? BusinessUtils.nativeGetSharedTitle() : "";
    }

    public static String getSharedUrl()
    {
        return isSupportFriendSDK() ? BusinessUtils.nativeGetSharedUrl() : "";
    }

    public static String getSharedContent()
    {
        return isSupportFriendSDK() ? BusinessUtils.nativeGetSharedContent() : "";
    }

    public static String getSharedGameName()
    {
        return isSupportFriendSDK() ? BusinessUtils.nativeGetSharedGameName() : "";
    }
}
