/*
 * Lists incoming friend requests from GlobalData's invite list. When that list is null or empty,
 * init shows an empty-state view and a link to DialogFindFriend instead. refreshUI redraws the
 * screen from the current invite list and then marks the invites as read through
 * GlobalDataOperator. Back returns to the main dialog's friend tab.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.FriendListAdapter;
import com.ct108.tcysdk.tools.InjectHandlerEvent;

public class DialogFriendApply extends DialogBase implements View.OnClickListener{

	private ListView listview;
	private View nothing;
	private View gofindfriend;

	/**
	 * The list position scrolled to after a refresh: the top row.
	 */
	private static final int FIRST = 0;
	public DialogFriendApply() {
		init();
	}

	private void init() {
		/****************************************************************************
		 * 布局部分
		 * ***************************************************************************/
		mainView = (LinearLayout) findLayoutByName("tcy_friend_apply");
		
		/****************************************************************************
		 * 绑定事件
		 * ***************************************************************************/
		setOnClickListener(mainView, "btn_back", this);
		setOnClickListener(mainView, "btn_close", this);
		
		
		/****************************************************************************
		 * 初始化控件
		 * ***************************************************************************/
		listview = (ListView)findViewByName(mainView, "listview");
		nothing = findViewByName(mainView, "nothing");
		// The bound view returned here is kept so that its visibility can be toggled later.
		gofindfriend = setOnClickListener(mainView, "gofindfriend", this);
		
		/****************************************************************************
		 * 初始化数据
		 * ***************************************************************************/
		if(GlobalData.getInstance().invitelist==null||
				GlobalData.getInstance().invitelist.size()==0) {
			// Only the empty case is set here. When there are entries, the placeholders keep the
			// visibility given by the layout, whereas refreshUI sets both cases explicitly.
			nothing.setVisibility(View.VISIBLE);
			gofindfriend.setVisibility(View.VISIBLE);
		} else {
			FriendListAdapter adapter = new FriendListAdapter(GlobalData.getInstance().invitelist,
					FriendListAdapter.TYPE_INVITEFRIENDITEM,this);
			listview.setAdapter(adapter);
		}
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
		new DialogMain(DialogMain.TAB_FRIEND).show(true);
	}
	
	@Override
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
		super.onClose();
	}
	
	@InjectHandlerEvent(name = "gofindfriend")
	public void onSwitchToFindFriend() {
		// Closes this dialog without its exit animation and opens a fresh search dialog in its
		// place.
		onClose(false);
		new DialogFindFriend().show(false);
	}

	public void refreshUI() {
		if(GlobalData.getInstance().invitelist==null||
				GlobalData.getInstance().invitelist.size()==0) {
			nothing.setVisibility(View.VISIBLE);
			gofindfriend.setVisibility(View.VISIBLE);
		} else {
			nothing.setVisibility(View.INVISIBLE);
			gofindfriend.setVisibility(View.INVISIBLE);
		}
		// A new adapter is built on every refresh, even for an empty list, so rows disappear once
		// the last request is handled. The list is then scrolled to the top.
		FriendListAdapter adapter = new FriendListAdapter(GlobalData.getInstance().invitelist,
				FriendListAdapter.TYPE_INVITEFRIENDITEM,this);
		listview.setAdapter(adapter);
		listview.setSelection(FIRST);
		
		// Unread invites are cleared only after the list has been shown.
		GlobalDataOperator.clearUnreadedInviteData();
	}
}
