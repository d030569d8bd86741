/*
 * Asks the user to confirm removing one friend, then removes that friend. The constructor builds
 * the layout and fills in the name and portrait from the FriendData. show() then wraps that view
 * in an alert dialog. Pressing delete starts a delete action with this dialog as its callback and
 * shows a loading indicator. onActionCompleted hides the indicator. On success it closes the
 * dialog and tells the caller's listener; on failure it keeps the dialog open and shows the error.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.action.ActionDeleteFriend;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.listener.OnActionListener;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.Tools;

public class DialogDeleteFriend extends DialogBase implements View.OnClickListener,OnActionListener {

	private FriendData data;
	private ImageView head;
	private TextView name;
	private TextView suredelete;
	private OnActionListener listener;
	
	public DialogDeleteFriend(FriendData data,OnActionListener listener) {
		this.data = data;
		this.listener = listener;
		init();
	}

	private void init() {
		
		/****************************************************************************
		 * 布局部分
		 * ***************************************************************************/
		mainView = (LinearLayout) findLayoutByName("tcy_delete_friend_dialog");
		
		
		/****************************************************************************
		 * 绑定事件
		 * ***************************************************************************/
		
		setOnClickListener(mainView, "cancel", this);
		setOnClickListener(mainView, "delete", this);
		setOnClickListener(mainView, "btn_close", this);

		
		/****************************************************************************
		 * 初始化控件
		 * ***************************************************************************/
		name = (TextView)findViewByName(mainView, "name");
		suredelete = (TextView)findViewByName(mainView, "suredelete");
		// A non-empty remark wins over the account name: Remark "Alice" with FriendName "u123"
		// shows "Alice", while a null or "" remark shows "u123". The same text goes into the
		// confirmation sentence below.
		String nametext = (data.Remark!=null && !data.Remark.equals(""))?data.Remark:data.FriendName;
		name.setText(nametext);
		suredelete.setText("您确定要删除"+nametext+"么？");
		
		/****************************************************************************
		 * 初始化数据
		 * ***************************************************************************/
		head = (ImageView)findViewByName(mainView, "head");
		PortraitHelper.showPortrait(head, data.FriendId, data.Sex,
				data.PortraitUrl, data.PortraitStatus, data.State);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}
	
	@InjectHandlerEvent(name = "cancel")
	private void onCancel() {
		onClose();
	}
	
	@InjectHandlerEvent(name = "delete")
	private void onDelete() {
		
		ActionDeleteFriend action = new ActionDeleteFriend(this);
		// FriendId is held as a string and must parse as a decimal int. Otherwise parseInt throws
		// NumberFormatException before any request is sent or the loading indicator appears.
		action.deleteFriend(Integer.parseInt(data.FriendId));
		showLoading();
	}
	
	@Override
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
		// Clearing the field makes a second close do nothing, so cancel, the close button and a
		// successful delete can each call this in any order.
		if(dialog!=null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void show() {
		dialog = Tools.createAlertDialog(context,mainView);
		dialog.show();
	}
	
	@Override
	public void onActionCompleted(boolean succeed, String msg) {
		hideLoading();
		if(succeed) {
			Toast.makeText(context, "删除好友成功", Toast.LENGTH_SHORT).show();
			// On success the incoming message is replaced by this fixed marker, so the outer
			// listener receives the marker rather than msg. The dialog is dismissed before that
			// listener runs.
			msg = "succeedfromdeletefrienddialog";
			onClose();
			if(listener!=null) {
				listener.onActionCompleted(succeed, msg);
			}
		} else {
			// A failure leaves the dialog open so the user can try again. A null or empty message
			// is shown as a generic unknown-error text.
			msg = (msg==null||msg.equals(""))?"未知错误":msg;
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void backToLastDialog() {
		// Back only closes this dialog; no earlier dialog is reopened.
		onClose();
	}
}
