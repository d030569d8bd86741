/*
 * Shows the current user's own profile in the BaseUserDetails layout, filled from GlobalData with
 * the portrait, sex icon, name and ID, with the name read-only and the buttons hidden. friendData
 * is kept only so that back reopens DialogChat for that friend, while close just closes.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.dialog.base.BaseUserDetails;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.Tools;

/*个人信息对话框*/
public class DialogMyDetail extends BaseUserDetails implements View.OnClickListener {

	private FriendData friendData;// 返回聊天界面时使用的好友数据

	private TextView lbstitle;

	public DialogMyDetail(String dialogstring, FriendData data) {
		// The base class gets the user's own id, not the friend's.
		super(dialogstring, GlobalData.getInstance().userid);
		friendData = data;
		init();
	}

	private void init() {
		head = (ImageView) findViewByName(mainView, "head");
		// 展示用户自己的头像
		PortraitHelper.showMyPortrait(head);
		// The drawable name is built from the sex value; for example, a sex of 1 looks up
		// "tcy_sex_1".
		int drawableid = Tools.getIdByName(context, "drawable",
				"tcy_sex_" + GlobalData.getInstance().sex);
		sex.setBackgroundDrawable(context.getResources().getDrawable(
				drawableid));
		name.setText(GlobalData.getInstance().username);
		id.setText("ID：" + GlobalData.getInstance().userid);
		// 设置名字不可编辑
		setEditEnable(false);
		// 隐藏button
		hideButton();
		// 初始化监听点击事件
		initOnClickListener();
		lbstitle = (TextView) findViewByName(mainView, "lbstitle");
		lbstitle.setText("位置");
	}

	/**
	 * Besides toggling focus and enabled state, this swaps the background: the editable look when
	 * true, and tcy_null when false so the name reads as plain text.
	 */
	private void setEditEnable(boolean enable) {
		name.setFocusable(enable);
		name.setEnabled(enable);
		name.setFocusableInTouchMode(enable);

		int drawableid = 0;
		if (enable) {
			// 设置可编辑
			drawableid = Tools.getIdByName(context, "drawable",
					"tcy_text_background");
		} else {
			// 设置不可编辑
			drawableid = Tools.getIdByName(context, "drawable", "tcy_null");
		}
		name.setBackgroundDrawable(context.getResources().getDrawable(
				drawableid));
	}

	private void initOnClickListener() {
		btn_back.setOnClickListener(this);
		btn_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "btn_back")
	private void onBackButtonClicked() {
		super.onBack();
	}

	/**
	 * The exit animation is set before onClose so that closing uses it; a new DialogChat then
	 * opens with a null first argument and the stored friend.
	 */
	@Override
	public void backToLastDialog() {
		// 设置退出动画后返回聊天界面
		setExitAnimationID();
		onClose();
		DialogChat dlgchat = new DialogChat(null, friendData);
		dlgchat.show(true);
	}

	@Override
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
		super.onClose();
	}
}
