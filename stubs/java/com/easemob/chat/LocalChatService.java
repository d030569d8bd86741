// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry) and for its chat
// server: a small chat service inside this process. It keeps accounts with passwords, the
// conversations of each account, the files of image and voice messages (each under a remote url
// with a secret), and chat rooms. Clients are EMChatManager objects: getInstance() is the app's
// own client; newClient() makes further ones, so that a test or the start example can log in a
// second account (a friend) in the same process and send and receive as it. Each client does its
// work and calls back on its own thread, never the UI thread.
//
// Static API for tests and the server stand-in:
//   putAccount(name, password)      makes an account or sets its password (the chat-account server
//                                   stand-in, standin.ChatAccountApi, makes "ct<userId>" accounts)
//   newClient()                     a further client: login(..), sendMessage(..), registerEventListener(..)
//   sendFromServer(from, message)   sends a text or command message as the server (no login), e.g.
//                                   the CMD messages with an ExtJson attribute that the friend server pushes
//   folderOf(account, kind)         where a client keeps the "image" and "voice" files of an account
//
// A message to an account is kept for it until a client logged in as that account listens (it has
// an event listener and, for the app's client, EMChat.setAppInited was called); messages that came
// while nobody listened arrive as one EventOfflineMessage (commands still one by one). A received
// image or voice message starts INPROGRESS; the receiving client then downloads the voice file, or
// the image's thumbnail (to "th" + the last part of the remote url, beside the image's local url),
// and sets it SUCCESS or FAIL. One client at a time per account: a second login of the same account
// disconnects the first (EMConnectionListener.onDisconnected(ERROR_LOGGED_IN_ELSEWHERE)).
package com.easemob.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class LocalChatService {

	public static final int ERROR_NO_ACCOUNT = 1;
	public static final int ERROR_WRONG_PASSWORD = 2;
	public static final int ERROR_NOT_LOGGED_IN = 3;
	public static final int ERROR_FILE = 4;
	public static final int ERROR_NO_RECEIVER = 5;
	public static final int ERROR_NO_SUCH_FILE = 6;
	public static final int ERROR_LOGGED_IN_ELSEWHERE = 7;

	/** Remote urls of stored files: this prefix and an id. No network address: only clients of this service read them. */
	static final String FILE_URL = "chatfile://local/";

	private static final int THUMBNAIL_SIZE = 200;

	private static class Account {
		String password;
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		final List<Held> held = new ArrayList<Held>();
		EMChatManager client;
	}

	static class Held {
		final EMMessage message;
		final boolean offline;

		Held(EMMessage message, boolean offline) {
			this.message = message;
			this.offline = offline;
		}
	}

	private static class StoredFile {
		final byte[] data;
		final String secret;

		StoredFile(byte[] data, String secret) {
			this.data = data;
			this.secret = secret;
		}
	}

	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private static final Map<String, Set<String>> rooms = new HashMap<String, Set<String>>();

	private LocalChatService() {
	}

	public static synchronized void putAccount(String name, String password) {
		Account account = accounts.get(name);
		if (account == null) {
			account = new Account();
			accounts.put(name, account);
		}
		account.password = password;
	}

	public static EMChatManager newClient() {
		return new EMChatManager();
	}

	/** Sends a text or command message as the given sender without a login; false if it has no receiver. */
	public static boolean sendFromServer(String from, EMMessage message) {
		message.from = from;
		int error = route(message);
		message.status = error == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
		return error == 0;
	}

	public static File folderOf(String account, String kind) {
		android.content.Context context = EMChat.getInstance().getContext();
		File root = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		return new File(root, "easemob/" + (account == null ? "_" : account) + "/" + kind);
	}

	static String describe(int error) {
		switch (error) {
		case ERROR_NO_ACCOUNT:
			return "no such account";
		case ERROR_WRONG_PASSWORD:
			return "wrong password";
		case ERROR_NOT_LOGGED_IN:
			return "not logged in";
		case ERROR_FILE:
			return "cannot read the file";
		case ERROR_NO_RECEIVER:
			return "no such receiver";
		case ERROR_NO_SUCH_FILE:
			return "no such file or wrong secret";
		case ERROR_LOGGED_IN_ELSEWHERE:
			return "logged in elsewhere";
		default:
			return "error " + error;
		}
	}

	static synchronized int checkLogin(String name, String password) {
		Account account = accounts.get(name);
		if (account == null) {
			return ERROR_NO_ACCOUNT;
		}
		return account.password.equals(password) ? 0 : ERROR_WRONG_PASSWORD;
	}

	/** Makes the client the one of this account (and of no other); returns the client it replaces. */
	static synchronized EMChatManager attach(String name, EMChatManager client) {
		detach(client);
		Account account = accounts.get(name);
		EMChatManager previous = account.client;
		account.client = client;
		return previous;
	}

	static synchronized void detach(EMChatManager client) {
		for (Account account : accounts.values()) {
			if (account.client == client) {
				account.client = null;
			}
		}
	}

	/** The conversation of an account with a peer (made if missing), or null when the account is unknown. */
	static synchronized EMConversation conversation(String name, String peer) {
		Account account = accounts.get(name);
		if (account == null) {
			return null;
		}
		EMConversation conversation = account.conversations.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer, rooms.containsKey(peer) ? EMConversation.EMConversationType.ChatRoom
					: EMConversation.EMConversationType.Chat);
			account.conversations.put(peer, conversation);
		}
		return conversation;
	}

	static synchronized Hashtable<String, EMConversation> conversations(String name) {
		Hashtable<String, EMConversation> all = new Hashtable<String, EMConversation>();
		Account account = accounts.get(name);
		if (account != null) {
			all.putAll(account.conversations);
		}
		return all;
	}

	static synchronized void loadConversations(String name, int count) {
		for (EMConversation conversation : conversations(name).values()) {
			conversation.load(count);
		}
	}

	static synchronized void removeConversation(String name, String peer) {
		Account account = accounts.get(name);
		if (account != null) {
			account.conversations.remove(peer);
		}
	}

	static synchronized EMMessage findMessage(String name, String msgId) {
		for (EMConversation conversation : conversations(name).values()) {
			EMMessage message = conversation.getMessage(msgId);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	/** The messages kept for the account, if the client is the account's one. */
	static synchronized List<Held> takeHeld(String name, EMChatManager client) {
		List<Held> held = new ArrayList<Held>();
		Account account = accounts.get(name);
		if (account != null && account.client == client) {
			held.addAll(account.held);
			account.held.clear();
		}
		return held;
	}

	static synchronized void joinRoom(String roomId, String name) {
		Set<String> members = rooms.get(roomId);
		if (members == null) {
			members = new LinkedHashSet<String>();
			rooms.put(roomId, members);
		}
		members.add(name);
	}

	static synchronized void leaveRoom(String roomId, String name) {
		Set<String> members = rooms.get(roomId);
		if (members != null) {
			members.remove(name);
		}
	}

	/** Stores a file; returns its remote url and secret. */
	static synchronized String[] store(byte[] data) {
		String url = FILE_URL + UUID.randomUUID().toString();
		String secret = UUID.randomUUID().toString();
		files.put(url, new StoredFile(data, secret));
		return new String[] { url, secret };
	}

	/** The stored file, or null when the url is unknown or the secret wrong. */
	static synchronized byte[] fetch(String url, String secret) {
		StoredFile file = files.get(url);
		return file != null && file.secret.equals(secret) ? file.data : null;
	}

	/** A JPEG of at most THUMBNAIL_SIZE pixels a side; the data itself when it is no image. */
	static byte[] thumbnail(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return data;
		}
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > THUMBNAIL_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return data;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** Gives each receiver its copy of a sent message; 0, or ERROR_NO_RECEIVER. */
	static int route(EMMessage message) {
		List<EMChatManager> clients = new ArrayList<EMChatManager>();
		synchronized (LocalChatService.class) {
			List<String> receivers = new ArrayList<String>();
			String peer;
			if (message.getChatType() == EMMessage.ChatType.Chat) {
				if (!accounts.containsKey(message.to)) {
					return ERROR_NO_RECEIVER;
				}
				receivers.add(message.to);
				peer = message.from;
			} else if (message.getChatType() == EMMessage.ChatType.ChatRoom && rooms.containsKey(message.to)) {
				receivers.addAll(rooms.get(message.to));
				receivers.remove(message.from);
				peer = message.to;
			} else {
				return ERROR_NO_RECEIVER;
			}
			for (String name : receivers) {
				Account account = accounts.get(name);
				EMMessage copy = message.copyForReceiver();
				if (copy.getBody() instanceof FileMessageBody) {
					FileMessageBody body = (FileMessageBody) copy.getBody();
					String id = body.remoteUrl.substring(body.remoteUrl.lastIndexOf('/') + 1);
					body.localUrl = copy.getType() == EMMessage.Type.IMAGE
							? new File(folderOf(name, "image"), id).getAbsolutePath()
							: new File(folderOf(name, "voice"), id + "_" + body.fileName).getAbsolutePath();
				}
				if (copy.getType() != EMMessage.Type.CMD) {
					conversation(name, peer).addMessage(copy);
				}
				account.held.add(new Held(copy, account.client == null || !account.client.isListening()));
				if (account.client != null) {
					clients.add(account.client);
				}
			}
		}
		for (EMChatManager client : clients) {
			client.deliverHeld();
		}
		return 0;
	}
}
