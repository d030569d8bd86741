/*
 * Deletes a friend on the server. Only when the server reports result 0 does it remove that friend
 * from the local cache, and then it tells the listener.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionListener;

import java.util.HashMap;

public class ActionDeleteFriend implements MCallBack {

    private OnActionListener listener;
    private int friendid;

    public ActionDeleteFriend(OnActionListener listener){
        this.listener = listener;
    }

    public void deleteFriend(int friendid) {

        // The id is kept on the instance because onCompleted receives no id. A second delete on
        // the same instance before the first completes would replace it.
        this.friendid = friendid;

        Requests.deleteFriend(friendid, this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        if(result == 0){
            issucceed = true;
        }

        if(issucceed) {
            // The cache is keyed by the id as a string, so 42 becomes "42".
            GlobalDataOperator.deleteFriend("" + friendid);
        }

        if(listener != null){
            listener.onActionCompleted(issucceed, msg);
        }
    }

}
