/*
 * Requests the friend state list. On result 0 it broadcasts GET_FRIENDSTATE_SUCCEED through the
 * SDK listener wrapper. In every case, a non-null listener is told the success flag and the
 * message, but not the response data.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionListener;

import java.util.HashMap;

public class ActionGetStateList implements MCallBack {

    OnActionListener listener;

    public ActionGetStateList(OnActionListener listener){
        this.listener = listener;
    }

    public void getStateList() {

        Requests.getStateList(this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {

        boolean issucceed = false;
        if (result == 0) {
            issucceed = true;
        }

        if(issucceed) {
            // The broadcast is sent before the listener call, so SDK-wide receivers hear of the
            // success first.
            TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.GET_FRIENDSTATE_SUCCEED, null, null);
        }

        if(listener != null){
            listener.onActionCompleted(issucceed, msg);
        }
    }
}
