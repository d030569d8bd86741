/*
 * Shows a dialog for a friend ID taken from shared text. It offers to send a friend request or,
 * once FriendisSure has run, only confirms that the person is already a friend. The constructor
 * parses the ID and inflates the layout, and callers fill in the name and head image through
 * setFriendName and getImg. Clicks are routed by view id through onExcuteClick to the methods
 * tagged with InjectHandlerEvent, and the add button hands over to DialogAddFriendFromSearch.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.listener.OnActionListener;
import com.ct108.tcysdk.tools.ClipBoard;
import com.ct108.tcysdk.tools.InjectHandlerEvent;

public class DialogAddCopyFriend extends DialogBase implements View.OnClickListener, OnActionListener {

	private TextView friendid;
	private TextView tvdetail1;
	private TextView tvdetail2;
	private TextView friendName;

	private Button btnsure;
	private OnActionListener listener;
	private ImageView img;
    private int ID;

	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric or empty ID, so the caller
	 * must pass digits only; the original string is still used for the label in init.
	 */
	public DialogAddCopyFriend(String ID) {
		this.ID = Integer.parseInt(ID);
		init(ID);
	}

	private void init(String ID) {
		mainView = (LinearLayout) findLayoutByName("tcy_add_copyfriend_dialog");
		friendid = (TextView) findViewByName(mainView, "tv_friendid");
		friendid.setText("ID:" + ID);
		friendName = (TextView) findViewByName(mainView, "tv_friendname");
		tvdetail1 = (TextView) findViewByName(mainView, "tv_detail1");
		tvdetail2 = (TextView) findViewByName(mainView, "tv_detail2");
		btnsure = (Button) findViewByName(mainView, "btn_add_friend");
		img = (ImageView) findViewByName(mainView, "head");

		setOnClickListener(mainView, "btn_close", this);
		setOnClickListener(mainView, "btn_add_friend", this);
		setOnClickListener(mainView, "cancel", this);
	}

	public void show() {
		super.show(true);
		ClipBoard.CopyMessagetoClipboard(context, "");
	}

	@Override
	public void onClick(View v) {
		super.onExcuteClick(this, v.getId());
	}

	@Override
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
        super.onClose();
	}

	@InjectHandlerEvent(name = "cancel")
	public void onCancel() {
		onClose();
	}

	@InjectHandlerEvent(name = "btn_add_friend")
	public void onAddfriend() {
		// The button text is the only state that tells the two modes apart: FriendisSure sets it,
		// so an existing friend just closes the dialog, while the default text opens the request
		// dialog for the parsed ID.
		if (btnsure.getText().toString().equals("确认")) {
			onClose();
		} else {
             super.onClose(false);
             new DialogAddFriendFromSearch(ID, "通过ID分享添加", "DIALOG_ADDCOPYFRIEND").show(false);
		}
	}

	@Override
	public void onActionCompleted(boolean succeed, String msg) {
		if (succeed) {
			// On success the incoming message is replaced by a fixed token before being forwarded,
			// so the listener sees that token whatever the action reported.
			msg = "succeedfromsharefrienddialog";
			onClose();
			if (listener != null)
				listener.onActionCompleted(succeed, msg);
		} else {
			// A null or empty failure message falls back to the generic error text so the toast is
			// never blank.
			if (msg == null || msg.equals("")) {
				msg = "未知错误";
			}
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}

	public ImageView getImg() {
		return img;
	}

	public void setFriendName(String friendname) {
		friendName.setText(friendname);
	}

	public void FriendisSure(String friendname) {
		tvdetail1.setText(friendname + " 已经是您的好友了！");
		tvdetail2.setText("无需重复添加");
		btnsure.setText("确认");
	}

    @Override
    public void backToLastDialog() {
        super.onClose();
    }
}
