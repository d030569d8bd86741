// Part of the server stand-in (see StandInServer): the users every stand-in server knows, with their
// passwords and access tokens. Tests and the start example add the users they need.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {

	public static class User {
		public final int id;
		public String name;
		public String password;
		public String token = UUID.randomUUID().toString().replace("-", "");
		public int sex;
		/** User server: the bound phone (null when none), whether it logs in, the device of a one-key account. */
		public String mobile;
		public boolean mobileLogin;
		public String hardInfo;
		/** User server: the page where an account that must be activated first is activated (null when active). */
		public String activeUrl;

		User(int id, String name, String password) {
			this.id = id;
			this.name = name;
			this.password = password;
		}
	}

	private static final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private static int nextId = 100001;

	public static synchronized User add(String name, String password) {
		while (users.containsKey(nextId)) {
			nextId++;
		}
		return add(nextId, name, password);
	}

	public static synchronized User add(int id, String name, String password) {
		User user = new User(id, name, password);
		users.put(id, user);
		return user;
	}

	public static synchronized User byId(int id) {
		return users.get(id);
	}

	public static synchronized User byName(String name) {
		for (User user : users.values()) {
			if (user.name != null && user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	/** The user whose id and token match, or null. */
	public static synchronized User check(int id, String token) {
		User user = users.get(id);
		return user != null && user.token.equals(token) ? user : null;
	}

	public static synchronized List<User> all() {
		return new ArrayList<User>(users.values());
	}
}
