/*
 * Wraps the chat library for the SDK: setup, login, conversation access and sending text, invite,
 * voice and image messages. initSns must run first to initialise the chat manager and forward
 * connect and disconnect events. SnsLogin signs in the shared chat user and, on success, registers
 * the event handler and starts loading conversations. Two GlobalData flags record progress:
 * issnslogined after login and isloadsnsconversation after the load. Conversation getters return
 * null until both flags are set. Incoming events go to one static SnsEventCallBack.
 */
package com.ct108.tcysdk.sns;

import android.content.Context;
import android.widget.Toast;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.TcysdkListener;
import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.floatingwindow.FloatingWindow;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.SensitiveWord;
import com.ct108.tcysdk.tools.Tools;
import com.beldaro.chat.BeldaRoConversation;
import com.beldaro.chat.BeldaRoManager;
import com.beldaro.chat.BeldaRoUser;
import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.chat.callback.ConnectionCallBack;
import com.beldaro.chat.listener.ChatConnectListener;
import com.beldaro.chat.listener.ChatEventListener;
import com.beldaro.chat.model.ChatImageMessageBody;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.ChatTextMessageBody;
import com.beldaro.chat.model.ChatVoiceMessageBody;
import com.beldaro.chat.util.CtSnsVoiceRecorder;

import java.util.List;

public class SnsBase {
	private static SnsBase instance;
	/**
	 * Static and created at most once, so repeated logins re-register the same listener object.
	 */
	private static ChatEventListener chateventlistener;
	private static SnsEventCallBack snscallback = new SnsEventCallBack();

	public static SnsBase getInstance() {
		if (instance == null) {
			instance = new SnsBase();
		}
		return instance;
	}

	/**
	 * The user id is stored as an int but the app id is passed as its decimal string, e.g. 42
	 * becomes "42".
	 */
	public void SnsLogin(int userid, int appid, String accesstoken) {
		BeldaRoUser user = BeldaRoUser.getInstance();
		user.setUserId(userid);
		user.setAppId(String.valueOf(appid));
		user.setUserToken(accesstoken);
		user.login(new ChatCallBack() {
			@Override
			public void onProgress(int progress, String status) {
				LogTcy.LogD("snslogin onProgress");
			}

			@Override
			public void onSuccess() {
				LogTcy.LogD("snslogin onSuccess");
				// The event listener is registered before conversations load. The logged-in flag
				// is set before the success callback, so code reacting to SNSLOGIN_SUCCEED already
				// sees it true.
				initEventListener();
				loadAllConversation();
				GlobalData.getInstance().issnslogined = true;
				TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNSLOGIN_SUCCEED, null, null);
			}

			@Override
			public void onError(int code, String message) {
				LogTcy.LogD("snslogin onError," + code + "," + message);
				TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNSLOGIN_FAILED, message,
						null);
			}
		});
	}

	/**
	 * Runs asynchronously; isloadsnsconversation turns true only in onSuccess, and
	 * getAllConversation and getConversation depend on it.
	 */
	public void loadAllConversation() {
		BeldaRoManager.getInstance().loadAllConversations(
				new ChatCallBack() {
					@Override
					public void onSuccess() {
						GlobalData.getInstance().isloadsnsconversation = true;
						// The red dot on the floating window must be drawn on the UI thread, so it
						// is posted there.
						if (Tools.hasNewMessage()) {
							Tcysdk.getInstance().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									FloatingWindow.getInstance()
											.showRedCircle();
								}
							});
						}
						TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNSLOGIN_LOADCONVERSATIONS_SUCCEED, null,
								null);
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					// A load failure is dropped silently; the loaded flag stays false and the
					// conversation getters keep returning null.
					@Override
					public void onError(int code, String message) {
					}
				});
	}

	/**
	 * Returns null, not an empty list, unless both login and conversation load have completed.
	 */
	public List<BeldaRoConversation> getAllConversation() {
		List<BeldaRoConversation> conversations = null;
		if (GlobalData.getInstance().issnslogined
				&& GlobalData.getInstance().isloadsnsconversation) {
			conversations = BeldaRoManager.getInstance().getAllConversation();
		}
		return conversations;
	}

	public void sendTextMessage(String messagetext, String friendid,
			ChatCallBack callback) {
		// This check only shows a toast when not logged in; it returns nothing, and the send below
		// goes ahead either way.
		checkIsSnsLogined();
		
		// The user's text passes through the sensitive-word filter before it is put in the body.
		String s=SensitiveWord.getInstance().filterInfo(messagetext);
		ChatMessage message = new ChatMessage();
		message.setTo(friendid);
		message.setChatType(ChatMessage.ChatType.Chat);
		message.setType(ChatMessage.Type.TXT);
		ChatTextMessageBody body = new ChatTextMessageBody();
		body.setMessage(s);
		message.setMessageBody(body);
		BeldaRoManager.getInstance().sendMessage(message, callback);
	}

	/**
	 * Shows a short toast using the SDK context when the logged-in flag is false.
	 */
	private void checkIsSnsLogined() {
		if (!GlobalData.getInstance().issnslogined) {
			Toast.makeText(Tcysdk.getInstance().getContext(), "登录中，请稍后...",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void sendInviteMessage(PlayerInfo info, String friendid,
			ChatCallBack callback) {
		checkIsSnsLogined();
		ChatMessage message = new ChatMessage();
		message.setTo(friendid);
		message.setChatType(ChatMessage.ChatType.Chat);
		message.setType(ChatMessage.Type.TXT);
		ChatTextMessageBody body = new ChatTextMessageBody();
		// The fixed 15-character prefix "[tcysdk_invite]" followed by "=" marks the text as an
		// invite; SnsEventCallBack.callFriendWrapper looks for this prefix. The body skips the
		// word filter, so the JSON arrives as built.
		body.setMessage("[tcysdk_invite]=" + info.playerInfoToJsonObject().toString());
		message.setMessageBody(body);
		BeldaRoManager.getInstance().sendMessage(message, callback);
	}

	public void sendVoiceMessage(CtSnsVoiceRecorder recorder, String friendid,
			ChatCallBack callback) {
		checkIsSnsLogined();
		ChatMessage message = new ChatMessage();
		message.setTo(friendid);
		message.setChatType(ChatMessage.ChatType.Chat);
		message.setType(ChatMessage.Type.VOICE);
		ChatVoiceMessageBody voiceMessageBody = new ChatVoiceMessageBody();
		// Duration and local file path are read from the recorder, so recording must have finished
		// before this call.
		voiceMessageBody.setLength(recorder.getVoiceLength());
		voiceMessageBody.setLocalUrl(recorder.getVoiceFilePath());
		message.setMessageBody(voiceMessageBody);

		BeldaRoManager.getInstance().sendMessage(message, callback);
	}

	public void sendImageMessage(String picpath, String friendid,
			ChatCallBack callback) {
		checkIsSnsLogined();
		ChatMessage message = new ChatMessage();
		message.setTo(friendid);
		message.setChatType(ChatMessage.ChatType.Chat);
		message.setType(ChatMessage.Type.IMAGE);
		ChatImageMessageBody imageMessageBody = new ChatImageMessageBody();
		imageMessageBody.setLocalUrl(picpath);
		message.setMessageBody(imageMessageBody);
		BeldaRoManager.getInstance().sendMessage(message, callback);
	}

	/**
	 * Sends the given message object again as is, with no login check.
	 */
	public void resendMessage(ChatMessage message, ChatCallBack callback) {
		BeldaRoManager.getInstance().sendMessage(message, callback);
	}

	/**
	 * Initialises the chat manager with the app's package name, then registers a listener that
	 * forwards connect and disconnect events as SDK callbacks.
	 */
	public void initSns(Context context, boolean isdebug) {
		BeldaRoManager.getInstance().onInit(context, context.getPackageName(),
				isdebug);
		new ChatConnectListener(new ConnectionCallBack() {
			@Override
			public void onDisconnected(int error) {
				LogTcy.LogD("sns init onDisconnected+" + error);
				TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNS_DISCONNECTED, null, null);
			}

			@Override
			public void onConnected() {
				LogTcy.LogD("sns init onConnected");
				TcysdkListenerWrapper.getInstance().onCallback(TcysdkListener.SNS_CONNECTED, null, null);
			}
		}).regist();
	}

	/**
	 * Reuses the static listener if one exists and registers it again on each successful login.
	 */
	private void initEventListener() {
		if (chateventlistener == null) {
			chateventlistener = new ChatEventListener(snscallback);
		}
		chateventlistener.regist();
	}

	/**
	 * Only unregisters the event listener; the listener object and the GlobalData flags are left
	 * unchanged.
	 */
	public void logOut() {
		if (chateventlistener != null) {
			chateventlistener.unRegist();
		}
	}

	/**
	 * Friend ids are looked up with a "ct" prefix, e.g. friend "123" maps to conversation "ct123";
	 * returns null until login and load are done.
	 */
	public BeldaRoConversation getConversation(String friendid) {
		BeldaRoConversation conversation = null;
		if (GlobalData.getInstance().issnslogined
				&& GlobalData.getInstance().isloadsnsconversation) {
			conversation = BeldaRoManager.getInstance().getConversation(
					"ct" + friendid);
		}
		return conversation;
	}

	public void asyncFetchMessage(String msgid, ChatCallBack callback) {
		BeldaRoManager.getInstance().asyncFetchMessage(msgid, callback);
	}

	/**
	 * Sends the fixed add-friend text through sendTextMessage, so the login toast and the word
	 * filter apply. Only on success is the id recorded and the red dot shown; failures are
	 * ignored.
	 */
	public void sendAddFriendSucceedMessage(final String friendid) {
		sendTextMessage(
				GlobalData.ADD_FRIEND_SUCCEED_STRING, friendid,
				new ChatCallBack() {
					@Override
					public void onSuccess() {
						GlobalData.getInstance().addedFriendIDList
								.add(friendid);
						Tcysdk.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FloatingWindow.getInstance().showRedCircle();
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
					}
				});
	}
}
