package testsupport;

import android.app.Activity;

import com.ct108.tcysdk.TcysdkListenerWrapper;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.ct108.tcysdk.listener.OnActionListener;

import org.cocos2dx.plugin.InterfaceTcyFriend;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.Accounts;
import standin.StandInServer;

/**
 * The friend SDK's users as the game and the server see them: starts the game with the friend
 * plugin, logs users in through it, keeps the SDK's events, and plays another user's app
 * directly against the server stand-in.
 */
public final class Friends {

	private Friends() {
	}

	/** The SDK's listener events (TcysdkListener codes), in the order they came. */
	public static final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
	public static Activity game;

	/** The game with the friend plugin, the server stand-in, and a listener for the SDK's events. */
	public static InterfaceTcyFriend start() {
		StandInServer.start();
		game = GameStart.launch().get();
		InterfaceTcyFriend plugin = GameStart.friendPlugin();
		// Cleared on every start, because the list is static and outlives a test.
		events.clear();
		TcysdkListenerWrapper.getInstance().addListener(game, (code, message, data) -> events.add(code));
		return plugin;
	}

	/** A new user of the servers. */
	public static Accounts.User user(String name) {
		// % 100000 keeps the suffix to at most five digits.
		Accounts.User user = Accounts.add(name + System.nanoTime() % 100000, "abc123");
		user.sex = 1;
		return user;
	}

	/** Logs the user in as the game does (game 1) and waits for the login's loads and the chat login. */
	public static void login(InterfaceTcyFriend plugin, Accounts.User user) {
		plugin.loginFriend(user.id, user.name, 1, user.token, user.sex);
		GlobalData gd = GlobalData.getInstance();
		// Waits for every flag the login sets, not only the user id, so later steps find the lists
		// loaded and chat logged in.
		Wait.until(user.name + "'s login", () -> gd.userid == user.id && gd.isgotfriendlist && gd.isgotinvitelist
				&& gd.issnslogined && gd.isloadsnsconversation && gd.isgotpotraitinfo);
	}

	/** The header the game gives for a user: "Authorization: CtUserAuth UserID=..&AppID=..&AccessToken=..". */
	public static HashMap<String, String> header(Accounts.User user) {
		HashMap<String, String> header = new HashMap<String, String>();
		// AppID 1880001 is 1880000 + 1, the game id that login passes.
		header.put("Authorization", "CtUserAuth UserID=" + user.id + "&AppID=1880001&AccessToken=" + user.token);
		return header;
	}

	/** Another user's app calling the server: a POST of body (or a GET when null) with that user's header. */
	public static JSONObject call(Accounts.User user, String url, JSONObject body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Authorization", header(user).get("Authorization"));
		if (body != null) {
			// Enabling output turns the connection's default GET into a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
		}
		// For a status of 400 or more getInputStream throws an IOException, so an error body is
		// never parsed here.
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return new JSONObject(bytes.toString("UTF-8"));
		}
	}

	/** Runs what, keeping the game's log (what the game's native side prints) meanwhile. */
	public static String gameLog(Runnable what, String until) throws Exception {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The game's native side prints to System.out; the finally puts the old stream back even
		// when the wait times out.
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			what.run();
			Wait.until("the game's log of " + until, () -> log.toString("UTF-8").contains(until));
		} finally {
			System.setOut(out);
		}
		// The log is read once until has appeared, so anything printed later is missing from it.
		return log.toString("UTF-8");
	}

	/** The outcome of one of the SDK's actions, as its listener gets it. */
	public static class Outcome implements OnActionListener, OnActionGetListener {
		public volatile Boolean succeed;
		public volatile String msg;
		public volatile HashMap<String, Object> data;

		@Override
		public void onActionCompleted(boolean succeed, String msg) {
			this.msg = msg;
			// succeed is written last: await() watches it, and volatile ordering means msg and
			// data are already set once it reads non-null.
			this.succeed = succeed;
		}

		@Override
		public void onActionGetCompleted(boolean succeed, String msg, HashMap<String, Object> data) {
			this.msg = msg;
			this.data = data;
			this.succeed = succeed;
		}

		public Outcome await() {
			Wait.until("the action's outcome", () -> succeed != null);
			return this;
		}
	}
}
