/*
 * Shows the profile of one search result, with an add-friend button. BaseUserDetails supplies the
 * views, and init fills them from the SearchUserData. The buttons are hidden for existing friends
 * and for the user's own entry. The optional list is carried along: back reopens DialogFindFriend
 * with it, and add-friend passes it on to DialogAddFriendFromSearch.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.LinearLayout;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.dialog.base.BaseUserDetails;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.Tools;

import java.util.ArrayList;

public class DialogFindFriendDetail extends BaseUserDetails implements View.OnClickListener{

	private SearchUserData data;
	private ArrayList<SearchUserData> arrayfriend;
	
	public DialogFindFriendDetail(String dialogstring,SearchUserData data) {
		// FriendId must parse as an int here. Otherwise parseInt throws before any view is filled.
		super(dialogstring,Integer.parseInt(data.FriendId));
		this.data = data;
		arrayfriend = null;
		init();
	}
	
	public DialogFindFriendDetail(String dialogstring,SearchUserData data,
			ArrayList<SearchUserData> arrayfriend) {
		this(dialogstring, data);
		this.arrayfriend = arrayfriend;
	}

	private void init() {
		
		/****************************************************************************
		 * 初始化数据
		 * ***************************************************************************/
		PortraitHelper.showPortrait(head, data.FriendId, data.Sex,
				data.PortraitUrl, data.PortraitStatus, FriendData.STATE_ONLINE);
		
		// Sex selects the drawable by name; for example, Sex 1 resolves "tcy_sex_1".
		int drawableid = Tools.getIdByName(context, "drawable", "tcy_sex_"+data.Sex);
		sex.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		
		name.setText(data.FriendName);
		id.setText("ID："+data.FriendId);
		name.setFocusable(false);
		name.setEnabled(false);
		
		// The own-user check compares strings, so it matches only when FriendId is written exactly
		// as the user id prints, e.g. "123" for userid 123.
		if(data.IsFriend||data.FriendId.equals(""+GlobalData.getInstance().userid)) {
			hideButton();
		} else {
			// Only the green button remains. The white one is removed, and the green one fills the
			// row with weight 1, is 35dp tall, and has 30dp margins on both sides.
			setButtonText("","加好友");
			whitebutton.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					Tools.dip2px(context, 35), 1);
			params.setMargins(Tools.dip2px(context, 30), 0, Tools.dip2px(context, 30), 0);
			greenbutton.setLayoutParams(params);
		}
		initOnClickListener();
	}
	
	private void initOnClickListener() {
		btn_back.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		greenbutton.setOnClickListener(this);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onClick(View v) {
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
		// Back builds a new search dialog from the carried list rather than returning to the
		// earlier instance.
		new DialogFindFriend(arrayfriend).show(true);
	}
	
	@Override
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
		super.onClose();
	}
	
	@InjectHandlerEvent(name = "greenbutton")
	private void onAddFriend() {
		onClose(false);
		// A time of 0 marks an exact search hit; any other value marks an entry from the
		// recommendation list. This label is sent along with the request.
		String source = (data.time==0)?"精确搜索":"好友推荐表";
		new DialogAddFriendFromSearch(Integer.parseInt(data.FriendId), source,
				"DIALOG_FINDFRIEND", arrayfriend).show(false);
	}
}
