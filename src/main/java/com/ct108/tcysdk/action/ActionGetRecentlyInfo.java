/*
 * Asks the server for at most COUNT recent games of one user and acts as its own callback. On
 * result 0 the list is stored through GlobalData's recentlyInfoOperator when one exists. The
 * listener gets the outcome and the raw data either way.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.RecentlyGameData;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.ProtocalKey;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionGetListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Requests a user's recently played games; on success they are cached before the listener gets
 * them.
 */
public class ActionGetRecentlyInfo implements MCallBack {

    // 最多显示的游戏个数
    private static final int COUNT = 3;

    private OnActionGetListener listener;

    public ActionGetRecentlyInfo(OnActionGetListener listener){
        this.listener = listener;
    }

    public void getRecentlyInfo(int userid) {

        Requests.getRecentlyGameInfo(userid, COUNT, this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        if(result == 0){
            issucceed = true;
        }

        // The cast assumes the reply maps RecentlyGameInfo to an ArrayList of RecentlyGameData.
        // The cache is skipped when no operator has been set.
        if(issucceed && GlobalData.getInstance().recentlyInfoOperator != null) {
            GlobalData.getInstance().recentlyInfoOperator.setRecentlyInfo(
                    (ArrayList<RecentlyGameData>) data.get(ProtocalKey.RecentlyGameInfo));
        }

        if(listener != null){
            // Also called on failure with the same data map, so listeners must check issucceed
            // before reading it.
            listener.onActionGetCompleted(issucceed, msg, data);
        }
    }
}
