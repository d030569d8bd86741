package com.ct108.tcysdk.action;

import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionListener;

import java.util.HashMap;

/**
 * Deletes a friend request on the server and, only on success, from the invite and unread lists
 * before the listener rebuilds its view from them.
 */
public class ActionDeleteInvite implements MCallBack {

    private OnActionListener listener;
    private String friendid;

    public ActionDeleteInvite(OnActionListener listener){
        this.listener = listener;
    }

    public void deleteInvite(String friendid) {

        // The id is kept on the instance for onCompleted. A second call before the reply replaces
        // it, so use one instance per request.
        this.friendid = friendid;

        Requests.deleteInvite(friendid, this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        if(result == 0){
            issucceed = true;
        }

        // The lists are changed before the listener is called, so it sees the deletion.
        if(issucceed) {
            GlobalDataOperator.deleteInviteData(friendid);
            GlobalDataOperator.deleteUnreadedInviteData(friendid);
        }

        if(listener != null){
            // msg is passed on both success and failure.
            listener.onActionCompleted(issucceed, msg);
        }
    }
}
