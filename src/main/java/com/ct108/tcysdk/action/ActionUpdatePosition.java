/*
 * Uploads a position. updatePosition copies only Longitude and Latitude from the caller's map into
 * a new post map and sends it through Requests.updatePosition. onCompleted reports success for
 * result 0 to the listener, together with the server message.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionListener;

import java.util.HashMap;
import java.util.Map;

public class ActionUpdatePosition implements MCallBack {

    private OnActionListener listener;

    public ActionUpdatePosition(OnActionListener listener){
        this.listener = listener;
    }

    public void updatePosition() {
        // The no-argument form sends an empty post map, because a null data map copies nothing.
        updatePosition(null);
    }

    public void updatePosition(Map<String, Object> data) {

        Map<String, Object> postData = new HashMap<String, Object>();

        // A key present in data is copied even when its value is null, and any other keys are
        // ignored.
        if (data != null) {
            if (data.containsKey("Longitude")) {
                postData.put("Longitude", data.get("Longitude"));
            }

            if (data.containsKey("Latitude")) {
                postData.put("Latitude", data.get("Latitude"));
            }
        }

        Requests.updatePosition(postData, this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        if(result == 0){
            issucceed = true;
        }

        if(listener != null){
            listener.onActionCompleted(issucceed, msg);
        }
    }
}
