/*
 * Defines the callback that receives SDK events and the integer codes that identify them, from SNS
 * login and messages through location and friend-list fetches.
 */
package com.ct108.tcysdk;

import java.util.Hashtable;

public interface TcysdkListener
{
    /**
     * Interface fields are implicitly public static final, so these first three are as public as
     * the rest.
     */
    static final int SNSLOGIN_SUCCEED = 1;
    static final int SNSLOGIN_FAILED = 2;
    static final int SNSLOGIN_LOADCONVERSATIONS_SUCCEED = 3;
    public static final int SNS_CONNECTED = 4;
    public static final int SNS_DISCONNECTED = 5;
    public static final int SNS_NEWMESSAGE = 6;
    public static final int SNS_DELETEDBYFRIEND = 7;
    public static final int SNS_ADDFRIEND_SUCCEED = 8;  //主动添加身份验证这一步添加成功
    public static final int SNS_FRIENDAPPLY_RECEIVED = 9;  //收到添加好友申请
    public static final int LBS_LOCATION_SUCCEED = 10;
    public static final int GET_FRIENDLIST_SUCCEED = 11;    //从服务器获取好友列表成功
    public static final int GET_INVITELIST_SUCCEED = 12;
    public static final int GET_MYPORTRAITINFO_SUCCEED = 13;
    public static final int GET_FRIENDSTATE_SUCCEED = 14;   //从服务器获取好友状态成功
    
    /**
     * Receives one event; TcysdkListenerWrapper calls it on every registered listener with the
     * same arguments.
     */
    public void onCallback(int code, String message, Hashtable<String, Object> data);
}
