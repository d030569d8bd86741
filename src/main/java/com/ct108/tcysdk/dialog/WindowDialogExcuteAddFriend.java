/*
 * Shows an incoming friend request with the sender's portrait, name, message and source, and lets
 * the user accept or refuse it. Accept sends state "1" and refuse sends state "2" through
 * ActionExcuteAddFriend, with this popup as the listener. When an accept succeeds, the returned
 * FriendData opens WindowDialogAcceptedFriends. If nothing is clicked within five seconds, the
 * popup closes itself, marks isClosed and shows the floating red dot while unread invites remain;
 * the close button does the same unless the popup is already closed.
 */
package com.ct108.tcysdk.dialog;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.action.ActionExcuteAddFriend;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.dialog.base.WindowDialogBase;
import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.ct108.tcysdk.tools.CircleImageView;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.Tools;

import java.util.HashMap;

/**
 * 收到好友申请请求的弹窗类
 */
public class WindowDialogExcuteAddFriend extends WindowDialogBase implements
		View.OnClickListener, OnActionGetListener {

	private String state;//加为好友还是拒绝好友，服务器的操作类型
	private InviteFriendData data;//好友申请请求的数据
	private CircleImageView head;//头像
	private TextView inviteinfo,name,source; //外显文字区域、好友昵称区域、好友添加的来源区域
	/**
	 * Any click sets isClicked, which turns the timed close into a no-op, and isClosed keeps the
	 * later handlers from closing a second time.
	 */
	private boolean isClicked = false, isClosed = false;//窗口是否被用户点击过，窗口是否已被自动关闭
	
	/**
	 * 构造函数
	 * @param data 好友申请请求的数据
	 */
 	public WindowDialogExcuteAddFriend(InviteFriendData data) {
		super();
		this.data = data;
		init();
	}
	
 	/**
 	 * 初始化界面元素
 	 */
	private void init(){
		mainView = (LinearLayout) findLayoutByName("tcy_excuteaddfriend_dialog");

		setOnClickListener(mainView, "refuse", this);
		setOnClickListener(mainView, "accept", this);
		setOnClickListener(mainView, "close", this);
		inviteinfo = (TextView) findViewByName(mainView, "inviteinfo");
		String text = data.InviteInfo;
		// A null, empty or literal "null" message falls back to a greeting built from the sender's
		// name.
		if (text == null || text.equals("") || text.equals("null"))
			text = "我是" + data.FriendName + "，加个好友一起打牌吧";
		inviteinfo.setText(text);
		source = (TextView) findViewByName(mainView, "source");
        String appName = Tools.isStringEmpty(data.FromAppName) ? "" : data.FromAppName;
		// A missing app name becomes empty, so source "X" with no app name reads 添加来源：X.
		source.setText("添加来源：" + appName + data.Source);
		name = (TextView) findViewByName(mainView, "name");
		name.setText(data.FriendName + "：");
		head = (CircleImageView) findViewByName(mainView, "head");
		PortraitHelper.showPortrait(head, data.FriendId, data.Sex, data.PortraitUrl, data.PortraitStatus, FriendData.STATE_ONLINE);
	}

	@Override
	public void show() {
		super.show();
		// The Handler is created on the thread that calls show, and the runnable runs there after
		// the 5000 ms delay.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isClicked){
					onClose();
					isClosed = true;
					
					if(GlobalData.getInstance().unreadedinvitelist.size() > 0){
						FloatingWindow.getInstance().showRedCircle();
					}

					showAnimation();
				}
			}
		}, 5000);// 未被点击时5秒后自动关闭
	}

	@Override
	public void onClick(View v) {
		isClicked = true;
		onExcuteClick(this, v.getId());
	}
	
	@InjectHandlerEvent(name = "close")
	private void onClickClose(){
		if(!isClosed){
			onClose();
			
			showAnimation();
			if(GlobalData.getInstance().unreadedinvitelist.size() > 0)
			{
				FloatingWindow.getInstance().showRedCircle();
			}
		}
	}
	
	//拒绝好友请求
	@InjectHandlerEvent(name = "refuse")
	private void onRefuse() {
		state = "2";
		ActionExcuteAddFriend action = new ActionExcuteAddFriend(this);
		// FriendId is stored as a string and parsed here, so a non-numeric id throws
		// NumberFormatException.
		action.excuteAddFriend(Integer.parseInt(data.FriendId), state);
		
		if (!isClosed) {
			onClose();
		}
	}

	//接收好友请求
	@InjectHandlerEvent(name = "accept")
	private void onAccept() {
		state = "1";
		ActionExcuteAddFriend action = new ActionExcuteAddFriend(this);
		action.excuteAddFriend(Integer.parseInt(data.FriendId), state);
		
		if (!isClosed) {
			onClose();
		}
	}

	@Override
	public void onActionGetCompleted(boolean succeed, String errinfo,
			HashMap<String, Object> result_data) {
		if (succeed) {
			// state holds the last button pressed, so only a successful accept opens the
			// accepted-friend popup; a successful refuse shows nothing.
			if (state.equals("1")) {
				FriendData fd = (FriendData) result_data.get("FriendData");
				new WindowDialogAcceptedFriends(fd).show();
			}
		} else {
			Toast.makeText(context, errinfo, Toast.LENGTH_LONG).show();
		}
	}
}
