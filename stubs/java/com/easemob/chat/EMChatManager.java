// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): a client of the
// in-process chat service LocalChatService (see there). getInstance() is the app's client.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each client queues login, sending, conversation loading, room joins and downloads on its own
 * single daemon thread, where they act on the in-process LocalChatService and then call back, so
 * those callbacks and the message events arrive on that thread in the order the calls were queued.
 * Messages kept for the account are handed over only while an account is logged in and an event
 * listener is registered and, for the getInstance client, after EMChat.setAppInited. Offline
 * messages other than commands go as one EventOfflineMessage list, and after the events the files
 * of received image and voice messages are fetched. Logging a client in takes the account from any
 * other client that holds it; that client then drops the account and tells its connection
 * listeners onDisconnected.
 */
public class EMChatManager {

	private static final AtomicInteger clients = new AtomicInteger();
	private static EMChatManager instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "chat-client-" + clients.incrementAndGet());
		thread.setDaemon(true);
		return thread;
	});
	private final EMChatOptions options = new EMChatOptions();
	private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private volatile String currentUser;
	private volatile boolean conversationsLoaded;

	EMChatManager() {
	}

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void login(final String userName, final String password, final EMCallBack callBack) {
		executor.execute(() -> {
			int error = LocalChatService.checkLogin(userName, password);
			if (error != 0) {
				callBack.onError(error, LocalChatService.describe(error));
				return;
			}
			EMChatManager previous = LocalChatService.attach(userName, this);
			currentUser = userName;
			conversationsLoaded = false;
			if (previous != null && previous != this) {
				previous.loggedInElsewhere(userName);
			}
			for (EMConnectionListener listener : connectionListeners) {
				listener.onConnected();
			}
			callBack.onSuccess();
			deliver();
		});
	}

	public void logout() {
		LocalChatService.detach(this);
		currentUser = null;
		conversationsLoaded = false;
	}

	public boolean isConnected() {
		return currentUser != null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void asyncLoadAllConversations(final EMCallBack callBack) {
		executor.execute(() -> {
			String user = currentUser;
			if (user == null) {
				callBack.onError(LocalChatService.ERROR_NOT_LOGGED_IN,
						LocalChatService.describe(LocalChatService.ERROR_NOT_LOGGED_IN));
				return;
			}
			LocalChatService.loadConversations(user, options.getNumberOfMessagesLoaded());
			conversationsLoaded = true;
			callBack.onSuccess();
		});
	}

	/** The conversations of the account, once loaded; empty before. */
	public Hashtable<String, EMConversation> getAllConversations() {
		String user = currentUser;
		if (user == null || !conversationsLoaded) {
			return new Hashtable<String, EMConversation>();
		}
		return LocalChatService.conversations(user);
	}

	/** The conversation with a peer, made empty if there is none (not kept when nobody is logged in). */
	public EMConversation getConversation(String userName) {
		String user = currentUser;
		EMConversation conversation = user == null ? null : LocalChatService.conversation(user, userName);
		return conversation != null ? conversation
				: new EMConversation(userName, EMConversation.EMConversationType.Chat);
	}

	public void clearConversation(String userName) {
		getConversation(userName).clear();
	}

	public void deleteConversation(String userName) {
		String user = currentUser;
		if (user != null) {
			LocalChatService.removeConversation(user, userName);
		}
	}

	public EMMessage getMessage(String msgId) {
		String user = currentUser;
		return user == null ? null : LocalChatService.findMessage(user, msgId);
	}

	public void setMessageListened(EMMessage message) {
		message.setListened(true);
	}

	/** Sends as the logged-in account: uploads the file of an image or voice body first. */
	public void sendMessage(final EMMessage message, final EMCallBack callBack) {
		message.status = EMMessage.Status.INPROGRESS;
		executor.execute(() -> {
			String user = currentUser;
			int error = LocalChatService.ERROR_NOT_LOGGED_IN;
			if (user != null) {
				message.from = user;
				error = upload(message);
				if (error == 0) {
					error = LocalChatService.route(message);
				}
			}
			message.status = error == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
			if (callBack == null) {
				return;
			}
			if (error == 0) {
				callBack.onProgress(100, null);
				callBack.onSuccess();
			} else {
				callBack.onError(error, LocalChatService.describe(error));
			}
		});
	}

	/** Downloads the file of a received image (its thumbnail) or voice message again if needed, and tells its download callback. */
	public void asyncFetchMessage(final EMMessage message) {
		executor.execute(() -> download(message));
	}

	/** Downloads a stored file; headers carry its secret as "share-secret". */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callBack) {
		executor.execute(() -> {
			int error = write(new File(localPath), LocalChatService.fetch(remoteUrl, headers.get("share-secret")));
			if (error == 0) {
				callBack.onProgress(100, null);
				callBack.onSuccess();
			} else {
				callBack.onError(error, LocalChatService.describe(error));
			}
		});
	}

	public void joinChatRoom(final String roomId, final EMValueCallBack<EMChatRoom> callBack) {
		executor.execute(() -> {
			String user = currentUser;
			if (user == null) {
				callBack.onError(LocalChatService.ERROR_NOT_LOGGED_IN,
						LocalChatService.describe(LocalChatService.ERROR_NOT_LOGGED_IN));
				return;
			}
			LocalChatService.joinRoom(roomId, user);
			callBack.onSuccess(new EMChatRoom(roomId));
		});
	}

	public void leaveChatRoom(String roomId) {
		String user = currentUser;
		if (user != null) {
			LocalChatService.leaveRoom(roomId, user);
		}
	}

	public void addConnectionListener(EMConnectionListener listener) {
		if (!connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	public void registerEventListener(EMEventListener listener) {
		if (!eventListeners.contains(listener)) {
			eventListeners.add(listener);
		}
		deliverHeld();
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	/** Whether messages for this client's account reach it now. */
	boolean isListening() {
		return currentUser != null && !eventListeners.isEmpty()
				&& (this != instance || EMChat.getInstance().isAppInited());
	}

	/** Hands the messages kept for the account to the listeners, on this client's thread. */
	void deliverHeld() {
		executor.execute(this::deliver);
	}

	private void deliver() {
		String user = currentUser;
		if (user == null || !isListening()) {
			return;
		}
		List<LocalChatService.Held> held = LocalChatService.takeHeld(user, this);
		List<EMMessage> offline = new ArrayList<EMMessage>();
		for (LocalChatService.Held item : held) {
			boolean command = item.message.getType() == EMMessage.Type.CMD;
			if (item.offline && !command) {
				offline.add(item.message);
			} else {
				notify(new EMNotifierEvent(command ? EMNotifierEvent.Event.EventNewCMDMessage
						: EMNotifierEvent.Event.EventNewMessage, item.message));
			}
		}
		if (!offline.isEmpty()) {
			notify(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, offline));
		}
		for (LocalChatService.Held item : held) {
			download(item.message);
		}
	}

	private void notify(EMNotifierEvent event) {
		for (EMEventListener listener : eventListeners) {
			listener.onEvent(event);
		}
	}

	private void loggedInElsewhere(final String account) {
		executor.execute(() -> {
			if (account.equals(currentUser)) {
				currentUser = null;
				conversationsLoaded = false;
				for (EMConnectionListener listener : connectionListeners) {
					listener.onDisconnected(LocalChatService.ERROR_LOGGED_IN_ELSEWHERE);
				}
			}
		});
	}

	private int upload(EMMessage message) {
		if (!(message.getBody() instanceof FileMessageBody)) {
			return 0;
		}
		FileMessageBody body = (FileMessageBody) message.getBody();
		if (body.remoteUrl != null) {
			return 0;
		}
		byte[] data;
		try {
			data = Files.readAllBytes(new File(body.localUrl).toPath());
		} catch (IOException | RuntimeException e) {
			return LocalChatService.ERROR_FILE;
		}
		String[] stored = LocalChatService.store(data);
		if (body instanceof ImageMessageBody) {
			String[] thumbnail = LocalChatService.store(LocalChatService.thumbnail(data));
			((ImageMessageBody) body).thumbnailUrl = thumbnail[0];
			((ImageMessageBody) body).thumbnailSecret = thumbnail[1];
		}
		body.remoteUrl = stored[0];
		body.secret = stored[1];
		return 0;
	}

	/** On this client's thread: gets the file of a received message unless it has it, then tells the body's callback. */
	private void download(EMMessage message) {
		if (message.direct != EMMessage.Direct.RECEIVE || !(message.getBody() instanceof FileMessageBody)) {
			return;
		}
		FileMessageBody body = (FileMessageBody) message.getBody();
		int error = 0;
		if (message.status != EMMessage.Status.SUCCESS) {
			File local = new File(body.localUrl);
			if (body instanceof ImageMessageBody) {
				ImageMessageBody image = (ImageMessageBody) body;
				error = write(new File(local.getParentFile(), "th" + local.getName()),
						LocalChatService.fetch(image.thumbnailUrl, image.thumbnailSecret));
			} else {
				error = write(local, LocalChatService.fetch(body.remoteUrl, body.secret));
			}
			message.status = error == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		}
		body.downloaded(error, error == 0 ? null : LocalChatService.describe(error));
	}

	private static int write(File file, byte[] data) {
		if (data == null) {
			return LocalChatService.ERROR_NO_SUCH_FILE;
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return 0;
		} catch (IOException e) {
			return LocalChatService.ERROR_FILE;
		}
	}
}
