/*
 * Drives the chat layer under Robolectric against the local server started in setUp, with a second
 * chat client playing the friend. Each test creates fresh accounts through Accounts and logs in
 * via BeldaRoUser. The listener field collects incoming chat and command messages into two lists,
 * and friend() makes the friend's client put its arrivals in friendInbox. setUp logs the friend
 * SDK out and initialises BeldaRoManager; tearDown unregisters the listener and logs both sides
 * out. All waiting goes through Wait.until, polling lists and volatile flags that callbacks set.
 */
package com.beldaro.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.chat.callback.EventCallBack;
import com.beldaro.chat.listener.ChatEventListener;
import com.beldaro.chat.model.ChatCmdMessageBody;
import com.beldaro.chat.model.ChatImageMessageBody;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.ChatMessageBody;
import com.beldaro.chat.model.ChatTextMessageBody;
import com.beldaro.chat.model.ChatVoiceMessageBody;
import com.beldaro.chat.model.Constant;
import com.beldaro.chat.util.CtSnsVoiceRecorder;
import com.beldaro.chat.util.ImageUtils;
import com.beldaro.http.HttpRequestFactory;
import com.ct108.cloudfds.callback.UploadCallback;
import com.ct108.cloudfds.library.CloudFds;
import com.ct108.cloudfds.library.CloudFdsFactory;
import com.ct108.tcysdk.sns.SnsBase;
import com.easemob.EMCallBack;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocalChatService;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Accounts;
import standin.ChatAccountApi;
import standin.FdsApi;
import standin.StandInServer;
import testsupport.Wait;

/** The chat layer as SnsBase drives it: chat login, sending, receiving and downloading. */
@RunWith(RobolectricTestRunner.class)
public class ChatLayerTest {

	private static final String APP_ID = "1880001";

	/** Outcome of a chat call, for both the app's and the chat SDK's callback types. */
	private static class Outcome implements ChatCallBack, EMCallBack {
		/**
		 * Written by SDK callbacks and polled by await, hence volatile.
		 */
		volatile boolean succeeded;
		volatile Integer errorCode;
		volatile String errorMessage;

		@Override
		public void onSuccess() {
			succeeded = true;
		}

		@Override
		public void onProgress(int progress, String status) {
		}

		@Override
		public void onError(int code, String message) {
			// The message is set before the code because await stops as soon as errorCode is
			// non-null. The other order could let a test read the code while the message is still
			// unset.
			errorMessage = message;
			errorCode = code;
		}

		/**
		 * Returns once either outcome is recorded, so callers check succeeded or errorCode
		 * themselves. Progress reports never end the wait.
		 */
		Outcome await(String what) {
			Wait.until(what, () -> succeeded || errorCode != null);
			return this;
		}
	}

	/**
	 * Thread-safe lists, read by the test thread while callbacks add to them. JUnit makes a new
	 * test instance per test, so each test starts with them empty.
	 */
	private final List<ChatMessage> newMessages = new CopyOnWriteArrayList<ChatMessage>();
	private final List<ChatMessage> commands = new CopyOnWriteArrayList<ChatMessage>();
	private final List<EMMessage> friendInbox = new CopyOnWriteArrayList<EMMessage>();
	/**
	 * Only new chat messages and command messages are recorded. Receipts, offline batches and
	 * conversation changes are ignored by these tests.
	 */
	private final ChatEventListener listener = new ChatEventListener(new EventCallBack() {
		@Override
		public void newMessage(ChatMessage message) {
			newMessages.add(message);
		}

		@Override
		public void cmdMessage(ChatMessage message) {
			commands.add(message);
		}

		@Override
		public void deliveryAck() {
		}

		@Override
		public void readAck() {
		}

		@Override
		public void offlineMessage(List<ChatMessage> message) {
		}

		@Override
		public void conversationListChanged() {
		}
	});
	private Application app;
	/**
	 * Set only by friend(); tearDown logs it out only when a test created one.
	 */
	private EMChatManager friendClient;

	@Before
	public void setUp() {
		StandInServer.start();
		// as on a fresh start, the friend SDK (if an earlier test logged it in) does not listen to the chat
		SnsBase.getInstance().logOut();
		app = RuntimeEnvironment.getApplication();
		// SnsBase.initSns
		assertTrue(BeldaRoManager.getInstance().onInit(app, app.getPackageName(), true));
	}

	@After
	public void tearDown() {
		listener.unRegist();
		BeldaRoManager.getInstance().logOut();
		if (friendClient != null) {
			friendClient.logout();
		}
	}

	/** SnsBase.SnsLogin: the chat user logs in with the app's user id, app id and token. */
	private Outcome chatLogin(int userId, String token) {
		// The shared instance from getInstance, so these setters overwrite whatever an earlier
		// login left there.
		BeldaRoUser user = BeldaRoUser.getInstance();
		user.setUserId(userId);
		user.setAppId(APP_ID);
		user.setUserToken(token);
		Outcome outcome = new Outcome();
		// login only starts the work; await blocks until a success or error callback arrives.
		user.login(outcome);
		return outcome.await("chat login");
	}

	/** The whole chat login as SnsBase does it: login, then the event listener, then the conversations. */
	private void loggedIn(Accounts.User user) {
		assertTrue(chatLogin(user.id, user.token).succeeded);
		listener.regist();
		assertTrue(loadConversations().succeeded);
	}

	private Outcome loadConversations() {
		Outcome loaded = new Outcome();
		BeldaRoManager.getInstance().loadAllConversations(loaded);
		return loaded.await("conversations loaded");
	}

	/** A friend on the other side: the friend's own chat client, logged in, keeping what arrives. */
	private EMChatManager friend(Accounts.User friend) {
		// A separate client, so two accounts are logged in at once within one process.
		friendClient = LocalChatService.newClient();
		Outcome outcome = new Outcome();
		// The friend logs in with the prefixed chat name and the password ChatAccountApi gives for
		// that id, not with the app token.
		friendClient.login(Constant.USER_PREFIX + friend.id, ChatAccountApi.chatPassword(friend.id), outcome);
		assertTrue(outcome.await("friend login").succeeded);
		// Both plain and command messages are kept in arrival order, so arrived(n) can index them.
		friendClient.registerEventListener(event -> {
			if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage
					|| event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
				friendInbox.add((EMMessage) event.getData());
			}
		});
		return friendClient;
	}

	/** A message as SnsBase's send* methods build it. */
	private Outcome send(int friendId, ChatMessage.Type type, ChatMessageBody body) {
		ChatMessage message = new ChatMessage();
		// The bare numeric id is enough here: the message still reaches the friend, whose client
		// logged in under the prefixed name.
		message.setTo(String.valueOf(friendId));
		message.setChatType(ChatMessage.ChatType.Chat);
		message.setType(type);
		message.setMessageBody(body);
		Outcome sent = new Outcome();
		BeldaRoManager.getInstance().sendMessage(message, sent);
		return sent.await("message sent");
	}

	/**
	 * count is 1-based and cumulative over the whole test: arrived(3) waits for a third message
	 * and returns that one.
	 */
	private EMMessage arrived(int count) {
		Wait.until("message " + count + " arrives at the friend", () -> friendInbox.size() >= count);
		return friendInbox.get(count - 1);
	}

	/**
	 * A solid red PNG of the given size in the cache dir. nanoTime keeps file names apart between
	 * calls.
	 */
	private File picture(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		File file = new File(app.getCacheDir(), "picture" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * nanoTime in the name gives each call a new account, so tests never share users.
	 */
	private static Accounts.User newUser() {
		return Accounts.add("chat" + System.nanoTime(), "secret");
	}

	@Test
	public void chatLoginFetchesTheAccountListensAndLoadsConversations() {
		// Pins the account endpoint that the chat login is built with.
		assertEquals("https://api-test.example:1505/api/Account/GetAccount", Constant.GET_CHAT_ACCOUNT);
		Accounts.User user = newUser();
		Accounts.User other = newUser();

		assertTrue(chatLogin(user.id, user.token).succeeded);
		// Login records the prefixed account both in BeldaRoManager and under the username key of
		// the default shared preferences.
		assertEquals("ct" + user.id, BeldaRoManager.getInstance().getCurrentAccount());
		assertEquals("ct" + user.id,
				PreferenceManager.getDefaultSharedPreferences(app).getString("username", null));
		listener.regist();
		friend(other);
		EMMessage hello = EMMessage.createSendMessage(EMMessage.Type.TXT);
		hello.setReceipt("ct" + user.id);
		hello.addBody(new TextMessageBody("你好"));
		Outcome sent = new Outcome();
		friendClient.sendMessage(hello, sent);
		Wait.until("the message reaches the listener", () -> newMessages.size() == 1);
		assertEquals("ct" + other.id, newMessages.get(0).getFrom());
		assertEquals("你好", ((ChatTextMessageBody) newMessages.get(0).getMessageBody()).getMessage());

		// Loading after the message arrived shows one conversation named after the sender, holding
		// that one unread message.
		assertTrue(loadConversations().succeeded);
		List<BeldaRoConversation> conversations = BeldaRoManager.getInstance().getAllConversation();
		assertEquals(1, conversations.size());
		assertEquals("ct" + other.id, conversations.get(0).getConversationName());
		assertEquals(1, conversations.get(0).getUnreadMsgCount());
		assertEquals(1, conversations.get(0).getMessages().size());
	}

	@Test
	public void textImageAndVoiceReachTheOtherAccount() throws Exception {
		Accounts.User user = newUser();
		Accounts.User other = newUser();
		loggedIn(user);
		friend(other);

		ChatTextMessageBody text = new ChatTextMessageBody();
		text.setMessage("一起玩吧");
		assertTrue(send(other.id, ChatMessage.Type.TXT, text).succeeded);
		EMMessage got = arrived(1);
		assertEquals("ct" + user.id, got.getFrom());
		assertEquals("一起玩吧", ((TextMessageBody) got.getBody()).getMessage());

		// A small, non-square size, so the width and height checks show the dimensions travel with
		// the image body.
		File picture = picture(64, 48);
		ChatImageMessageBody image = new ChatImageMessageBody();
		image.setLocalUrl(picture.getAbsolutePath());
		assertTrue(send(other.id, ChatMessage.Type.IMAGE, image).succeeded);
		ImageMessageBody gotImage = (ImageMessageBody) arrived(2).getBody();
		assertEquals(64, gotImage.getWidth());
		assertEquals(48, gotImage.getHeight());
		Outcome fetched = new Outcome();
		File copy = new File(app.getCacheDir(), "copy" + System.nanoTime());
		// The download needs the body's secret as the share-secret header. The copy must then
		// equal the sent file byte for byte.
		friendClient.downloadFile(gotImage.getRemoteUrl(), copy.getAbsolutePath(),
				Collections.singletonMap("share-secret", gotImage.getSecret()), fetched);
		assertTrue(fetched.await("image downloaded").succeeded);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(copy.toPath()));

		// DialogChat's record button
		CtSnsVoiceRecorder recorder = CtSnsVoiceRecorder.getInstance(new Handler(Looper.getMainLooper()));
		recorder.setContext(app);
		recorder.setToTargetId(String.valueOf(other.id));
		recorder.setChatType(ChatMessage.ChatType.Chat);
		recorder.startRecording();
		// Just over a second of recording, so the reported length comes out as 1, the value
		// asserted below.
		Thread.sleep(1100);
		recorder.stopRecoding();
		assertEquals(1, recorder.getVoiceLength());
		ChatVoiceMessageBody voice = new ChatVoiceMessageBody();
		voice.setLength(recorder.getVoiceLength());
		voice.setLocalUrl(recorder.getVoiceFilePath());
		assertTrue(send(other.id, ChatMessage.Type.VOICE, voice).succeeded);
		EMMessage gotVoice = arrived(3);
		assertEquals(1, ((VoiceMessageBody) gotVoice.getBody()).getLength());
		// The friend's client fetches the voice file after the message arrives, so the test waits
		// for SUCCESS before comparing bytes.
		Wait.until("the voice file is downloaded", () -> gotVoice.status == EMMessage.Status.SUCCESS);
		assertArrayEquals(Files.readAllBytes(new File(recorder.getVoiceFilePath()).toPath()),
				Files.readAllBytes(new File(((VoiceMessageBody) gotVoice.getBody()).getLocalUrl()).toPath()));

		// The sender's own conversation holds the three messages sent so far, each marked SUCCESS
		// and SEND. The command sent next is not counted.
		List<ChatMessage> mine = BeldaRoManager.getInstance().getConversation("ct" + other.id).getMessages();
		assertEquals(3, mine.size());
		for (ChatMessage message : mine) {
			assertEquals(ChatMessage.Status.SUCCESS, message.status);
			assertEquals(ChatMessage.Direct.SEND, message.direct);
		}

		ChatCmdMessageBody command = new ChatCmdMessageBody();
		command.action = "addfriend";
		// Commands go through the same send path and arrive with their action string.
		assertTrue(send(other.id, ChatMessage.Type.CMD, command).succeeded);
		assertEquals("addfriend", ((CmdMessageBody) arrived(4).getBody()).action);
	}

	@Test
	public void postWithAMapSendsAForm() throws Exception {
		Accounts.User user = newUser();
		// a picture in the object store, as the avatar uploader puts it there
		CloudFds cloud = CloudFdsFactory.getInstance(app);
		cloud.setAppId(APP_ID);
		cloud.setUserId(user.id);
		cloud.setUserToken(user.token);
		cloud.setDebug(true);
		cloud.Init();
		// A one-element array, so the anonymous callback can hand the key out.
		String[] key = new String[1];
		cloud.asyncUploadBytes(new byte[] { 1, 2, 3 }, "png", "image/png", "Portraits/", new UploadCallback() {
			public void onSuccess(String fileKey) { key[0] = fileKey; }
			public void onProgress(String fileKey, int current, int total) { }
			public void onFailure(String fileKey, Exception fileException) { }
		});
		Wait.until("the upload", () -> key[0] != null);

		JSONObject[] reply = new JSONObject[1];
		HttpRequestFactory.Create().request("UserID=" + user.id + "&AppID=" + APP_ID + "&AccessToken=" + user.token, 1,
				"https://portraitapi.debug.example:1505/portrait/updateportrait",
				Collections.singletonMap("PortraitKey", key[0]), response -> reply[0] = response, null);
		Wait.until("the reply", () -> reply[0] != null);
		assertEquals(0, reply[0].getInt("StatusCode"));
		assertEquals(key[0], FdsApi.PORTRAITS.get(user.id).key);
	}

	@Test
	public void receivedImageDownloadsItsThumbnailAndThePicture() throws Exception {
		Accounts.User user = newUser();
		Accounts.User other = newUser();
		loggedIn(user);
		friend(other);
		// 800x600, so the received thumbnail, asserted to be at most 200 wide, must actually have
		// been scaled down.
		File picture = picture(800, 600);
		EMMessage sent = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		sent.setReceipt("ct" + user.id);
		sent.addBody(new ImageMessageBody(picture));
		friendClient.sendMessage(sent, new Outcome());

		Wait.until("the image arrives", () -> newMessages.size() == 1);
		ChatMessage message = newMessages.get(0);
		assertEquals(ChatMessage.Type.IMAGE, message.getType());
		// A received image is still INPROGRESS when it first reaches the listener.
		assertEquals(ChatMessage.Status.INPROGRESS, message.status);
		// ChatItem waits for the thumbnail
		Outcome thumbnail = new Outcome();
		// The test expects this callback to report success even though it is set after the message
		// arrived.
		message.setBodyDownLoadCallBack(thumbnail);
		assertTrue(thumbnail.await("thumbnail downloaded").succeeded);
		ChatImageMessageBody body = (ChatImageMessageBody) message.getMessageBody();
		Bitmap small;
		try (FileInputStream in = new FileInputStream(ImageUtils.getThumbnailImagePath(body.getRemoteUrl()))) {
			small = BitmapFactory.decodeStream(in);
		}
		assertNotNull(small);
		assertTrue(small.getWidth() <= 200);

		// DialogBigImage
		Outcome wrongSecret = new Outcome();
		// A wrong secret is refused with ERROR_NO_SUCH_FILE, the same code a missing file gets.
		BeldaRoManager.getInstance().downLoadFile(body.getRemoteUrl(), body.getLocalUrl(), "guess", wrongSecret);
		assertEquals(LocalChatService.ERROR_NO_SUCH_FILE, (int) wrongSecret.await("download refused").errorCode);
		Outcome big = new Outcome();
		// With the body's own secret, the full picture lands at the body's local path,
		// byte-identical to what the friend sent.
		BeldaRoManager.getInstance().downLoadFile(body.getRemoteUrl(), body.getLocalUrl(), body.getSecret(), big);
		assertTrue(big.await("picture downloaded").succeeded);
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(body.getLocalUrl()).toPath()));
	}

	@Test
	public void serverCommandWaitsForTheUserAndArrivesWithItsExtJson() throws Exception {
		Accounts.User user = newUser();
		// The command is queued before the user ever logs in. It is delivered after loggedIn and,
		// being a command, creates no conversation.
		ChatAccountApi.pushCommand(user.id, "deletefriend", new JSONObject().put("UserId", 77));

		loggedIn(user);
		Wait.until("the command arrives", () -> commands.size() == 1);
		ChatMessage command = commands.get(0);
		assertEquals("deletefriend", ((ChatCmdMessageBody) command.getMessageBody()).action);
		// The JSON fields pushed with the command come back as the message's attributes.
		assertEquals(77, command.getAttributes().getInt("UserId"));
		assertEquals(0, BeldaRoManager.getInstance().getAllConversation().size());
	}

	@Test
	public void chatLoginFailsWithTheServersStatus() {
		Accounts.User user = newUser();
		// Each failure reports the server's own code, so callers can tell a bad token from an
		// unknown user.
		Outcome wrongToken = chatLogin(user.id, "not" + user.token);
		assertEquals(ChatAccountApi.BAD_TOKEN, (int) wrongToken.errorCode);
		assertEquals("用户令牌无效", wrongToken.errorMessage);

		int unknown = user.id + 100000;
		Outcome unknownUser = chatLogin(unknown, user.token);
		assertEquals(ChatAccountApi.UNKNOWN_USER, (int) unknownUser.errorCode);

		// User id 0 fails with 10001. After these three failures no account is current.
		assertEquals(10001, (int) chatLogin(0, user.token).errorCode);
		assertEquals(null, BeldaRoManager.getInstance().getCurrentAccount());
	}
}
