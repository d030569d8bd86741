package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.Toast;

import com.ct108.tcysdk.action.ActionExcuteAddFriend;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.dialog.base.BaseUserDetails;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.Tools;

import java.util.HashMap;

public class DialogFriendApplyDetail extends BaseUserDetails implements View.OnClickListener,OnActionGetListener{
	private InviteFriendData data;
	private String actionstate;	
	
	public DialogFriendApplyDetail(String dialogstring, InviteFriendData data) {
		// FriendId must hold a decimal integer; parseInt throws NumberFormatException otherwise,
		// before any field is set.
		super(dialogstring, Integer.parseInt(data.FriendId));
		this.data = data;
		init();
	}
	
	private void init()
	{
		PortraitHelper.showPortrait(head,data.FriendId,data.Sex,data.PortraitUrl,data.PortraitStatus,FriendData.STATE_ONLINE);
		int drawableid = Tools.getIdByName(context, "drawable", "tcy_sex_" + data.Sex);
		sex.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		name.setText(data.FriendName);
		id.setText("ID："+ data.FriendId);
		name.setFocusable(false);
		name.setEnabled(false);
		
		// The literal text "null" is treated as missing too, so a server value of "null" still
		// gets the default greeting.
		String invitetext = data.InviteInfo;
		// 没有验证信息时使用默认文本
		if(invitetext == null || invitetext.equals("") || invitetext.equals("null"))
		{
			invitetext = "我是" + data.FriendName + "，加个好友一起打牌吧";
		}
		
		String fromappname = "";
		if (Tools.isStringEmpty(data.FromAppName)) {
			fromappname = "";
		} else {
			fromappname = data.FromAppName;
		}
		// FromAppName is folded to "" when empty, but Source is appended as is, so a null Source
		// prints as "null".
		showOtherInfo(invitetext, "添加来源：" + fromappname + data.Source);
		// Only state "0" (pending) offers refuse and accept; any other state hides both buttons.
		// State must not be null or this throws.
		if(data.State.equals("0"))
		{
			setButtonText("拒绝","通过验证");
		}else{
			hideButton();
		}
		initOnClickListener();
	}
	
	private void initOnClickListener() {
		btn_back.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		whitebutton.setOnClickListener(this);
		greenbutton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v){
        onExcuteClick(this, v.getId()); 
    }
	@InjectHandlerEvent(name = "btn_back")
	private void onBackButtonClicked() {
		super.onBack();
	}
	
	@Override
	public void backToLastDialog() {
		setExitAnimationID();
		onClose();
		new DialogFriendApply().show(true);
	}
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
		super.onClose();
	}
	
	// 拒绝
	@InjectHandlerEvent(name = "whitebutton")
	private void onRefuse()
	{
		// "2" is sent as the refuse state and "1" below as accept, matching the states the item
		// list shows as refused and added.
		actionstate = "2";
		 new ActionExcuteAddFriend(this).excuteAddFriend(Integer.parseInt(data.FriendId),actionstate);
		 showLoading();
	}
	
	// 通过验证
	@InjectHandlerEvent(name = "greenbutton")
	private void onAgree()
	{
		actionstate = "1";
		new ActionExcuteAddFriend(this).excuteAddFriend(Integer.parseInt(data.FriendId),actionstate);
		showLoading();
	}

	@Override
	public void onActionGetCompleted(boolean succeed, String msg,
			HashMap<String, Object> data) {
		hideLoading();
		if(succeed)
		{
			// On success this dialog closes and the request list reopens, so the list shows the
			// new state instead of a stale one.
			onClose(false);
			new DialogFriendApply().show(true);
			// 关闭当前页，然后打开好友请求列表
		}else{
			// 失败打吐司
			Toast toast = Toast.makeText(context,msg,Toast.LENGTH_LONG);
			toast.show();
		}
	}
}
