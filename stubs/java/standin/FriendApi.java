// Part of the server stand-in (see StandInServer): the friend, portrait, location and recent-games
// servers, with their state in memory (friendships, invites, online states, positions, portraits,
// games played). Friend events that the real server pushes over chat (addfriend, addfriendAgree,
// deletefriend) go out through ChatAccountApi.pushCommand. Users are known by the
// "Authorization: CtUserAuth UserID=..&AppID=..&AccessToken=.." header.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Answers requests only for its four hosts. A path under /img/ on the portrait host returns a
 * generated PNG without any user check. Any other request must name a user the Accounts check
 * accepts; that user's last-seen time is then recorded and the reply is built while holding the
 * FriendApi.class lock, the same lock the public static synchronized helpers use, so every static
 * map is read and written under it. Dispatch goes by host to recent games, portraits, location or
 * friends and invites. A path none of these knows yields null, and handle then returns false so
 * the request falls through. The recent-games host alone replies in its own Status/Message/Data
 * form, where 1 means success.
 */
public class FriendApi implements StandInServer.Api {

	public static final String FRIEND_HOST = "friendapi.sdk-test.example";
	public static final String PORTRAIT_HOST = "portraitapi.sdk-dev.example";
	public static final String LBS_HOST = "lbsapi.sdk-test.example";
	public static final String GAMES_HOST = "basedata.sdk-test.example";

	/** A user counts as online for this long after a request to these servers. */
	private static final long ONLINE_MILLIS = 5 * 60 * 1000;

	static class Friendship {
		String remark = "";
		String source = "";
		String sourceName = "";
		int fromAppId;
	}

	static class Invite {
		int sendId;
		int receiveId;
		String inviteInfo = "";
		String source = "";
		String sourceName = "";
		int fromAppId;
		String state = "0";
		long createTime = System.currentTimeMillis();
	}

	/** A position as the location server keeps it. */
	public static class Position {
		public double latitude;
		public double longitude;
		public String provinceCode = "", provinceName = "", cityCode = "", cityName = "", districtCode = "",
				districtName = "", township = "", building = "", street = "";
		long updated = System.currentTimeMillis();
	}

	private static final Map<Integer, Map<Integer, Friendship>> friends = new HashMap<Integer, Map<Integer, Friendship>>();
	private static final List<Invite> invites = new ArrayList<Invite>();
	private static final Map<Integer, Long> lastSeen = new HashMap<Integer, Long>();
	private static final Map<Integer, String> onApp = new HashMap<Integer, String>();
	private static final Map<Integer, Position> positions = new HashMap<Integer, Position>();
	private static final Map<Integer, JSONArray> games = new HashMap<Integer, JSONArray>();

	/** Makes two users friends, as an accepted invite would. */
	public static synchronized void befriend(int a, int b) {
		link(a, b, new Friendship());
		link(b, a, new Friendship());
	}

	/** Records a game the user played (what the recent-games server answers). */
	public static synchronized void addGame(int userId, int gameId, String code, String name, int win, int loss) {
		JSONArray list = games.get(userId);
		if (list == null) {
			list = new JSONArray();
			games.put(userId, list);
		}
		try {
			JSONObject game = new JSONObject();
			game.put("GID", gameId).put("Gcode", code).put("GName", name).put("Win", win).put("Loss", loss);
			game.put("Standoff", 0).put("Lname", "新手").put("Score", win * 10 - loss * 5);
			game.put("Deposit", 1000).put("GType", 1).put("TreasureLevel", "1");
			list.put(game);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized Position position(int userId) {
		return positions.get(userId);
	}

	public static synchronized boolean areFriends(int a, int b) {
		return friends.containsKey(a) && friends.get(a).containsKey(b);
	}

	public static synchronized String remark(int userId, int friendId) {
		return areFriends(userId, friendId) ? friends.get(userId).get(friendId).remark : null;
	}

	/** The invites a user has received, newest last, as "sendId:state". */
	public static synchronized List<String> invitesTo(int userId) {
		List<String> list = new ArrayList<String>();
		for (Invite invite : invites) {
			if (invite.receiveId == userId) {
				list.add(invite.sendId + ":" + invite.state);
			}
		}
		return list;
	}

	private static void link(int a, int b, Friendship f) {
		Map<Integer, Friendship> map = friends.get(a);
		if (map == null) {
			map = new LinkedHashMap<Integer, Friendship>();
			friends.put(a, map);
		}
		map.put(b, f);
	}

	@Override
	public boolean handle(StandInServer.Request request) throws IOException, JSONException {
		String host = request.host;
		if (!host.equals(FRIEND_HOST) && !host.equals(PORTRAIT_HOST) && !host.equals(LBS_HOST)
				&& !host.equals(GAMES_HOST)) {
			return false;
		}
		String path = request.path.replaceAll("/+$", "").toLowerCase();
		if (host.equals(PORTRAIT_HOST) && path.startsWith("/img/")) {
			request.reply(200, "image/png", portraitImage(path));
			return true;
		}
		Accounts.User user = authorize(request.header("Authorization"));
		if (user == null) {
			request.replyJson(host.equals(GAMES_HOST) ? games(0, "身份验证失败", null)
					: StandInServer.status(10001, "身份验证失败", null));
			return true;
		}
		JSONObject reply;
		synchronized (FriendApi.class) {
			lastSeen.put(user.id, System.currentTimeMillis());
			reply = answer(host, path, request, user);
		}
		if (reply == null) {
			return false;
		}
		request.replyJson(reply);
		return true;
	}

	private static Accounts.User authorize(String header) {
		if (header == null || !header.startsWith("CtUserAuth ")) {
			return null;
		}
		Map<String, String> fields = new HashMap<String, String>();
		StandInServer.parseForm(header.substring("CtUserAuth ".length()).trim(), fields);
		try {
			Accounts.User user = Accounts.check(Integer.parseInt(fields.get("UserID")), fields.get("AccessToken"));
			if (user != null) {
				onApp.put(user.id, "app" + fields.get("AppID"));
			}
			return user;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private JSONObject answer(String host, String path, StandInServer.Request request, Accounts.User user)
			throws JSONException {
		JSONObject body = request.json();
		if (host.equals(GAMES_HOST)) {
			if (!path.equals("/userrecentlyongame/getusergame")) {
				return null;
			}
			int id = parseInt(request.query.get("UserId"));
			if (Accounts.byId(id) == null) {
				return games(2, "用户不存在", null);
			}
			JSONArray played = games.containsKey(id) ? games.get(id) : new JSONArray();
			int count = parseInt(request.query.get("Count"));
			JSONArray list = new JSONArray();
			for (int i = played.length() - 1; i >= 0 && list.length() < count; i--) {
				list.put(played.get(i));
			}
			return games(1, "", list);
		}
		if (host.equals(PORTRAIT_HOST)) {
			if (path.equals("/portrait/getportrait")) {
				JSONObject data = new JSONObject();
				data.put("PendingAuditShow", 0);
				data.put("UserPortraitInfo", portrait(user.id));
				return ok(data);
			}
			if (path.equals("/portrait/getuserportraits")) {
				JSONArray ids = body.optJSONArray("UserIDs");
				JSONArray list = new JSONArray();
				for (int i = 0; ids != null && i < ids.length(); i++) {
					if (Accounts.byId(ids.getInt(i)) != null) {
						list.put(portrait(ids.getInt(i)));
					}
				}
				JSONObject data = new JSONObject();
				data.put("PendingAuditShow", 0);
				data.put("UserPortraitInfos", list);
				return ok(data);
			}
			return null;
		}
		if (host.equals(LBS_HOST)) {
			return location(path, request, body, user);
		}
		return friend(path, request, body, user);
	}

	private JSONObject friend(String path, StandInServer.Request request, JSONObject body, Accounts.User user)
			throws JSONException {
		Map<Integer, Friendship> mine = friends.containsKey(user.id) ? friends.get(user.id)
				: new LinkedHashMap<Integer, Friendship>();
		// geticrementfriends: the friends changed since timespan; no change times are kept here, so all of them
		if (path.equals("/friend/getallfriends") || path.equals("/friend/geticrementfriends")) {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, Friendship> e : mine.entrySet()) {
				list.put(friendJson(e.getKey(), e.getValue()));
			}
			return ok(new JSONObject().put("timespan", System.currentTimeMillis()).put("list", list));
		}
		if (path.equals("/friend/getstatelist")) {
			JSONArray list = new JSONArray();
			for (Integer id : mine.keySet()) {
				list.put(new JSONObject().put("UserId", id).put("State", state(id)).put("OnAppName", appOf(id)));
			}
			return ok(list);
		}
		if (path.equals("/friend/search")) {
			String key = request.query.containsKey("key") ? request.query.get("key") : "";
			JSONArray list = new JSONArray();
			for (Accounts.User u : Accounts.all()) {
				if (u.id != user.id && (String.valueOf(u.id).equals(key) || (u.name != null && u.name.equals(key)))) {
					JSONObject o = userJson(u.id);
					o.put("Remark", mine.containsKey(u.id) ? mine.get(u.id).remark : "");
					o.put("State", state(u.id)).put("OnAppName", appOf(u.id)).put("IsFriend", mine.containsKey(u.id));
					list.put(o);
				}
			}
			return ok(list);
		}
		if (path.equals("/friend/deletefriend")) {
			int friendId = body.optInt("FriendId");
			if (!mine.containsKey(friendId)) {
				return StandInServer.status(20004, "对方不是你的好友", null);
			}
			friends.get(user.id).remove(friendId);
			if (friends.containsKey(friendId)) {
				friends.get(friendId).remove(user.id);
			}
			ChatAccountApi.pushCommand(friendId, "deletefriend", new JSONObject().put("UserId", user.id));
			return ok(null);
		}
		if (path.equals("/friend/excuteremark")) {
			int friendId = parseInt(body.optString("FriendId"));
			if (!mine.containsKey(friendId)) {
				return StandInServer.status(20004, "对方不是你的好友", null);
			}
			mine.get(friendId).remark = body.optString("Remark");
			return ok(null);
		}
		if (path.equals("/invite/add")) {
			int to = body.optInt("receviceid");
			if (to == user.id || Accounts.byId(to) == null) {
				return StandInServer.status(20001, "用户不存在", null);
			}
			if (mine.containsKey(to)) {
				return StandInServer.status(20002, "你们已经是好友了", null);
			}
			Invite invite = new Invite();
			invite.sendId = user.id;
			invite.receiveId = to;
			invite.inviteInfo = body.optString("inviteinfo");
			invite.source = body.optString("Source");
			invite.sourceName = body.optString("Source");
			invite.fromAppId = body.optInt("FromAppId");
			for (int i = invites.size() - 1; i >= 0; i--) {
				if (invites.get(i).sendId == user.id && invites.get(i).receiveId == to) {
					invites.remove(i);
				}
			}
			invites.add(invite);
			JSONObject ext = inviteJson(invite);
			ext.put("SendId", String.valueOf(user.id)).put("SendName", user.name).put("State", 0);
			ChatAccountApi.pushCommand(to, "addfriend", ext);
			return ok(null);
		}
		if (path.equals("/invite/excute")) {
			int from = body.optInt("receviceid");
			String state = body.optString("State");
			Invite invite = pending(from, user.id);
			if (invite == null) {
				return StandInServer.status(20003, "好友申请不存在或已处理", null);
			}
			invite.state = state;
			if (!"1".equals(state)) {
				return ok(null);
			}
			Friendship mineSide = new Friendship();
			mineSide.remark = body.optString("Remark");
			mineSide.source = invite.source;
			mineSide.sourceName = invite.sourceName;
			mineSide.fromAppId = invite.fromAppId;
			link(user.id, from, mineSide);
			Friendship theirs = new Friendship();
			theirs.source = invite.source;
			theirs.sourceName = invite.sourceName;
			theirs.fromAppId = invite.fromAppId;
			link(from, user.id, theirs);
			JSONObject pushed = friendJson(user.id, theirs);
			pushed.put("UserId", String.valueOf(user.id)).put("UserName", user.name);
			ChatAccountApi.pushCommand(from, "addfriendAgree", pushed);
			return ok(friendJson(from, mineSide));
		}
		if (path.equals("/invite/getinvitelist") || path.equals("/invite/getinvitelistbytime")) {
			long since = parseLong(request.query.get("timespan"));
			JSONArray list = new JSONArray();
			// newest first, the order the app keeps them in (and the pushed ones come in)
			for (int i = invites.size() - 1; i >= 0; i--) {
				Invite invite = invites.get(i);
				if (invite.receiveId == user.id && invite.createTime > since) {
					list.put(inviteJson(invite));
				}
			}
			return ok(new JSONObject().put("timespan", System.currentTimeMillis()).put("list", list));
		}
		if (path.equals("/invite/delete")) {
			int sendId = parseInt(body.optString("SendId"));
			for (int i = invites.size() - 1; i >= 0; i--) {
				if (invites.get(i).receiveId == user.id && invites.get(i).sendId == sendId) {
					invites.remove(i);
					return ok(null);
				}
			}
			return StandInServer.status(20003, "好友申请不存在或已处理", null);
		}
		return null;
	}

	private JSONObject location(String path, StandInServer.Request request, JSONObject body, Accounts.User user)
			throws JSONException {
		if (path.equals("/geo/updateposition") || path.equals("/geo/updatepositioninfo")) {
			if (!body.has("Latitude") || !body.has("Longitude")) {
				return StandInServer.status(30001, "缺少经纬度", null);
			}
			Position p = new Position();
			p.latitude = body.getDouble("Latitude");
			p.longitude = body.getDouble("Longitude");
			if (path.equals("/geo/updatepositioninfo")) {
				p.provinceCode = body.optString("ProvinceCode");
				p.provinceName = body.optString("ProvinceName");
				p.cityCode = body.optString("CityCode");
				p.cityName = body.optString("CityName");
				p.districtCode = body.optString("DistrictCode");
				p.districtName = body.optString("DistrictName");
				p.township = body.optString("Township");
				p.building = body.optString("Building");
				p.street = body.optString("Street");
			}
			positions.put(user.id, p);
			return ok(new JSONObject().put("UserPoiInfo", positionJson(user.id, null)));
		}
		if (path.equals("/geo/getposition") || path.equals("/geo/getuserposition")) {
			int id = path.equals("/geo/getposition") ? user.id : body.optInt("UserID");
			if (Accounts.byId(id) == null) {
				return StandInServer.status(30002, "用户不存在", null);
			}
			Position mine = positions.get(user.id);
			Object info = positions.containsKey(id) ? positionJson(id, mine) : JSONObject.NULL;
			return ok(new JSONObject().put("UserPoiInfo", info));
		}
		if (path.equals("/geo/searchnear")) {
			double lat = body.optDouble("Latitude"), lng = body.optDouble("Longitude");
			int maxDistance = body.optInt("MaxDistance", Integer.MAX_VALUE);
			Position here = new Position();
			here.latitude = lat;
			here.longitude = lng;
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (Integer id : positions.keySet()) {
				if (id != user.id && distance(here, positions.get(id)) <= maxDistance) {
					near.add(positionJson(id, here));
				}
			}
			int size = body.optInt("PageSize"), index = body.optInt("PageIndex", 1);
			JSONArray page = new JSONArray();
			for (int i = 0; i < near.size(); i++) {
				if (size == 0 || (i >= (index - 1) * size && i < index * size)) {
					page.put(near.get(i));
				}
			}
			return ok(new JSONObject().put("RecordCount", near.size()).put("UserPoiResultList", page));
		}
		return null;
	}

	private static Invite pending(int from, int to) {
		for (Invite invite : invites) {
			if (invite.sendId == from && invite.receiveId == to && "0".equals(invite.state)) {
				return invite;
			}
		}
		return null;
	}

	private static int state(int id) {
		Long seen = lastSeen.get(id);
		return seen != null && System.currentTimeMillis() - seen < ONLINE_MILLIS ? 1 : 0;
	}

	private static String appOf(int id) {
		return state(id) == 1 && onApp.containsKey(id) ? onApp.get(id) : "";
	}

	private static JSONObject userJson(int id) throws JSONException {
		Accounts.User u = Accounts.byId(id);
		JSONObject o = new JSONObject();
		o.put("FriendId", String.valueOf(id)).put("FriendName", u == null ? "" : u.name);
		o.put("Sex", u == null ? 0 : u.sex).put("PortraitUrl", portraitUrl(id)).put("PortraitStatus", 1);
		return o;
	}

	private static JSONObject friendJson(int id, Friendship f) throws JSONException {
		JSONObject o = userJson(id);
		o.put("Remark", f.remark).put("Source", f.source).put("FromAppId", String.valueOf(f.fromAppId));
		o.put("OnAppName", appOf(id)).put("SourceName", f.sourceName).put("AddState", true);
		o.put("State", state(id)).put("DeleteState", false).put("FromAppName", "app" + f.fromAppId);
		return o;
	}

	private static JSONObject inviteJson(Invite invite) throws JSONException {
		JSONObject o = userJson(invite.sendId);
		o.put("State", invite.state).put("Source", invite.source).put("FromAppId", String.valueOf(invite.fromAppId));
		o.put("CreateTime", String.valueOf(invite.createTime)).put("SourceName", invite.sourceName);
		o.put("InviteInfo", invite.inviteInfo).put("FromAppName", "app" + invite.fromAppId);
		return o;
	}

	private static JSONObject positionJson(int id, Position from) throws JSONException {
		Position p = positions.get(id);
		Accounts.User u = Accounts.byId(id);
		JSONObject o = new JSONObject();
		o.put("PortraitUrl", portraitUrl(id)).put("CityCode", p.cityCode).put("DistrictCode", p.districtCode);
		o.put("Latitude", p.latitude).put("Longitude", p.longitude).put("ProvinceCode", p.provinceCode);
		o.put("Sex", u == null ? 0 : u.sex).put("UpdateTimestamp", p.updated).put("UserID", id);
		o.put("UserName", u == null ? "" : u.name).put("ProvinceName", p.provinceName).put("CityName", p.cityName);
		o.put("DistrictName", p.districtName).put("Township", p.township).put("Building", p.building);
		o.put("Street", p.street);
		if (from != null) {
			o.put("Distance", (int) Math.round(distance(from, p)));
		}
		return o;
	}

	/** Great-circle distance in metres. */
	private static double distance(Position a, Position b) {
		double r = 6378137.0;
		double dLat = Math.toRadians(b.latitude - a.latitude), dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	private static JSONObject portrait(int id) throws JSONException {
		JSONObject o = new JSONObject();
		FdsApi.Portrait bound = FdsApi.PORTRAITS.get(id);
		o.put("UserID", id).put("PortraitKey", bound != null ? bound.key : "portrait/" + id).put("Status", 1);
		o.put("UpdateTimestamp", 0L);
		o.put("FromAppID", 0).put("PortraitUrl", portraitUrl(id));
		return o;
	}

	/** The user's portrait: the one bound through the portrait-binding server, else a generated image. */
	static String portraitUrl(int id) {
		FdsApi.Portrait bound = FdsApi.PORTRAITS.get(id);
		return bound != null ? bound.url : "http://" + PORTRAIT_HOST + ":" + StandInServer.PORT + "/img/" + id + ".png";
	}

	/** A plain square in a colour of the user's own, for users with no uploaded portrait. */
	private static byte[] portraitImage(String path) throws IOException {
		int id = parseInt(path.replaceAll("@!.*$", "").replaceAll("\\D", ""));
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((id % 12) / 12f, 0.6f, 0.8f);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static JSONObject ok(Object data) throws JSONException {
		return StandInServer.status(0, "", data);
	}

	private static JSONObject games(int status, String message, Object data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Status", status).put("Message", message).put("Data", data == null ? JSONObject.NULL : data);
		return json;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
