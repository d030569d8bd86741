/*
 * Shows one friend row, filling the views it inherits from UserItem with one FriendData. Tapping
 * the row closes the owning dialog and opens DialogFriendDetail. Tapping send starts an invite
 * chain: getMyRoomInfo calls back onInviteFriend, which calls SnsBase.sendInviteMessage, which in
 * turn calls back onSuccess or onError. Each callback moves to the UI thread through
 * Tcysdk.runOnUiThread before touching views, and the loading shown in onSend is hidden either
 * right there on failure or in onInviteFriend.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.UserItem;
import com.ct108.tcysdk.listener.IInviteFriendCallback;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.CallFriendWrapper;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.beldaro.chat.callback.ChatCallBack;

/*
 * 显示好友Item 
 */

public class DialogMainTabFriendItem  extends UserItem implements View.OnClickListener,IInviteFriendCallback,ChatCallBack {

	private FriendData data;
	private DialogBase dialog;
	public  DialogMainTabFriendItem(FriendData data,DialogBase dialog){
		this.data=data;
		this.dialog=dialog;
		initView();
	}
	private void initView() {
		state.setVisibility(View.VISIBLE);
		invitetext.setVisibility(View.INVISIBLE);
		source.setVisibility(View.INVISIBLE);
		
		send.setText("邀TA同玩");
		send.setVisibility(View.VISIBLE);
		
		setOnClickListener(layout, "send", this);
		layout.setOnClickListener(this);
		initData();
	}

	private void initData(){
		head = (ImageView)findViewByName(layout, "head");
		PortraitHelper.showPortrait(head, data.FriendId, data.Sex, data.PortraitUrl, data.PortraitStatus, data.State);

		// A non-empty Remark takes precedence over FriendName.
		if(data.Remark!=null&&!data.Remark.equals("")){
			name.setText(data.Remark);
		}else{
			name.setText(data.FriendName);
		}
		// Every state other than STATE_OFFLINE shows the app the friend is online in.
		if (data.State == FriendData.STATE_OFFLINE) {
			state.setText("[离线]");
		} else {
			state.setText("[" + data.OnAppName + "在线]");
		}
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "frienditem")
	private void onClickItem() {
		// The owner may be null, in which case only the detail dialog opens.
		if (dialog != null) {
			dialog.onClose(false);// 关闭对话框
		}
		DialogFriendDetail dialogdetail = new DialogFriendDetail("DIALOG_MAIN_FRIEND", data);
		dialogdetail.show(false);
	}

	@InjectHandlerEvent(name = "send")
	private void onSend() {
		showLoading();// 加载loading,邀请好友同玩中
		// FriendId is parsed as an int, so a non-numeric id throws NumberFormatException here. A
		// false result means no request started, so loading is hidden at once; otherwise
		// onInviteFriend hides it.
		boolean result = CallFriendWrapper.getInstance().getMyRoomInfo(Integer.parseInt(data.FriendId),this);
		if (!result) {
			Toast.makeText(context, "获取您的房间信息失败", Toast.LENGTH_SHORT).show();
			hideLoading();
		}
	}
	@Override
	public void onInviteFriend(final PlayerInfo info) {
		Tcysdk.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoading();// 加载loading消失
				// An errorcode of 0 means the room info was fetched; any other code shows the
				// returned msg. The deleted-friend check happens only after that fetch succeeds.
				if (info.errorcode == 0) {
					if(data.isDeleted){
						Toast.makeText(context, "你们已经不是好友了，请先发送好友验证", Toast.LENGTH_SHORT).show();
					}else{
						SnsBase.getInstance().sendInviteMessage(info, data.FriendId, DialogMainTabFriendItem.this);
					}
				}else{
					Toast.makeText(context, info.msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	@Override
	public void onSuccess() {
		Tcysdk.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				refreshUI();// 发送成功了再刷新
			}
		});
	}
	@Override
	public void onProgress(int progress, String data) {
		
	}
	@Override
	public void onError(int errorCode, String errorDesc) {
		// Loading was already hidden in onInviteFriend, so only a toast is needed; the send button
		// stays visible for another try.
		Tcysdk.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, "邀请发送失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Hides the invite button after a successful send so the same row cannot invite again, then
	 * refreshes the owning main dialog's message tab.
	 */
	private void refreshUI() {
		send.setVisibility(View.INVISIBLE);
		statetext.setText("发送成功");
		statetext.setVisibility(View.VISIBLE);
		if (dialog != null) {
			// Only DialogMain has a message tab to refresh; for any other owner only this row
			// changes.
			if (dialog instanceof DialogMain) {
				DialogMain dm = (DialogMain)dialog;
				dm.refreshMessage();
			}
		}
	}
}
