/*
 * Runs a friend search for a key string and hands the outcome to a listener. Result 0 means
 * success, and the response map is passed on unchanged for the caller to read.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionGetListener;

import java.util.HashMap;

public class ActionSearchFriend implements MCallBack {

    private OnActionGetListener listener;

    public ActionSearchFriend(OnActionGetListener listener){
        this.listener = listener;
    }

    public void searchFriend(String key) {

        // The key goes to Requests as given; this class does not trim it or check it for null or
        // empty.
        Requests.searchFriend(key, this);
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
