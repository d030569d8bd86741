package com.ct108.tcysdk.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldaro.chat.model.Constant;
import com.easemob.EMCallBack;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocalChatService;
import com.easemob.chat.MessageBody;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Accounts;
import standin.ChatAccountApi;
import testsupport.Wait;

/** Plays the player on the friend SDK's screens (found by their view id names), and a friend on the other side of the chat. */
final class FriendScreens {

	private FriendScreens() {
	}

	/** The newest dialog on the screen that holds a view of this id name. */
	static Dialog screen(String name) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog dialog = shown.get(i);
			if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), name) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no screen shows a view " + name);
	}

	static View view(String name) {
		return find(screen(name).getWindow().getDecorView(), name);
	}

	static View find(View root, String name) {
		int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
		return root.findViewById(id);
	}

	static String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	/** Taps the view and lets the screens settle (a closing dialog goes 50 ms later). */
	static void tap(String name) {
		assertTrue(name + " tapped", view(name).performClick());
		settle();
	}

	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The view on the screen under root with this text, or null. */
	static View withText(View root, String text) {
		if (root.isShown() && root instanceof TextView && ((TextView) root).getText().toString().equals(text)
				&& root.getGlobalVisibleRect(new android.graphics.Rect())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The list row (on the newest screen with a list) that shows this text. */
	static View row(String text) {
		View screen = screen("listview").getWindow().getDecorView();
		// a page scrolls into view as it is drawn
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				android.graphics.Bitmap.Config.ARGB_8888)));
		settle();
		View found = withText(screen, text);
		assertNotNull("no row shows " + text, found);
		while (!(found.getParent() instanceof android.widget.AbsListView)) {
			found = (View) found.getParent();
		}
		return found;
	}

	/** A friend's own chat client, logged in, keeping what arrives. */
	static class Friend {
		final Accounts.User user;
		final EMChatManager client = LocalChatService.newClient();
		final List<EMMessage> inbox = new CopyOnWriteArrayList<EMMessage>();

		Friend(Accounts.User user) {
			this.user = user;
			Done done = new Done();
			client.login(Constant.USER_PREFIX + user.id, ChatAccountApi.chatPassword(user.id), done);
			Wait.until(user.name + "'s chat login", () -> done.ok != null && done.ok);
			client.registerEventListener(event -> {
				if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
					inbox.add((EMMessage) event.getData());
				}
			});
		}

		EMMessage received(int count) {
			Wait.until(count + " messages at " + user.name, () -> inbox.size() >= count);
			return inbox.get(count - 1);
		}

		void send(Accounts.User to, EMMessage.Type type, MessageBody body) {
			EMMessage message = EMMessage.createSendMessage(type);
			message.setReceipt(Constant.USER_PREFIX + to.id);
			message.addBody(body);
			Done done = new Done();
			client.sendMessage(message, done);
			Wait.until(user.name + "'s message sent", () -> done.ok != null && done.ok);
		}

		void logout() {
			client.logout();
		}
	}

	static class Done implements EMCallBack {
		volatile Boolean ok;

		public void onSuccess() {
			ok = true;
		}

		public void onError(int code, String message) {
			ok = false;
		}

		public void onProgress(int progress, String status) {
		}
	}
}
