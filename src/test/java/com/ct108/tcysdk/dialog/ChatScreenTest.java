/*
 * Works the SDK's chat screen through taps and touches on views looked up by name with
 * FriendScreens, while FriendScreens.Friend plays the other side, sending messages and returning
 * the ones it received by number. The first test sends text, an emotion, a picked picture and a
 * voice recording. The second receives many messages, pages in older ones, opens a big picture and
 * plays a voice message. The third resends a failed message and deletes another. settle is called
 * after each step that opens or changes a screen, before the next view lookup.
 */
package com.ct108.tcysdk.dialog;

import static com.ct108.tcysdk.dialog.FriendScreens.row;
import static com.ct108.tcysdk.dialog.FriendScreens.settle;
import static com.ct108.tcysdk.dialog.FriendScreens.tap;
import static com.ct108.tcysdk.dialog.FriendScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldaro.chat.BeldaRoManager;
import com.beldaro.chat.model.ChatMessage;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.Accounts;
import standin.ChatAccountApi;
import standin.FriendApi;
import testsupport.Friends;
import testsupport.Wait;

/** Chatting with a friend on the SDK's chat screen, the friend played through the chat replacement. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

	/**
	 * Writes a solid-colour PNG of the given size into the game's cache directory. nanoTime keeps
	 * names distinct between calls, and PNG ignores the quality of 100.
	 */
	static File picture(int width, int height, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(Friends.game.getCacheDir(), "picture" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// The touch lands at (5,5) inside the view, with down time and event time both set to now.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	@Test
	public void textEmotionPictureAndVoiceReachTheFriend() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		FriendScreens.Friend other = new FriendScreens.Friend(friend);
		Friends.login(plugin, me);

		openChat(plugin, friend);
		assertEquals(friend.name + "(离线)", FriendScreens.text("name"));

		((TextView) view("input")).setText("别用外挂");
		tap("send");
		// The second word is masked with two asterisks, so "别用外挂" arrives as "别用**".
		assertEquals("别用**", ((TextMessageBody) other.received(1).getBody()).getMessage());

		tap("btn_emotion");
		tap("emotion3");
		// An emotion travels as a text message in the form "[tcysdk_emotion]=" followed by its
		// name.
		assertEquals("[tcysdk_emotion]=tcy_emotion_3", ((TextMessageBody) other.received(2).getBody()).getMessage());

		tap("btn_plus");
		tap("local");
		ShadowActivity game = shadowOf(Friends.game);
		// Picking starts an ACTION_PICK activity for a result, and receiveResult hands back the
		// picture's file URI.
		Intent pick = game.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = picture(120, 90, Color.BLUE);
		game.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageMessageBody image = (ImageMessageBody) other.received(3).getBody();
		// The picture arrives with its 120 px width kept.
		assertEquals(120, image.getWidth());
		// a picture from an app whose provider gives no file path: nothing is sent, the chat stays
		ShadowContentResolver.registerProviderInternal("photos.example", new ContentProvider() {
			public boolean onCreate() { return true; }
			// The cursor has only a display-name column and nothing that gives a file path.
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { "_display_name" });
				cursor.addRow(new Object[] { "photo.jpg" });
				return cursor;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		tap("local");
		pick = game.getNextStartedActivityForResult().intent;
		// Nothing is sent for this pick: the voice below is the friend's fourth message, right
		// after the picture.
		game.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://photos.example/1")));

		tap("btn_keyboard");
		View record = view("voicerecord");
		// let go at once: too short to send
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		// Releasing at once is too short to send, and the error view shows instead.
		assertEquals(View.VISIBLE, view("tcy_record_error").getVisibility());
		touch(record, MotionEvent.ACTION_DOWN);
		// Holding for 1200 ms gives a recording whose length counts as 1, as checked below.
		Thread.sleep(1200);
		settle();
		touch(record, MotionEvent.ACTION_UP);
		EMMessage voice = other.received(4);
		assertEquals(1, ((VoiceMessageBody) voice.getBody()).getLength());
		settle();
		other.logout();
	}

	/** Opens the chat as the player does: the friend list, the friend's profile, "发消息". */
	static void openChat(InterfaceTcyFriend plugin, Accounts.User friend) {
		plugin.showFriendListDialog();
		settle();
		// settle runs after each click, so the next screen exists before its views are looked up.
		row(friend.name).performClick();
		settle();
		tap("greenbutton");
	}

	@Test
	public void friendsMessagesOlderOnesABigPictureAndAVoicePlayed() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		ChatAccountApi.chatPassword(me.id);
		FriendScreens.Friend other = new FriendScreens.Friend(friend);
		// Twenty-five messages are more than the 20 the chat first shows, so 5 are left to page
		// in.
		for (int i = 1; i <= 25; i++) {
			other.send(me, EMMessage.Type.TXT, new TextMessageBody("消息" + i));
		}
		Friends.login(plugin, me);

		// the message tab lists the conversation; its chat holds the latest 20
		plugin.showFriendListDialog();
		settle();
		tap("btn_message");
		// The conversation's row is found by its latest message.
		row("消息25").performClick();
		settle();
		ListView list = (ListView) view("listview");
		assertEquals(20, list.getAdapter().getCount());
		// pulled down at the top, it loads the older ones
		list.setSelection(0);
		settle();
		// The pull goes to the list's parent, which handles the pull at the top.
		pull((View) list.getParent());
		assertEquals(25, list.getAdapter().getCount());
		// and keeps the place: 消息5, just above the former first one, at the top
		assertEquals(4, list.getFirstVisiblePosition());
		list.setSelection(0);
		settle();
		assertNotNull(FriendScreens.withText(list, "消息1"));

		// a picture comes while the chat is open; its thumbnail shows, a tap shows it big
		other.send(me, EMMessage.Type.IMAGE, new ImageMessageBody(picture(400, 300, Color.RED)));
		// 26 rows: the 25 texts plus the picture.
		Wait.until("the picture in the chat", () -> list.getAdapter().getCount() == 26);
		settle();
		// Position 25 is the last row, the picture.
		View pictureRow = list.getAdapter().getView(25, null, list);
		ImageView thumbnail = (ImageView) FriendScreens.find(pictureRow, "chatimage");
		Wait.until("the thumbnail shown", () -> thumbnail.getDrawable() != null);
		assertTrue(thumbnail.performClick());
		ImageView big = (ImageView) view("image");
		Wait.until("the big picture shown", () -> big.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) big.getDrawable()).getBitmap();
		// The centre pixel is red, so the big view holds the picture that was sent.
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
		Dialog bigDialog = FriendScreens.screen("image");
		// Back needs both a down and an up event before the dialog closes.
		bigDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		bigDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
		assertFalse(bigDialog.isShowing());

		// a voice message comes; a tap plays it (the device's player knows it as 2 s long)
		File voice = new File(Friends.game.getCacheDir(), "voice" + System.nanoTime() + ".amr");
		// The file holds only the AMR header and no audio.
		Files.write(voice.toPath(), "#!AMR\n".getBytes());
		other.send(me, EMMessage.Type.VOICE, new VoiceMessageBody(voice, 2));
		Wait.until("the voice in the chat", () -> list.getAdapter().getCount() == 27);
		settle();
		View voiceRow = list.getAdapter().getView(26, null, list);
		// The length 2 sent with the voice shows as 2".
		assertEquals("2\"", ((TextView) FriendScreens.find(voiceRow, "voicelength")).getText().toString());
		// The red dot marks a voice message that has not been played.
		assertEquals(View.VISIBLE, FriendScreens.find(voiceRow, "reddot").getVisibility());
		// The media player reports 2000 ms for any source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		ImageView voiceImage = (ImageView) FriendScreens.find(voiceRow, "voiceimage");
		// The tap is repeated inside the wait, because taps made before the download finishes
		// don't start playback.
		Wait.until("the voice downloaded", () -> {
			FriendScreens.find(voiceRow, "bubble").performClick();
			return voiceImage.getDrawable() instanceof AnimationDrawable;
		});
		assertTrue(((AnimationDrawable) voiceImage.getDrawable()).isRunning());
		assertEquals(View.INVISIBLE, FriendScreens.find(voiceRow, "reddot").getVisibility());
		// Idling 3 s passes the 2 s duration, so playback and the animation stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(((AnimationDrawable) voiceImage.getDrawable()).isRunning());
		other.logout();
	}

	/** Pulls the list down by a finger's length. */
	private static void pull(View swipe) {
		// The finger goes down at y=10, moves to y=300 after 100 ms and lifts after 200 ms, a 290
		// px pull.
		long now = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 300, 0));
		settle();
	}

	@Test
	public void aFailedMessageIsResentAndAMessageDeleted() throws Exception {
		InterfaceTcyFriend plugin = Friends.start();
		Accounts.User me = Friends.user("我"), friend = Friends.user("友");
		FriendApi.befriend(me.id, friend.id);
		Friends.login(plugin, me);

		// the friend has never been on the chat: the message fails
		openChat(plugin, friend);
		((TextView) view("input")).setText("在吗");
		tap("send");
		((TextView) view("input")).setText("人呢");
		tap("send");
		// The wait is on the second message, index 1, which is sent last.
		Wait.until("the sends failed", () -> BeldaRoManager.getInstance().getConversation("ct" + friend.id)
				.getMessages().get(1).status == ChatMessage.Status.FAIL);
		tap("btn_close");
		// Closing and reopening builds the rows again from the stored conversation.
		openChat(plugin, friend);
		View failed = row("在吗");
		assertEquals(View.VISIBLE, FriendScreens.find(failed, "resend").getVisibility());

		// The friend joins the chat only now, so the resend can reach them.
		FriendScreens.Friend other = new FriendScreens.Friend(friend);
		assertTrue(FriendScreens.find(failed, "resend").performClick());
		// The resent message is the first one the friend receives.
		assertEquals("在吗", ((TextMessageBody) other.received(1).getBody()).getMessage());
		assertEquals(View.INVISIBLE, FriendScreens.find(failed, "resend").getVisibility());

		// a long press offers to delete the other one
		assertTrue(FriendScreens.find(row("人呢"), "chattext").performLongClick());
		settle();
		assertEquals("删除该消息", FriendScreens.text("deleteinfo"));
		tap("delete");
		List<ChatMessage> left = BeldaRoManager.getInstance().getConversation("ct" + friend.id).getMessages();
		// Only the resent message is left, both in the conversation and in the list.
		assertEquals(1, left.size());
		assertEquals(1, ((ListView) view("listview")).getAdapter().getCount());
		other.logout();
	}
}
