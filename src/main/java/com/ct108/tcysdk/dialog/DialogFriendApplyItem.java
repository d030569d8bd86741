package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.Toast;

import com.ct108.tcysdk.action.ActionDeleteInvite;
import com.ct108.tcysdk.action.ActionExcuteAddFriend;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.UserItem;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.ct108.tcysdk.listener.OnActionListener;
import com.ct108.tcysdk.listener.OnDeleteButtonClickedListener;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.Tools;

import java.util.HashMap;

public class DialogFriendApplyItem extends UserItem implements View.OnClickListener,
		OnActionGetListener, View.OnLongClickListener, OnDeleteButtonClickedListener,OnActionListener {

	private InviteFriendData data;
	private DialogBase dialog;

	public DialogFriendApplyItem(InviteFriendData data,DialogBase dialog) {
		this.data = data;
		this.dialog = dialog;
		initView();
	}
	
	private void initView()
	{
		state.setVisibility(View.INVISIBLE);
		invitetext.setVisibility(View.VISIBLE);
		source.setVisibility(View.VISIBLE);
		layout.setOnClickListener(this);
		layout.setOnLongClickListener(this);
		initData();
	}
	
	private void initData()
	{
		PortraitHelper.showPortrait(head, data.FriendId, data.Sex,
				data.PortraitUrl, data.PortraitStatus,FriendData.STATE_ONLINE);
		name.setText(data.FriendName);
		String inviteinfo = data.InviteInfo;
		// 没有验证信息时使用默认文本
		if(inviteinfo == null || inviteinfo.equals("") || inviteinfo.equals("null"))
		{
			inviteinfo = "我是" + data.FriendName + "，加个好友一起玩牌吧";
		}
		invitetext.setText(Tools.subStringText(inviteinfo));
		
		String fromappname = "";
		if (Tools.isStringEmpty(data.FromAppName)) {
			fromappname = "";
		} else {
			fromappname = data.FromAppName;
		}
		source.setText("添加来源：" + fromappname + data.Source);
		
		// States "1", "2" and "3" are final and only show a label; every other value, including
		// unknown ones, shows the accept button.
		if(data.State.equals("1"))
		{
			statetext.setText("已添加");
			statetext.setVisibility(View.VISIBLE);
		}
		else if(data.State.equals("2"))
		{
			statetext.setText("已拒绝");
			statetext.setVisibility(View.VISIBLE);
		}
		else if(data.State.equals("3"))
		{
			statetext.setText("已过期");
			statetext.setVisibility(View.VISIBLE);
		}
		else
		{
			send.setText("同意");
			send.setVisibility(View.VISIBLE);
			// The accept button gets its listener only for pending items, so finished requests
			// cannot be accepted again.
			setOnClickListener(layout, "send", this);
		}
	}
	
	@Override
	public void onClick(View v){
        onExcuteClick(this, v.getId()); 
    }
	
	@InjectHandlerEvent(name = "frienditem")
	private void onClickItem() {
		// The parent dialog is closed without argument-free close so the detail view can open in
		// its place; dialog may be null.
		if(dialog != null)
		{
			dialog.onClose(false);
		}
		new DialogFriendApplyDetail("DIALOG_FRIENDAPPLY",data).show(false);
	}
	
	@InjectHandlerEvent(name = "send")
	private void onSend() {
		int receviceid = Integer.parseInt(data.FriendId);
		new ActionExcuteAddFriend(this).excuteAddFriend(receviceid,
				"1");
		showLoading();
	}

	@Override
	public void onActionGetCompleted(boolean succeed, String msg,
			HashMap<String, Object> data) {
		hideLoading();
		if (succeed) {
			// Assumes the global dialog is a DialogFriendApply; any other dialog there throws
			// ClassCastException.
			DialogFriendApply dfa = (DialogFriendApply)GlobalData.getInstance().dialogBase;
			dfa.refreshUI();
		} else {
			if(data != null)
			{
				if(data.containsKey("StatusCode"))
				{
					// StatusCode must be boxed as Integer; another numeric type throws
					// ClassCastException on the cast.
					int statuscode = (Integer) data.get("StatusCode");
					DialogFriendApply dfa = (DialogFriendApply)GlobalData.getInstance().dialogBase;
					// These codes mean the request was already handled or expired elsewhere; the
					// local state is updated to match so the item stops offering accept, and the
					// toast still shows.
					if(statuscode == 2010109)
					{
						// 已经添加
						GlobalDataOperator.updateInviteData(this.data.FriendId, "1");
						dfa.refreshUI();
					}else if(statuscode == 2010112)
					{
						// 已经拒绝
						GlobalDataOperator.updateInviteData(this.data.FriendId, "2");
						dfa.refreshUI();
					}else if(statuscode == 2010103)
					{
						// 已经过期
						GlobalDataOperator.updateInviteData(this.data.FriendId, "3");
						dfa.refreshUI();
					}
				}
			}
			
			// An empty or null server message is replaced so the toast is never blank.
			if(msg == null || msg.equals(""))
			{
				msg = "未知错误";
			}
			
			Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	@Override
	public void onDeleteButtonClicked() {
		new ActionDeleteInvite(this).deleteInvite(data.FriendId);
		if(dialog != null){
			dialog.showLoading();
		}
	}

	@Override
	public boolean onLongClick(View v) {
		new DialogDelete(this, DialogDelete.DELETE_APPLY).show();
		// Returning true consumes the long press so it does not also fire the click that opens the
		// detail view.
		return true;
	}

	@Override
	public void onActionCompleted(boolean succeed, String msg) {
		if(dialog != null)
		{
			dialog.hideLoading();
		}
		if (succeed) {
			// Only a DialogFriendApply parent is refreshed after a delete; other parents just drop
			// the loading indicator.
			if(dialog instanceof DialogFriendApply)
			{
				DialogFriendApply dfa = (DialogFriendApply)dialog;
				dfa.refreshUI();
			}
		}else{
			Toast toast = Toast.makeText(context,msg,Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
