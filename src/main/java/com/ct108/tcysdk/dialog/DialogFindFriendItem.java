/*
 * Builds one row of the find-friend list from a SearchUserData and the dialog that owns the row.
 * The row shows either the game id or how long ago the two users played together. It also shows
 * one of three states: already added, request sent, or an add button. Clicking the row or the add
 * button closes the owning dialog and opens a detail or add-friend dialog, which receives the
 * owner's current list.
 */
package com.ct108.tcysdk.dialog;

import android.text.TextUtils;
import android.view.View;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.UserItem;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;

import java.util.Date;

public class DialogFindFriendItem  extends UserItem implements View.OnClickListener{

	private SearchUserData data;
	private DialogBase dialog;
	
	public DialogFindFriendItem(SearchUserData data,DialogBase dialog) {
		this.data = data;
		this.dialog = dialog;
		initView();
	}

	private void initView() {
		state.setVisibility(View.VISIBLE);
		invitetext.setVisibility(View.INVISIBLE);
		source.setVisibility(View.INVISIBLE);
		layout.setOnClickListener(this);
		initData();
	}
	
	private void initData() {
		
		PortraitHelper.showPortrait(head, data.FriendId, data.Sex,
				data.PortraitUrl, data.PortraitStatus, FriendData.STATE_ONLINE);
		
		name.setText(data.FriendName);
		// A time of 0 shows the id. Any other value is taken as seconds since the Unix epoch and
		// subtracted from the current time.
		if(data.time==0) {
			state.setText("游戏ID："+data.FriendId);
		} else {
			// Example: 90061 seconds gives 1天 (61 left after hours: 3661 then 61), 1小时 and 1分钟, so
			// the row reads "1天1小时1分钟前一起玩过". Leftover seconds are dropped. Anything under a
			// minute, or a time ahead of now, shows "1分钟".
			long timeseconds = (new Date().getTime())/1000 - data.time;
			String time = "";
			if(timeseconds/(24*60*60)>0) {
				time += (timeseconds/(24*60*60))+"天";
				timeseconds = timeseconds % (24*60*60);
			}
			if(timeseconds/(60*60)>0) {
				time += (timeseconds/(60*60))+"小时";
				timeseconds = timeseconds % (60*60);
			}
			if(timeseconds/60>0) {
				time += (timeseconds/60)+"分钟";
			}
			time = time.equals("")?"1分钟":time;
			state.setText(time+"前一起玩过");
		}
		// The order matters: an existing friend wins over the own-user check, and the invited
		// check applies only to other users.
		if(data.IsFriend) {
			statetext.setText("已添加");
			statetext.setVisibility(View.VISIBLE);
			send.setVisibility(View.INVISIBLE);
		} else if(data.FriendId.equals(""+GlobalData.getInstance().userid)) {
			statetext.setVisibility(View.INVISIBLE);
			send.setVisibility(View.INVISIBLE);
		} else {
			if(dialog instanceof DialogFindFriend) {
				DialogFindFriend dff = (DialogFindFriend)dialog;
				String invitedfriendid = dff.getInvitedFriendid();
				if(!TextUtils.isEmpty(invitedfriendid)
						&&invitedfriendid.equals(data.FriendId)) {
					statetext.setText("申请已发送");
					statetext.setVisibility(View.VISIBLE);
					send.setVisibility(View.INVISIBLE);
					// Returning here skips registering the send listener, so a row whose request
					// was already sent has no add action.
					return;
				}
			}
			statetext.setVisibility(View.INVISIBLE);
			send.setVisibility(View.VISIBLE);
			send.setText("加好友");
			setOnClickListener(layout, "send", this);
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "frienditem")
	private void onClickItem() {
		if(dialog!=null) {
			// The owner is closed without its exit animation before the detail dialog opens.
			dialog.onClose(false);
		}
		new DialogFindFriendDetail("DIALOG_FINDFRIEND",data,
				((DialogFindFriend)dialog).getSearchUserDatalist()).show(false);
	}
	
	@InjectHandlerEvent(name = "send")
	private void onSend() {
		if(dialog!=null) {
			dialog.onClose(false);
		}
		String source = (data.time==0)?"精确搜索":"好友推荐表";
		// The add-friend dialog opens only when the owner is a DialogFindFriend, whose list it
		// needs for the way back.
		if(dialog!=null&&dialog instanceof DialogFindFriend) {
			DialogFindFriend dff = (DialogFindFriend)dialog;
			new DialogAddFriendFromSearch(Integer.parseInt(data.FriendId), source,
					"DIALOG_FINDFRIEND", dff.getSearchUserDatalist()).show(false);
		}
	}
}
