/*
 * Adapts the Easemob chat SDK to the BeldaRoManager API. onInit starts the SDK once per process,
 * and the other overrides forward to the EMChatManager singleton, relaying each EMCallBack event
 * unchanged to the caller's ChatCallBack. The static converters EMMessageToChatMessage and
 * EMConversationToBeldaRoConversation copy SDK objects into new model objects, and
 * EaseMobConversation reuses them. sendMessage goes the other way: it builds an SDK message from a
 * ChatMessage, stores it in the target conversation, and then sends it. onInit sets the shared
 * state: sdkInited, isdebug and the inherited appContext.
 */
package com.beldaro.easemobchat;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.beldaro.chat.BeldaRoConversation;
import com.beldaro.chat.BeldaRoManager;
import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.chat.model.ChatCmdMessageBody;
import com.beldaro.chat.model.ChatImageMessageBody;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.ChatTextMessageBody;
import com.beldaro.chat.model.ChatVoiceMessageBody;
import com.beldaro.chat.util.BeldaRoUtil;
import com.easemob.EMCallBack;
import com.easemob.EMValueCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EaseMobChatManager  extends BeldaRoManager{
	private static final String TAG = "BeldaRoManager";
	/**
	 * Set only after a successful init in the main process, so the SDK init and its options run at
	 * most once for each manager instance.
	 */
	private boolean sdkInited = false;
	/**
	 * Overwritten on every onInit call, including repeat calls, and returned by getIsDebug.
	 */
	private boolean isdebug;

	/**
	 * Returns false only when the current process name can't be found or doesn't equal processApp,
	 * ignoring case. For example, a service process named "com.x:remote" with processApp "com.x"
	 * returns false. Once the SDK is started, later calls skip the check, refresh isdebug and
	 * appContext, and return true.
	 */
	@Override
	public boolean onInit(Context context, String processApp, boolean isdebug) {
		//初始化环信sdk
		//返回是否执行初始化程序
		//在第一次初始化的时候执行
		this.isdebug = isdebug;
		// Must be assigned before getAppName runs, because that method reaches ActivityManager and
		// PackageManager through appContext.
		appContext = context;
		
		if (!sdkInited) {
			int pid = android.os.Process.myPid();
			String processAppName = getAppName(pid);
			Log.d(TAG, "process app name : " + processAppName);

			//如果app启用了远程的service，此application:onCreate会被调用2次
			//为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
			//默认的app会在以包名为默认的 process name下运行，如果查到的process name不是app 的process name，就立即返回

			if (processAppName == null || !processAppName.equalsIgnoreCase(processApp)) {
				Log.e(TAG, "enter the service process!");

				// 则此application::onCreate 是被service 调用的，直接返回
				return false;
			} else {
				// The SDK init runs before initHXOptions because the options object comes from the
				// SDK's chat manager.
				EMChat.getInstance().init(appContext);
				//init HuanXin Options
				initHXOptions();
				// If the process check fails, this flag stays false, so a later call from the main
				// process can still initialize the SDK.
				sdkInited = true;
			}
		}
		return true;
	}

	/**
	 * Saved credentials are deleted first, so the next EaseMobUser.login finds no matching saved
	 * name and fetches the account from the server again.
	 */
	@Override
	public void logOut() {
		//清除本地保存的账号信息
		EaseMobUser.deleteUserInfo();
		
		//登出环信
		EMChatManager.getInstance().logout();
	}

	@Override
	public boolean isConnected() {
		return EMChatManager.getInstance().isConnected();
	}

	@Override
	public void loadAllConversations(final ChatCallBack callBack) {
		// The progress, success and error events are passed straight through. callBack is called
		// without a check, so it must not be null.
		EMChatManager.getInstance().asyncLoadAllConversations(new EMCallBack() {
			
			@Override
			public void onSuccess() {
				callBack.onSuccess();
			}
			
			@Override
			public void onProgress(int progress, String status) {
				callBack.onProgress(progress, status);
			}
			
			@Override
			public void onError(int code, String message) {
				callBack.onError(code, message);
			}
		});
	}

	@Override
	public void clearConversation(String username) {
		EMChatManager.getInstance().clearConversation(username);
	}

	@Override
	public BeldaRoConversation getConversation(String username) {
		// The returned object is a converted copy built by EMConversationToBeldaRoConversation.
		// For single chats the key is the prefixed account, matching the key sendMessage uses.
		EMConversation emConversation = EMChatManager.getInstance().getConversation(username);
		return EMConversationToBeldaRoConversation(emConversation);
	}

	@Override
	public List<BeldaRoConversation> getAllConversation() {
		// The list follows Hashtable key order, not the order of the latest messages, and holds
		// one converted conversation for each key.
		List<BeldaRoConversation> list = new ArrayList<BeldaRoConversation>();
		//获取环信的全部会话
		Hashtable<String, EMConversation> emConversations = EMChatManager.getInstance().getAllConversations();
		for (String key : emConversations.keySet()) {
			EMConversation emConversation = emConversations.get(key);
			
			list.add(EMConversationToBeldaRoConversation(emConversation));
		}
		return list;
	}

	@Override
	public void downLoadFile(final String remoteUrl, final String localPath,
			String secret, final ChatCallBack callBack) {
		Map<String, String> header = new HashMap<String, String>();
		// The secret is sent as the share-secret request header. It is the value the converters
		// copy from the image or voice body.
		header.put("share-secret", secret);
		EMChatManager.getInstance().downloadFile(remoteUrl, localPath, header, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				callBack.onSuccess();
			}
			
			@Override
			public void onProgress(int progress, String status) {
				callBack.onProgress(progress, status);
			}
			
			@Override
			public void onError(int code, String message) {
				callBack.onError(code, message);
			}
		});
	}

	@Override
	public void joinChatRoom(String roomId, final ChatCallBack callBack) {
		// The joined EMChatRoom is dropped, so only a success or error signal reaches the caller.
		EMChatManager.getInstance().joinChatRoom(roomId, new EMValueCallBack<EMChatRoom>() {

			@Override
			public void onSuccess(EMChatRoom chatRoom) {
				callBack.onSuccess();
			}

			@Override
			public void onError(int code, String message) {
				callBack.onError(code, message);
			}
		});
	}

	@Override
	public void leaveChatRoom(String roomId) {
		EMChatManager.getInstance().leaveChatRoom(roomId);
	}

	@Override
	public ChatMessage getMessage(String messageId) {
		// Returns a new ChatMessage built from the SDK message. Changing it does not change the
		// stored SDK message.
		EMMessage emMessage = EMChatManager.getInstance().getMessage(messageId);
		return EMMessageToChatMessage(emMessage);
	}

	//加载语音消息
	@Override
	public void asyncFetchMessage(String msgId, final ChatCallBack callBack) {
		// The body is cast to FileMessageBody, so msgId must name a file-backed message such as
		// voice or image. The download callback is attached before the fetch starts, so every
		// event from the fetch reaches callBack.
		EMMessage message = EMChatManager.getInstance().getMessage(msgId);
		((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

		                @Override
		                public void onSuccess() {
		                    // 获取语音文件后，执行播放动画和语音
							callBack.onSuccess();
		                }

		                @Override
		                public void onProgress(int progress, String status) {
							callBack.onProgress(progress, status);
		                }

		                @Override
		                public void onError(int code, String message) {
							callBack.onError(code, message);
		                }

		            });
		            EMChatManager.getInstance().asyncFetchMessage(message);
		}

	/**
	 * A new send first builds the SDK body from the message type, then sets the chat type and
	 * receipt. It adds the message to the matching conversation before sending, so the
	 * conversation holds it while the send runs. For example, a TXT message to single-chat user
	 * "42" gets receipt "ct42" and goes into conversation "ct42", while a group message to "g1"
	 * uses "g1" for both. The body cast in each type branch must match message.getType().
	 */
	@Override
	public void sendMessage(ChatMessage message, final ChatCallBack callBack) {
		EMConversation conversation = null;
		EMMessage emMessage = null;
		
		//重发：会话里已有这条消息（发送失败的），再次发送原消息，不再新建一条
		if (message.getMsgId() != null && EMChatManager.getInstance().getMessage(message.getMsgId()) != null) {
			sendEMMessage(EMChatManager.getInstance().getMessage(message.getMsgId()), callBack);
			return;
		}
		if (message.getType() == ChatMessage.Type.TXT) {
			//创建一条文本消息
            emMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
            ChatTextMessageBody chatTextMessageBody = (ChatTextMessageBody) message.getMessageBody();
            //设置消息body
            TextMessageBody body = new TextMessageBody(chatTextMessageBody.getMessage());
            emMessage.addBody(body);
		}else if (message.getType() == ChatMessage.Type.IMAGE) {
			//创建一条图片消息
			emMessage = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
			ChatImageMessageBody chatImageMessageBody = (ChatImageMessageBody) message.getMessageBody();
			//设置消息body
			ImageMessageBody body = new ImageMessageBody(new File(chatImageMessageBody.getLocalUrl()));
			emMessage.addBody(body);
		}else if (message.getType() == ChatMessage.Type.VOICE) {
			//创建一条语音消息
			emMessage = EMMessage.createSendMessage(EMMessage.Type.VOICE);
			ChatVoiceMessageBody chatVoiceMessageBody = (ChatVoiceMessageBody) message.getMessageBody();
            //设置消息body
            VoiceMessageBody body = new VoiceMessageBody(new File(chatVoiceMessageBody.getLocalUrl()),chatVoiceMessageBody.getLength());
            emMessage.addBody(body);
		}else if (message.getType() == ChatMessage.Type.CMD) {
			//创建一条命令消息，附加数据放在ExtJson属性里
			emMessage = EMMessage.createSendMessage(EMMessage.Type.CMD);
			emMessage.addBody(new CmdMessageBody(((ChatCmdMessageBody) message.getMessageBody()).action));
			// Attributes are stored under "ExtJson", the same key EMMessageToChatMessage reads
			// back. When attributes are null, no attribute is set.
			if (message.getAttributes() != null)
				emMessage.setAttribute("ExtJson", message.getAttributes());
		}
		
		 //设置要发给谁,用户username或者群聊groupid
		if (message.getChatType() == ChatMessage.ChatType.Chat) {
			//单聊ChatType
			emMessage.setChatType(EMMessage.ChatType.Chat);
			// Only single chats get the "ct" prefix, and the same prefixed id is used for the
			// conversation lookup, so the receipt and the conversation key match.
			emMessage.setReceipt(BeldaRoUtil.getTargetId(message.getTo(),ChatMessage.ChatType.Chat));
			//获取当前conversation对象
           conversation = EMChatManager.getInstance().getConversation(BeldaRoUtil.getTargetId(message.getTo(),ChatMessage.ChatType.Chat));
		}else if (message.getChatType() == ChatMessage.ChatType.ChatRoom) {
			//聊天室ChatType
			emMessage.setChatType(EMMessage.ChatType.ChatRoom);
			// getTargetId returns non-Chat ids unchanged, so the receipt here equals the plain
			// message.getTo() used for the conversation key.
			emMessage.setReceipt(BeldaRoUtil.getTargetId(message.getTo(),ChatMessage.ChatType.ChatRoom));
			//获取当前conversation对象
           conversation = EMChatManager.getInstance().getConversation(message.getTo());
		}else if (message.getChatType() == ChatMessage.ChatType.GroupChat) {
			//群组GroupChat
			emMessage.setChatType(EMMessage.ChatType.GroupChat);
			emMessage.setReceipt(BeldaRoUtil.getTargetId(message.getTo(),ChatMessage.ChatType.GroupChat));
			//获取当前conversation对象
           conversation = EMChatManager.getInstance().getConversation(message.getTo());
		}
		// 把messgage加到conversation中
       conversation.addMessage(emMessage);
       //发送消息
       sendEMMessage(emMessage, callBack);
	}

	/**
	 * Shared by the resend path and the new-send path. It relays all three SDK events to callBack.
	 */
	private void sendEMMessage(EMMessage emMessage, final ChatCallBack callBack) {
		EMChatManager.getInstance().sendMessage(emMessage, new EMCallBack() {
			
			@Override
			public void onSuccess() {
				callBack.onSuccess();
			}
			
			@Override
			public void onProgress(int progress, String status) {
				callBack.onProgress(progress, status);
			}
			
			@Override
			public void onError(int code, String message) {
				callBack.onError(code, message);
			}
		});
	}

	@Override
	public String getCurrentAccount() {
		// Returns the SDK user name, which for app users carries the "ct" prefix.
		// BeldaRoUtil.getUserIdFromChatAccount strips it.
		return EMChatManager.getInstance().getCurrentUser();
	}

	private void initHXOptions(){
		// Called only from onInit, once, right after EMChat init. These settings apply to the
		// SDK's shared option object.
		Log.d(TAG, "init HuanXin Options");
		
		//获取到chatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		//添加好友时不自动同意邀请
		options.setAcceptInvitationAlways(false);
		//不要求已读回执
		options.setRequireAck(false);
		//不要求送达回执
		options.setRequireDeliveryAck(false);
		
		//每次加载的消息条数
		options.setNumberOfMessagesLoaded(20);
		//收到新消息以后是否弹出状态通知给用户
		options.setNotificationEnable(false);
	
	}
	
	/**
	 * 获取当前进程的名字
	 */
	private String getAppName(int pID) {
		// Scans the running processes for the given pid and returns that process's name, or null
		// when nothing matches. If getApplicationInfo throws for the matched name, the exception
		// is swallowed and the loop goes on, so a matching pid can still end in null. onInit then
		// returns false.
		String processName = null;
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		PackageManager pm = appContext.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					// The label result is discarded. This call only decides whether the name
					// resolves before it is accepted.
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
	
	public static ChatMessage EMMessageToChatMessage(EMMessage emMessage){
		// Every call builds a new ChatMessage, and each field is copied, not linked.
		ChatMessage message =new ChatMessage();
		message.setMsgId(emMessage.getMsgId());
		message.setMsgTime(emMessage.getMsgTime());
		message.setTo(emMessage.getTo());
		message.setFrom(emMessage.getFrom());
		message.setIsListened(emMessage.isListened());
		//消息方向
		if (emMessage.direct == EMMessage.Direct.RECEIVE) {
			message.direct = ChatMessage.Direct.RECEIVE;
		}else {
			message.direct = ChatMessage.Direct.SEND;
		}
		
		//消息状态
		if (emMessage.status == EMMessage.Status.CREATE) {
			message.status = ChatMessage.Status.CREATE;
		}else if (emMessage.status == EMMessage.Status.INPROGRESS) {
			message.status = ChatMessage.Status.INPROGRESS;
		}else if (emMessage.status == EMMessage.Status.FAIL) {
			message.status = ChatMessage.Status.FAIL;
		}else if (emMessage.status == EMMessage.Status.SUCCESS) {
			message.status = ChatMessage.Status.SUCCESS;
		}
		
		//chatType ,默认为群聊
		if (emMessage.getChatType() == EMMessage.ChatType.Chat) {
			message.setChatType(ChatMessage.ChatType.Chat);
		}else if (emMessage.getChatType() == EMMessage.ChatType.ChatRoom) {
			message.setChatType(ChatMessage.ChatType.ChatRoom);
		}else {
			message.setChatType(ChatMessage.ChatType.GroupChat);
		}
		TextMessageBody emBody;
		// Only TXT, IMAGE, VOICE and CMD get a type and body. VIDEO, FILE, LOCATION and any other
		// type leave both unset on the returned message.
		if (emMessage.getType() == EMMessage.Type.TXT) {
			//设置消息文本
			emBody = (TextMessageBody) emMessage.getBody();
			message.setType(ChatMessage.Type.TXT);
			ChatTextMessageBody body = new ChatTextMessageBody();
			body.setMessage(emBody.getMessage());
			message.setMessageBody(body);
		}else if (emMessage.getType() == EMMessage.Type.IMAGE) {
			//一条图片消息
			ImageMessageBody emImageBody = (ImageMessageBody) emMessage.getBody();
			message.setType(ChatMessage.Type.IMAGE);
			ChatImageMessageBody body = new ChatImageMessageBody();
			// The secret and thumbnail fields are copied so downLoadFile can later fetch the
			// remote file and thumbnail.
			body.setFileName(emImageBody.getFileName());
			body.setRemoteUrl(emImageBody.getRemoteUrl());
			body.setLocalUrl(emImageBody.getLocalUrl());
			body.setSecret(emImageBody.getSecret());
			body.setThumbnailSecret(emImageBody.getThumbnailSecret());
			body.setThumbnailUrl(emImageBody.getThumbnailUrl());
			body.setWidth(emImageBody.getWidth());
			body.setHeight(emImageBody.getHeight());
			message.setMessageBody(body);
		}else if (emMessage.getType() == EMMessage.Type.VOICE) {
			VoiceMessageBody emVoiceBody = (VoiceMessageBody) emMessage.getBody();
			message.setType(ChatMessage.Type.VOICE);
			ChatVoiceMessageBody body =  new ChatVoiceMessageBody();
			body.setFileName(emVoiceBody.getFileName());
			body.setRemoteUrl(emVoiceBody.getRemoteUrl());
			body.setLocalUrl(emVoiceBody.getLocalUrl());
			body.setSecret(emVoiceBody.getSecret());
			body.setLength(emVoiceBody.getLength());
			message.setMessageBody(body);
		}else if (emMessage.getType() == EMMessage.Type.VIDEO) {
			
		}else if (emMessage.getType() == EMMessage.Type.FILE) {
			
		}else if (emMessage.getType() == EMMessage.Type.LOCATION) {
			
		}else if (emMessage.getType() == EMMessage.Type.CMD) {
			try {
				// If reading "ExtJson" throws EaseMobException, an empty JSONObject is stored
				// instead, so a converted CMD message never carries null attributes.
				message.setAttributes(emMessage.getJSONObjectAttribute("ExtJson"));
			} catch (EaseMobException e) {
				message.setAttributes(new JSONObject());
			}
			CmdMessageBody emCmdBody = (CmdMessageBody) emMessage.getBody();
			
			//一条此类型消息
			message.setType(ChatMessage.Type.CMD);
			ChatCmdMessageBody body =  new ChatCmdMessageBody();
			body.action = emCmdBody.action;
			message.setMessageBody(body);
		}
		return message;
	}
	
	public static BeldaRoConversation EMConversationToBeldaRoConversation(EMConversation emConversation){
		// Copies the name, group flag, counts and type, then converts every message the SDK
		// conversation returns, in the same order. A type outside the five handled below leaves
		// the type unset.
		BeldaRoConversation conversation = BeldaRoConversation.getInstance();
		conversation.setConversationName(emConversation.getUserName());
		conversation.isGroup = emConversation.isGroup();
		conversation.setMsgCount(emConversation.getMsgCount());
		conversation.setUnreadMsgCount(emConversation.getUnreadMsgCount());
		
		if (emConversation.getType() == EMConversation.EMConversationType.Chat) {
			conversation.setType(BeldaRoConversation.ConversationType.Chat);
		}else if (emConversation.getType() == EMConversation.EMConversationType.ChatRoom) {
			conversation.setType(BeldaRoConversation.ConversationType.ChatRoom);
		}else if (emConversation.getType() == EMConversation.EMConversationType.GroupChat){
			//群组
			conversation.setType(BeldaRoConversation.ConversationType.GroupChat);
		}else if (emConversation.getType() == EMConversation.EMConversationType.DiscussionGroup){
			//讨论组
			conversation.setType(BeldaRoConversation.ConversationType.DiscussionGroup);
		} else if (emConversation.getType() == EMConversation.EMConversationType.HelpDesk) {
			//客服
			conversation.setType(BeldaRoConversation.ConversationType.HelpDesk);
		}   
		 
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		// Each message goes through EMMessageToChatMessage, so the same field rules apply to every
		// element.
		List<EMMessage> emMessages = emConversation.getAllMessages();
		for (int i = 0; i < emMessages.size(); i++) {
			EMMessage emMessage = emMessages.get(i);
			ChatMessage message = EMMessageToChatMessage(emMessage);
			messages.add(message);
		}
		conversation.setMessages(messages);
		
		return conversation;
	}
	
	@Override
	public boolean getIsDebug() {
		// Reports the flag stored by the most recent onInit call.
		return isdebug;
	}
}
