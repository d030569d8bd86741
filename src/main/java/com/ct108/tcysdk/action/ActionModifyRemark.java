/*
 * Acts as its own callback. modifyRemark stores the friend id and remark in fields before sending.
 * onCompleted reads them back to update GlobalDataOperator, then notifies the listener if one is
 * set.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionListener;

import java.util.HashMap;

/**
 * Changes a friend's remark on the server and, only on success, in the local cache.
 */
public class ActionModifyRemark implements MCallBack {

    private OnActionListener listener;
    private int friendid;
    private String remark;

    public ActionModifyRemark(OnActionListener listener){
        this.listener = listener;
    }

    public void modifyRemark(int friendid, String remark) {

        // Kept for onCompleted. A second modifyRemark on the same instance before the first answer
        // replaces them, so use one instance per pending request.
        this.friendid = friendid;
        this.remark = remark;

        HashMap<String, Object> postData = new HashMap<String, Object>();
        postData.put("FriendId", friendid);
        postData.put("Remark", remark);
        Requests.excuteRemark(postData, this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        if(result == 0){
            issucceed = true;
        }

        // On failure the cache keeps the old remark.
        if(issucceed) {
            GlobalDataOperator.updateFriendRemark(friendid, remark);
        }

        if(listener != null){
            listener.onActionCompleted(issucceed, msg);
        }
    }
}
