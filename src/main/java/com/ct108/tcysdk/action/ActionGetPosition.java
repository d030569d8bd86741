/*
 * Requests position info and hands the result to a listener. onCompleted maps result 0 to success
 * and passes the message and the raw response map on without caching anything.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionGetListener;

import java.util.HashMap;

public class ActionGetPosition implements MCallBack {

    private OnActionGetListener listener;

    public ActionGetPosition(OnActionGetListener listener){
        this.listener = listener;
    }

    public void getPosition() {

        Requests.getPositionInfo(this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        if(result == 0){
            issucceed = true;
        }

        // With a null listener, the response is dropped.
        if(listener != null){
            listener.onActionGetCompleted(issucceed, msg, data);
        }
    }
}
