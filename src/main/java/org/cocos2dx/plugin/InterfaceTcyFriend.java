/*
 * Declares the calls the native game makes into the friend plugin: configuration and version
 * queries, login and friendship, portrait lookups, position and distance, the friend dialog and
 * name setters, and the three replies to invitation requests. TcyFriendWrapper carries the
 * plugin's results and requests back the other way.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * The friend plugin as the game's native side sees it: the methods it calls on the plugin that
 * PluginWrapper built for it.
 */
public interface InterfaceTcyFriend {

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();

    public void loginFriend(int nUserID, String strUserName, int nGameID, String strAccessToken, int nSex);

    public void addFriend(int nUserID, String strFriendSource);

    public boolean isFriend(int nUserID);

    /**
     * Returns nothing. The session string is what TcyFriendWrapper's portrait result methods hand
     * back to the native side with the result.
     */
    public void getSelfPortraitInfo(String strSession);

    /**
     * The order of this id array sets the order of the status and address arrays TcyFriendWrapper
     * builds for the reply.
     */
    public void getPortraitInfoByUserIDs(int[] nUserIDs, String strSession);

    public Object getPositionInfo();

    public void onInviteFriendBack(String session, int nErrorCode, String strMsg, int nRoomID, int nTableNO, int nUserID, String strHostName, String strExtraInfo, int nRoomType);

    public void onAgreeToBeInvitedBack(String session, int errorcode, String msg);

    public void onReceiveInvitationBack(String session, int errorcode, String msg);

    public double getDistance(double Latitude1, double Longitude1, double Latitude2, double Longitude2);

    public void showFriendListDialog();

    public void setUserName(String username);

    public void setUserSex(int usersex);

    public String getRemarkName(int userid);
}
