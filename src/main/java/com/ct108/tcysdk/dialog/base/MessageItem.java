/*
 * One row of the message list for a chat conversation. The constructor drops the first two
 * characters of the conversation name to get a friend ID, looks that friend up in
 * GlobalData.friendlist, inflates the row and fills in portrait, name, unread badge, time and a
 * preview of the last message. A tap is passed with the view id to onExcuteClick; onClickItem
 * carries the InjectHandlerEvent marker and closes the owning dialog before opening the chat. A
 * long press opens a DialogDelete whose callback deletes the conversation and refreshes
 * DialogMain.
 */
package com.ct108.tcysdk.dialog.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.dialog.DialogChat;
import com.ct108.tcysdk.dialog.DialogDelete;
import com.ct108.tcysdk.dialog.DialogMain;
import com.ct108.tcysdk.listener.OnDeleteButtonClickedListener;
import com.ct108.tcysdk.tools.DateUtils;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.Tools;
import com.beldaro.chat.BeldaRoConversation;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.ChatTextMessageBody;

import java.util.Date;
import java.util.List;

public class MessageItem extends DialogBase implements View.OnClickListener,
		View.OnLongClickListener, OnDeleteButtonClickedListener {

	private ImageView head;
	private TextView name;
	private TextView lastmessage;
	private RelativeLayout layout;
	private TextView time;
	private TextView count;
	private BeldaRoConversation conversation;
	private FriendData data;
	private DialogBase dialog;

	public MessageItem(BeldaRoConversation conversation, DialogBase dialog) {
		this.conversation = conversation;
		// initData compares names with "ct" plus an ID, and substring(2) removes that prefix.
		// initData reads data's fields, so the friend must already be in friendlist when the item
		// is built.
		this.data = getFriendDataByFriendID(conversation.getConversationName()
				.substring(2));
		this.dialog = dialog;
		initView();
	}

	private FriendData getFriendDataByFriendID(String friendId) {
		for (int i = 0; i < GlobalData.getInstance().friendlist.size(); i++) {
			if (GlobalData.getInstance().friendlist.get(i).FriendId.equals(friendId)) {
				return GlobalData.getInstance().friendlist.get(i);
			}
		}
		return null;
	}

	private void initView() {

		layout = (RelativeLayout) findLayoutByName("tcy_message_item");
		layout.setOnClickListener(this);
		layout.setOnLongClickListener(this);
		head = (ImageView) findViewByName(layout, "head");
		name = (TextView) findViewByName(layout, "name");
		lastmessage = (TextView) findViewByName(layout, "message");
		time = (TextView) findViewByName(layout, "time");
		count = (TextView) findViewByName(layout, "count");

		initData();
	}

	private void initData() {
		PortraitHelper.showPortrait(head, data.FriendId, data.Sex,
				data.PortraitUrl, data.PortraitStatus, data.State);
		// A non-empty remark takes the place of the friend's name.
		if (data.Remark != null && !data.Remark.equals("")) {
			name.setText(data.Remark);
		} else {
			name.setText(data.FriendName);
		}

		// If this conversation's ID is in addedFriendIDList, the conversation's own unread count
		// is raised by one. The break stops after the first match, and this runs again each time
		// an item is built.
		for (int i = 0; i < GlobalData.getInstance().addedFriendIDList.size(); i++) {
			if (conversation.getConversationName().equals(
					"ct"
							+ GlobalData.getInstance().addedFriendIDList.get(i))) {
				conversation.setUnreadMsgCount(conversation.getUnreadMsgCount() + 1);
				break;
			}
		}
		// 未读消息条数
		if (conversation.getUnreadMsgCount() > 0) {
			// Example: 120 unread shows "99+" and 7 shows "7". The badge is only ever made visible
			// here.
			count.setText(conversation.getUnreadMsgCount() > 99 ? "99+" : ""
					+ conversation.getUnreadMsgCount());
			count.setVisibility(View.VISIBLE);
		}
		// 时间
		List<ChatMessage> messages = conversation.getMessages();
		// The last element is taken as the latest message. An empty conversation leaves time and
		// preview unset.
		if (messages.size() > 0) {
			ChatMessage chatMessage = messages.get(messages.size() - 1);
			time.setText(DateUtils.getTimestampString(new Date(chatMessage
					.getMsgTime())));
			setLastMessageString(chatMessage);
		}
	}

	private void setLastMessageString(ChatMessage chatMessage) {
		String message = "";
		if (chatMessage.getType() == ChatMessage.Type.TXT) {
			ChatTextMessageBody textbody = (ChatTextMessageBody) chatMessage
					.getMessageBody();
			message = textbody.getMessage();
			// "[tcysdk_emotion]" is 16 characters and "[tcysdk_invite]" is 15. Both are checked
			// only on texts of at least 16 characters, so an invite marker needs at least one more
			// character after it.
			if (message.length() >= 16) {
				if (message.substring(0, 16).equals("[tcysdk_emotion]")) {
					// 精简功能表情写法
					message = "[表情]";
				} else if (message.substring(0, 15).equals("[tcysdk_invite]")) {
					try {
						// Limit 2 splits only at the first '=', so any further '=' stays in the
						// payload. A text with no '=' fails at datas[1] and is caught, showing the
						// failure label.
						String[] datas = message.split("=", 2);
						String stringplayerinfo = datas[1];
						PlayerInfo info = PlayerInfo
								.stringToPlayerInfo(stringplayerinfo);
						message = info.getStringFromPlayerInfo();
					} catch (Exception e) {
						e.printStackTrace();
						message = "[获取邀请信息失败]";
					}
				}
			}

		} else if (chatMessage.getType() == ChatMessage.Type.VOICE) {
			message = "[语音]";
		} else if (chatMessage.getType() == ChatMessage.Type.IMAGE) {
			message = "[图片]";
		}
		lastmessage.setText(Tools.subStringText(message));
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	@Override
	public void onClick(View v) {

		onExcuteClick(this, v.getId());

	}

	@Override
	public void backToLastDialog() {

	}

	@InjectHandlerEvent(name = "messageitem")
	private void onClickItem() {

		if (dialog != null) {
			// onClose(false) gives the owner the alternate exit animation, and the chat then opens
			// with show(false), the right-side enter.
			dialog.onClose(false);
		}
		new DialogChat("DIALOG_MAIN_MESSAGE", data).show(false);

	}

	@Override
	public boolean onLongClick(View v) {

		new DialogDelete(this, DialogDelete.DELETE_MESSAGE).show();

		return true;
	}

	@Override
	public void onDeleteButtonClicked() {

		conversation.deleteConversation();
		// Only a DialogMain owner is refreshed; any other owner keeps showing the deleted row.
		if (dialog instanceof DialogMain) {
			DialogMain dm = (DialogMain) dialog;
			dm.refreshMessage();
		}

	}
}
