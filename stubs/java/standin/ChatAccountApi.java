// Part of the server stand-in (see StandInServer): the chat-account server (api/Account/GetAccount).
// It gives a known user, whose token matches, the chat account "ct<userId>" with its password, and
// makes that account in the chat service stand-in (com.easemob.chat.LocalChatService) when first
// asked. Other server parts push friend events to a user's chat account with pushCommand.
package standin;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;
import com.easemob.chat.LocalChatService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatAccountApi implements StandInServer.Api {

	public static final String HOST = "api-test.example";
	public static final String PREFIX = "ct";
	/** The chat account the server's command messages come from. */
	public static final String SERVER_ACCOUNT = "tcyserver";

	public static final int BAD_AUTHORIZATION = 1001;
	public static final int UNKNOWN_USER = 1002;
	public static final int BAD_TOKEN = 1003;

	private static final Map<Integer, String> passwords = new HashMap<Integer, String>();

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		if (!HOST.equals(request.host) || !"GET".equals(request.method)
				|| !"/api/Account/GetAccount".equalsIgnoreCase(request.path)) {
			return false;
		}
		Map<String, String> auth = authorization(request.header("Authorization"));
		String userId = request.query.get("userId");
		if (auth == null || userId == null || !userId.equals(auth.get("userId"))) {
			request.replyJson(StandInServer.status(BAD_AUTHORIZATION, "认证信息错误", null));
			return true;
		}
		int id;
		try {
			id = Integer.parseInt(userId);
		} catch (NumberFormatException e) {
			request.replyJson(StandInServer.status(UNKNOWN_USER, "用户不存在", null));
			return true;
		}
		if (Accounts.byId(id) == null) {
			request.replyJson(StandInServer.status(UNKNOWN_USER, "用户不存在", null));
			return true;
		}
		if (Accounts.check(id, auth.get("userToken")) == null) {
			request.replyJson(StandInServer.status(BAD_TOKEN, "用户令牌无效", null));
			return true;
		}
		JSONObject data = new JSONObject();
		data.put("SnsAccount", PREFIX + id);
		data.put("SnsPassWord", chatPassword(id));
		request.replyJson(StandInServer.status(0, "", data));
		return true;
	}

	/** The fields of "CtUserAuth <Base64 of userId=..&appId=..&userToken=..>", or null. */
	private static Map<String, String> authorization(String header) {
		String scheme = "CtUserAuth ";
		if (header == null || !header.startsWith(scheme)) {
			return null;
		}
		try {
			String text = new String(Base64.getDecoder().decode(header.substring(scheme.length()).trim()),
					StandardCharsets.UTF_8);
			Map<String, String> fields = new HashMap<String, String>();
			StandInServer.parseForm(text, fields);
			return fields;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The password of a user's chat account "ct<userId>", making the account in the chat service
	 * when first asked. Tests log a friend's own chat client in with it.
	 */
	public static synchronized String chatPassword(int userId) {
		String password = passwords.get(userId);
		if (password == null) {
			password = UUID.randomUUID().toString().replace("-", "");
			passwords.put(userId, password);
			LocalChatService.putAccount(PREFIX + userId, password);
		}
		return password;
	}

	/**
	 * Sends a command message (action, and ext as its "ExtJson" attribute) from the server account
	 * to a user's chat account; it waits there until the user's app listens.
	 */
	public static void pushCommand(int toUserId, String action, JSONObject ext) {
		chatPassword(toUserId);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		message.setChatType(EMMessage.ChatType.Chat);
		message.setReceipt(PREFIX + toUserId);
		message.addBody(new CmdMessageBody(action));
		message.setAttribute("ExtJson", ext);
		LocalChatService.sendFromServer(SERVER_ACCOUNT, message);
	}
}
