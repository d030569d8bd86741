/*
 * Fetches friend requests and merges them into the shared invite cache. getInviteList asks for the
 * full list while invitelist_timespan is still 0, and after that only for data since that
 * timestamp. onCompleted stores and persists the timestamp from each successful reply. Entries not
 * yet in the invite list whose State is "0" are also added to the unread cache and light the
 * floating window's red dot. GET_INVITELIST_SUCCEED is then sent. Failures show a long toast.
 */
package com.ct108.tcysdk.action;

import android.widget.Toast;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.tools.LogTcy;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetInviteList implements MCallBack {

    public void getInviteList() {

        if(GlobalData.getInstance().invitelist_timespan == 0) {
            Requests.getInviteList(this);
        }else{
            Requests.getInviteListByTime(GlobalData.getInstance().invitelist_timespan, this);
        }
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        if (result == 0) {
            LogTcy.LogD("getInviteList succeed");
            // 设置是否获取过好友申请列表标识
            GlobalData.getInstance().isgotinvitelist = true;

            // 获取同步时间
            long timespan = Long.valueOf(data.get("timespan").toString());
            GlobalData.getInstance().invitelist_timespan = timespan;

            // 保存时间
            GlobalData.getInstance().basicinfoOperator.setBasicInfo();

            ArrayList<InviteFriendData> list = (ArrayList<InviteFriendData>) data
                    .get("list");
            if (list != null) {
                // The list is walked from the last element to the first, so entries reach the
                // cache in reverse of the received order.
                for (int i = list.size() - 1; i >= 0; i--) {

                    // isInInviteList runs before addInviteData below, so an entry counts as unread
                    // only on its first arrival. For example, an unseen id with State "1" is
                    // cached but not marked unread.
                    if (GlobalDataOperator.isInInviteList(list.get(i).FriendId) == false && list.get(i).State.equals("0")) {

                        // 添加未读消息缓存
                        GlobalDataOperator.addUnreadedInviteData(list.get(i));

                        FloatingWindow.getInstance().showRedCircle();
                    }

                    // 存储数据内存块
                    GlobalDataOperator.addInviteData(list.get(i));

                }
            }

            TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.GET_INVITELIST_SUCCEED, null, null);

        } else {
            Toast.makeText(Tcysdk.getInstance().getContext(),
                    "获取好友申请列表失败：" + msg, Toast.LENGTH_LONG).show();
        }

    }

}
