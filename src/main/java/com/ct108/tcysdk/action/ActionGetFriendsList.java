/*
 * Downloads the full friend list and merges it into the shared GlobalData state. On result 0 it
 * marks the list as fetched, then stores the sync timestamp and saves it through
 * basicinfoOperator. For each received friend it refreshes matching invite portraits, writes the
 * friend through the database operator and replaces any in-memory entry with the same FriendId. An
 * open DialogMain is then redrawn and GET_FRIENDLIST_SUCCEED is sent. On failure, only a long
 * toast with the server message is shown.
 */
package com.ct108.tcysdk.action;

import android.widget.Toast;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.dialog.DialogMain;
import com.ct108.tcysdk.http.MCallBack;
import com.ct108.tcysdk.http.Requests;
import com.ct108.tcysdk.tools.LogTcy;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionGetFriendsList implements MCallBack {

    public void getAllFriends() {

        Requests.getAllFriends(this);
    }

    @Override
    public void onCompleted(int result, String msg,
                            HashMap<String, Object> data) {
        if (result == 0) {
            LogTcy.LogD("getAllFriends succeed");
            // 设置是否获取过好友列表标识
            GlobalData.getInstance().isgotfriendlist = true;

            // 获取同步时间
            long timespan = Long.valueOf(data.get("timespan").toString());
            // The timespan is parsed from its string form, so the response must contain this key.
            // For example, an Integer 5 is stored as 5L.
            GlobalData.getInstance().friendslist_timespan = timespan;

            // 保存时间
            GlobalData.getInstance().basicinfoOperator.setBasicInfo();

            ArrayList<FriendData> list = (ArrayList<FriendData>) data.get("list");
            if(list != null) {

                // The list is created on first use so that the merge below works on the first
                // fetch.
                if(GlobalData.getInstance().friendlist == null){
                    GlobalData.getInstance().friendlist = new ArrayList<FriendData>();
                }

                for(int i = 0; i < list.size(); i++) {

                    // 更新好友申请列表中的头像信息
                    GlobalDataOperator.refreshInviteListPortraitData(list.get(i));

                    // 存储数据库
                    GlobalData.getInstance().friendlistOperator.addFriendData(list.get(i));

                    // Every existing entry with the same FriendId is removed before the new one is
                    // appended, so the newest data replaces the old. j steps back after a remove, so
                    // the entry shifted into its place is checked too.
                    for (int j = 0; j < GlobalData.getInstance().friendlist.size(); j++) {
                        if (GlobalData.getInstance().friendlist.get(j).FriendId.equals(list.get(i).FriendId)) {
                            GlobalData.getInstance().friendlist.remove(j--);
                        }
                    }
                    // Appending after the removal moves an updated friend to the end. For example,
                    // [A,B,C] merged with a new B gives [A,C,B].
                    GlobalData.getInstance().friendlist.add(list.get(i));
                }

                // Only a DialogMain is asked to redraw, since the cast to DialogMain is what gives
                // access to refreshFriendList.
                if(GlobalData.getInstance().dialogBase != null && GlobalData.getInstance().dialogBase instanceof DialogMain) {
                    ((DialogMain)GlobalData.getInstance().dialogBase).refreshFriendList();
                }
            }

            // This callback fires whenever the result was 0, even if the response held no list.
            TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.GET_FRIENDLIST_SUCCEED, null, null);

        } else {
            Toast.makeText(Tcysdk.getInstance().getContext(),
                    "获取好友列表失败：" + msg, Toast.LENGTH_LONG).show();
        }

    }

}
