/*
 * Lets the user edit an invitation message, send a friend request to one user id, and see the
 * result as a toast. init fills the input with a default greeting built from the current username.
 * onSend packs the text and the source label into a map and starts ActionAddFriend with this
 * dialog as its listener, which later calls onActionCompleted. When a search result list was
 * passed in, both going back and a successful send reopen DialogFindFriend with that list.
 */
package com.ct108.tcysdk.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.action.ActionAddFriend;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.listener.OnActionListener;
import com.ct108.tcysdk.tools.InjectHandlerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogAddFriendFromSearch extends DialogBase implements
		View.OnClickListener, OnActionListener {
	private int receviceid;
	private EditText input;
	private boolean isinputfirstclicked = true;
	private String source;
	private ArrayList<SearchUserData> arrayfriend;

	/**
	 * dialogString is handed to DialogBase, receviceid is the user the request goes to, and source
	 * is sent as the request's Source value.
	 */
	public DialogAddFriendFromSearch(int receviceid, String source,String dialogString) {
		super(dialogString);
		this.receviceid = receviceid;
		this.source = source;
		this.init();
	}

	/**
	 * Only this constructor sets arrayfriend; with the other one it stays null, which decides
	 * whether a successful send returns to the search list.
	 */
	public DialogAddFriendFromSearch(int receviceid, String source,String dialogString,ArrayList<SearchUserData> arrayfriend) {	
		this(receviceid,source,dialogString);
		this.arrayfriend = arrayfriend;
	}

	private void init() {
		mainView = (LinearLayout) findLayoutByName("tcy_add_friend");
		setOnClickListener(mainView, "btn_back", this);
		setOnClickListener(mainView, "btn_close", this);
		setOnClickListener(mainView, "send", this);
		input = (EditText) setOnClickListener(mainView, "input", this);
		input.setText("我是" + GlobalData.getInstance().username + "，加个好友一起打牌吧");

		// Returning true for an Enter key event consumes it, so Enter does not trigger the
		// editor's default action; other actions, and calls with a null event, return false and
		// fall through.
		input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "btn_back")
	private void onBackButtonClicked() {
		onBack();
	}

	@Override
	public void backToLastDialog() {
		// Closes this dialog and opens a new DialogFindFriend with the stored list, which is null
		// when the three-argument constructor was used.
		this.setExitAnimationID();
		onClose();
		new DialogFindFriend(arrayfriend).show(true);

	}

	@InjectHandlerEvent(name = "btn_close")
	public void onCloseButtonClicked() {
		super.onClose();
	}

	@InjectHandlerEvent(name = "send")
	private void onSend() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("inviteinfo", input.getText().toString());
		map.put("Source", source);
		new ActionAddFriend(this).addFriend(receviceid, map);
		// The loading indicator is hidden again in onActionCompleted for both outcomes.
		showLoading();
	}

	@InjectHandlerEvent(name = "input")
	private void onClickInput() {
		// The flag lets selectAll run only on the first click, so typing right away replaces the
		// whole default greeting.
		if (isinputfirstclicked) {
			input.setSelectAllOnFocus(true);
			input.selectAll();
			isinputfirstclicked = false;
		}
	}

	@Override
	public void onActionCompleted(boolean succeed, String msg) {

		hideLoading();
		if (succeed) {
			Toast.makeText(this.context, "申请已发送", Toast.LENGTH_SHORT).show();
			onClose(false);
			// Without a search list the dialog just closes; otherwise the list is reopened
			// together with the receiver id converted to a string.
			if(arrayfriend != null)
			new DialogFindFriend(arrayfriend,""+receviceid).show(true);
		} else {
			if (msg == null || msg.equals("")) {
				msg = "未知错误";
			}
			Toast.makeText(this.context, msg, Toast.LENGTH_LONG).show();
		}
	}

}
