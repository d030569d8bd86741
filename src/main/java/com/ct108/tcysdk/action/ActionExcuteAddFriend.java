/*
 * Answers a received friend request. excuteAddFriend stores the requester id and the chosen state,
 * then posts them with an optional remark through Requests.excuteInvite. On result 0, onCompleted
 * records the new state in the invite cache and drops the request from the unread list. When the
 * state is "1", it also adds the returned FriendData to the friend cache and sends an add-friend
 * message for that friend. A non-null listener then gets the success flag, the message and the raw
 * data.
 */
package com.ct108.tcysdk.action;

import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.ct108.tcysdk.sns.SnsBase;

import java.util.HashMap;
import java.util.Map;

public class ActionExcuteAddFriend implements MCallBack {

    private OnActionGetListener listener;
    private int receviceid;
    private String state;

    public ActionExcuteAddFriend(OnActionGetListener listener){
        this.listener = listener;
    }

    /**
     * The two-argument form forwards with a null remark, so the Remark key is left out of the
     * post.
     */
    public void excuteAddFriend(int receviceid, String state) {

        this.receviceid = receviceid;
        this.state = state;

        excuteAddFriend(receviceid, state, null);
    }

    public void excuteAddFriend(int receviceid, String state, String remark) {

        // Both fields are read back in onCompleted, so they must stay unchanged until the response
        // arrives.
        this.receviceid = receviceid;
        this.state = state;

        Map<String, Object> postData = new HashMap<String, Object>();
        postData.put("receviceid", receviceid);
        postData.put("State", state);

        if (remark != null) {
            postData.put("Remark", remark);
        }

        Requests.excuteInvite(postData, this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        boolean issucceed = false;
        if(result == 0){
            issucceed = true;
        }

        if (issucceed) {

            GlobalDataOperator.updateInviteData("" + receviceid, state);

            GlobalDataOperator.deleteUnreadedInviteData("" + receviceid);

            // Only state "1" reads a FriendData from the response; any other state just updates
            // the invite records.
            if (state.equals("1")) {

                // This branch relies on the response map holding a FriendData under this key,
                // because fd.FriendId is read right after.
                FriendData fd = (FriendData) data.get("FriendData");

                GlobalDataOperator.addFriendData(fd);

                SnsBase.getInstance().sendAddFriendSucceedMessage(fd.FriendId);
            }
        }

        if(listener != null){
            listener.onActionGetCompleted(issucceed, msg, data);
        }
    }

}
