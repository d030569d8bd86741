/*
 * Shows the confirmation popup after a friend request is accepted: the constructor stores the
 * friend data and builds the view at once, filling in the name line and the portrait. Its three
 * buttons all close the popup, and the talk button also opens a chat with that friend and hides
 * the floating window's red dot.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.dialog.base.WindowDialogBase;
import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.ct108.tcysdk.tools.CircleImageView;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;

/**
 * 已成功添加好友的弹窗类
 */
public class WindowDialogAcceptedFriends extends WindowDialogBase implements View.OnClickListener{
    private CircleImageView head;//头像图标
    private TextView friendSourceText;//“已成功添加”文本框
    private FriendData data;//好友信息
    /**
     * 构造函数，需要好友信息
     * @param data 好友信息
     */
 	public WindowDialogAcceptedFriends(FriendData data) {
		super();
		this.data = data;
		init();
	}
	
 	/**
 	 * 初始化界面元素
 	 */
	private void init(){
		mainView = (LinearLayout) findLayoutByName("tcy_acceptedfriend_dialog");
		setOnClickListener(mainView, "cancel", this);
		setOnClickListener(mainView, "to_talk", this);
		setOnClickListener(mainView, "close", this);
    friendSourceText = (TextView) findViewByName(mainView,"source");
    friendSourceText.setText("已成功添加"+data.FriendName+"为好友");
    head = (CircleImageView)findViewByName(mainView, "head");
    // The portrait is always drawn in the online state, whatever the friend's actual status is.
    PortraitHelper.showPortrait(head, data.FriendId, data.Sex, data.PortraitUrl, data.PortraitStatus, FriendData.STATE_ONLINE);
	}

	@Override
	public void onClick(View v) {
		// Clicks on cancel, to_talk and close all arrive here and are passed on by view id to
		// onExcuteClick.
		onExcuteClick(this,v.getId());
	}
	
	@InjectHandlerEvent(name = "cancel")
	private void onCancel(){
		onClose();
	}
	
	@InjectHandlerEvent(name = "close")
	private void onClickClose(){
		onClose();
	}
	
	@InjectHandlerEvent(name = "to_talk")
	private void onToTalk(){
		onClose();
		new DialogChat(null, data).show(true);
		FloatingWindow.getInstance().hideRedCircle();
	}
}
