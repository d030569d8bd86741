/*
 * Looks up another user's position. getUserPosition posts the given id under the key UserID
 * through Requests.getUserPosition. onCompleted passes the success flag (result 0), the message
 * and the raw response map to the listener.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionGetListener;

import java.util.HashMap;
import java.util.Map;

public class ActionGetUserPosition implements MCallBack {

    private OnActionGetListener listener;

    public ActionGetUserPosition(OnActionGetListener listener){
        this.listener = listener;
    }

    public void getUserPosition(int userId) {

        Map<String, Object> postData = new HashMap<String, Object>();
        // The id is boxed into the map without any range check, so 0 or a negative id is sent as
        // given.
        postData.put("UserID", userId);

        Requests.getUserPosition(postData, this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        if(result == 0){
            issucceed = true;
        }

        if(listener != null){
            listener.onActionGetCompleted(issucceed, msg, data);
        }
    }
}
