/*
 * Handles incoming chat events for the SDK and turns them into SDK callbacks, stored data and UI
 * refreshes. Text messages that arrive while the SDK is closed are checked for the invite prefix
 * sent by SnsBase.sendInviteMessage; other new messages only light the floating window's red dot.
 * Command messages carry an action string and a JSON attribute object. The three known actions,
 * add-friend request, request accepted and friend deleted, update friend and invite data in
 * GlobalDataOperator before firing SDK callbacks. Every UI change is posted to the UI thread and
 * reaches only the dialog open at that moment.
 */
package com.ct108.tcysdk.sns;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.dialog.DialogChat;
import com.ct108.tcysdk.dialog.DialogFriendApply;
import com.ct108.tcysdk.dialog.DialogMain;
import com.ct108.tcysdk.dialog.WindowDialogExcuteAddFriend;
import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.ct108.tcysdk.listener.IAgreeToBeInvitedCallback;
import com.ct108.tcysdk.tools.CallFriendWrapper;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.Tools;
import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.chat.callback.EventCallBack;
import com.beldaro.chat.model.ChatCmdMessageBody;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.ChatTextMessageBody;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsEventCallBack implements EventCallBack, ChatCallBack {

	/**
	 * Result code 1 from the invite handling lights the red dot; other codes are ignored.
	 */
	private IAgreeToBeInvitedCallback callback = new IAgreeToBeInvitedCallback() {
		@Override
		public void onAgreeToBeInvited(int resultCode, String resultMsg) {
			if (resultCode == 1) {
				Tcysdk.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FloatingWindow.getInstance().showRedCircle();
					}
				});
			}
		}
	};

	/**
	 * Read receipts, offline batches, delivery receipts and conversation-list changes are ignored,
	 * as are the ChatCallBack methods further below.
	 */
	@Override
	public void readAck() {
	}

	@Override
	public void offlineMessage(List<ChatMessage> messages) {
	}

	@Override
	public void newMessage(ChatMessage message) {
		LogTcy.LogD("new message received");

		// The closed-SDK branch only notifies through the floating window; SNS_NEWMESSAGE is fired
		// below in every case.
		if (!Tcysdk.getInstance().isTcysdkOpen()) {
			if (message.getType() == ChatMessage.Type.TXT) {
				callFriendWrapper(message);
			} else {
				Tcysdk.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FloatingWindow.getInstance().showRedCircle();
					}

				});
			}
		}
		// The message is handed to the SDK listener under the key "NewMessage".
		Hashtable<String, Object> table = new Hashtable<String, Object>();
		table.put("NewMessage", message);
		TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNS_NEWMESSAGE, null, table);

		// Only the dialog that is open right now is refreshed, and always on the UI thread; the
		// runnable checks the type again, as the open dialog may have changed meanwhile.
		if (Tcysdk.getInstance().needUI()) {
			if (GlobalData.getInstance().dialogBase != null) {
				if (GlobalData.getInstance().dialogBase instanceof DialogChat) {
					Tcysdk.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!(GlobalData.getInstance().dialogBase instanceof DialogChat))
								return;
							DialogChat dc = (DialogChat) GlobalData
									.getInstance().dialogBase;
							dc.refreshUI();
						}
					});
				} else if (GlobalData.getInstance().dialogBase instanceof DialogMain) {
					Tcysdk.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!(GlobalData.getInstance().dialogBase instanceof DialogMain))
								return;
							DialogMain dm = (DialogMain) GlobalData
									.getInstance().dialogBase;
							dm.refreshMessage();
						}
					});
				}
			}
		}
	}

	/**
	 * Only called for TXT messages, so the body is cast to a text body without a check.
	 */
	private void callFriendWrapper(ChatMessage message) {
		ChatTextMessageBody textbody = (ChatTextMessageBody) message
				.getMessageBody();
		String text = textbody.getMessage();
		// The length test keeps substring from throwing on texts shorter than 15 characters; the
		// prefix matches the one SnsBase.sendInviteMessage writes.
		if (text.length() >= 15
				&& text.substring(0, 15).equals("[tcysdk_invite]")) {
			LogTcy.LogI(text);
			try {
				// Takes whatever follows the first "=". Any parse failure is caught and logged and
				// the message is dropped.
				String playerinfostring = text.split("=", 2)[1];
				PlayerInfo info = PlayerInfo
						.stringToPlayerInfo(playerinfostring);
				// Passes the parsed player info to the invite handler; the outcome comes back
				// through the callback field.
				CallFriendWrapper.getInstance().isHallExcuteInviteMessage(
						info, callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Plain text with no invite prefix only lights the red dot.
			Tcysdk.getInstance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FloatingWindow.getInstance().showRedCircle();
				}
			});
		}
	}

	@Override
	public void deliveryAck() {
	}

	@Override
	public void conversationListChanged() {
	}

	@Override
	public void onSuccess() {
	}

	@Override
	public void onError(int code, String message) {
	}

	@Override
	public void onProgress(int progress, String status) {
	}

	/**
	 * Dispatches on the command action; any other action string is ignored.
	 */
	@Override
	public void cmdMessage(ChatMessage message) {
		JSONObject extJsonObject = message.getAttributes();
		ChatCmdMessageBody body = (ChatCmdMessageBody) message
				.getMessageBody();
		LogTcy.LogD("透传消息:action:" + body.action);
		if (body.action.equals("addfriend")) {
			getAddFriendMessage(extJsonObject);
		} else if (body.action.equals("addfriendAgree")) {
			getAddFriendAgreeMessage(extJsonObject);
		} else if (body.action.equals("deletefriend")) {
			getDeleteFriendMessage(extJsonObject);
		}
	}

	/**
	 * The sender's id is read as an int and passed on as a string, e.g. 1001 becomes "1001".
	 */
	private void getDeleteFriendMessage(JSONObject extJsonObject) {
		try {
			int userid = extJsonObject.getInt("UserId");
			GlobalDataOperator.deleteFriendByOtherPeople("" + userid);
			// The callback fires only after the friend has been removed; a missing or non-numeric
			// UserId skips both.
			TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNS_DELETEDBYFRIEND, null, null);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a FriendData from the accepted request's attributes and adds it to the friend data.
	 */
	private void getAddFriendAgreeMessage(JSONObject extJsonObject) {
		try {
			FriendData fd = new FriendData();
			fd.PortraitUrl = Tools.getStringFromJson(extJsonObject,
					"PortraitUrl");
			// The getInt and getBoolean calls throw JSONException when a key is missing or has the
			// wrong type, so the whole friend is dropped and no callback fires.
			fd.PortraitStatus = extJsonObject.getInt("PortraitStatus");
			fd.FriendId = Tools.getStringFromJson(extJsonObject, "UserId");
			fd.FriendName = Tools.getStringFromJson(extJsonObject, "UserName");
			fd.Remark = Tools.getStringFromJson(extJsonObject, "Remark");
			fd.OnAppName = Tools.getStringFromJson(extJsonObject, "OnAppName");
			fd.Source = Tools.getStringFromJson(extJsonObject, "Source");
			fd.SourceName = Tools.getStringFromJson(extJsonObject, "SourceName");
			fd.FromAppId = Tools.getStringFromJson(extJsonObject, "FromAppId");
			fd.State = extJsonObject.getInt("State");
			fd.Sex = extJsonObject.getInt("Sex");
			fd.AddState = extJsonObject.getBoolean("AddState");
			fd.FromAppName=Tools.getStringFromJson(extJsonObject, "FromAppName");
			GlobalDataOperator.addFriendData(fd);
			TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNS_ADDFRIEND_SUCCEED, null, null);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores an incoming friend request, notifies the SDK listener and updates the UI.
	 */
	private void getAddFriendMessage(JSONObject extJsonObject) {
		try {
			final InviteFriendData ifd = new InviteFriendData();
			ifd.PortraitUrl = Tools.getStringFromJson(extJsonObject,
					"PortraitUrl");
			ifd.FriendId = Tools.getStringFromJson(extJsonObject, "SendId");
			// SendId must parse as an integer; otherwise NumberFormatException is caught below and
			// the request is dropped. A request from someone already a friend returns here before
			// anything is stored.
			if(Tcysdk.getInstance().isFriend(Integer.parseInt(ifd.FriendId))){
				return;
			}
			ifd.FriendName = Tools.getStringFromJson(extJsonObject, "SendName");
			ifd.InviteInfo = Tools.getStringFromJson(extJsonObject,
					"InviteInfo");
			ifd.Source = Tools.getStringFromJson(extJsonObject, "Source");
			ifd.SourceName = Tools.getStringFromJson(extJsonObject,
					"SourceName");
			ifd.FromAppId = Tools.getStringFromJson(extJsonObject, "FromAppId");
			// The integer state is kept as a string, e.g. 2 becomes "2".
			ifd.State = "" + extJsonObject.getInt("State");
			ifd.Sex = extJsonObject.getInt("Sex");
			ifd.PortraitStatus = extJsonObject.getInt("PortraitStatus");
			ifd.FromAppName=Tools.getStringFromJson(extJsonObject, "FromAppName");
			// The request goes into both the invite list and the unread-invite list before the
			// callback, so the listener can read it from them.
			GlobalDataOperator.addInviteData(ifd);
			GlobalDataOperator.addUnreadedInviteData(ifd);
			TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNS_FRIENDAPPLY_RECEIVED, null, null);
			if (Tcysdk.getInstance().needUI()) {
				// With the SDK closed, a popup to accept the request is shown instead of
				// refreshing a dialog.
				if (!Tcysdk.getInstance().isTcysdkOpen()) {
					Tcysdk.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new WindowDialogExcuteAddFriend(ifd).show();
						}
					});
				}
				// 刷新好友申请列表
				// The runnables check the type again, as the open dialog may have changed meanwhile.
				if (GlobalData.getInstance().dialogBase != null) {
					if (GlobalData.getInstance().dialogBase instanceof DialogFriendApply) {
						Tcysdk.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!(GlobalData.getInstance().dialogBase instanceof DialogFriendApply))
									return;
								DialogFriendApply dfa = (DialogFriendApply) GlobalData
										.getInstance().dialogBase;
								dfa.refreshUI();
							}
						});
					} else if (GlobalData.getInstance().dialogBase instanceof DialogMain) {
						Tcysdk.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!(GlobalData.getInstance().dialogBase instanceof DialogMain))
									return;
								DialogMain dm = (DialogMain) GlobalData
										.getInstance().dialogBase;
								dm.setHeader();
							}
						});
					}
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
