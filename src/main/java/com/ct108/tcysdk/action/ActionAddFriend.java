/*
 * Sends a friend request. addFriend builds a post map with the target id and the app id taken from
 * the top context. It copies up to three optional keys from the caller's map and hands the map to
 * Requests.addFriend with this object as the callback. onCompleted turns a result of 0 into
 * success and forwards it with the server message to the listener, if one was given.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionListener;

import java.util.HashMap;
import java.util.Map;

public class ActionAddFriend implements MCallBack {

    private OnActionListener listener;

    public ActionAddFriend(OnActionListener listener){
        this.listener = listener;
    }

    public void addFriend(int receviceid, Map<String, Object> data) {

        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("receviceid", receviceid);
        postData.put("FromAppId", GlobalData.getInstance().getAppID(Tcysdk.getInstance().getTopContext()));

        // Only the keys inviteinfo, Source and Remark are copied, and any other entries in data
        // are ignored. A null map sends just the target id and the app id.
        if (data != null) {
            if (data.containsKey("inviteinfo")) {
                postData.put("inviteinfo", data.get("inviteinfo"));
            }
            if (data.containsKey("Source")) {
                postData.put("Source", data.get("Source"));
            }
            if (data.containsKey("Remark")) {
                postData.put("Remark", data.get("Remark"));
            }
        }

        Requests.addFriend(postData, this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        // Any nonzero result, such as 1 or -1, counts as failure.
        if(result == 0){
            issucceed = true;
        }

        if(listener != null){
            listener.onActionCompleted(issucceed, msg);
        }
    }
}
