package com.ct108.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ct108.sdk.usercenter.MemberInfo;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The accounts saved on this device (SharedPreferences of the SDK context), oldest first: the last
 * one is the last user, the one auto-login and the account lists start from.
 */
public class Ct108UserUtils {
	private static final String TAG = "Ct108UserUtils";
	private static final String PREFS = "ct108_user_accounts";
	private static final String KEY = "accounts";

	/**
	 * Saves an account and makes it the last user (or keeps its place when last is false). An entry
	 * with the same name, or with the same user id, is replaced.
	 */
	public static synchronized void setUserNameAndPassword(String name, String password, int userId, boolean last) {
		// Nameless accounts are never saved.
		if (name == null || name.length() == 0) {
			return;
		}
		ArrayList<MemberInfo> members = getMembers();
		// Without a match the account goes at the end, even when last is false.
		int at = members.size();
		// Walks backward so removals do not shift the entries still to check; at ends at the
		// lowest matching index. A userId of 0 or less never matches by id. Example: saving b with
		// last false into [a, b, c] keeps [a, b, c], and with last true gives [a, c, b].
		for (int i = members.size() - 1; i >= 0; i--) {
			MemberInfo m = members.get(i);
			if (name.equals(m.getName()) || (userId > 0 && userId == m.getUserId())) {
				members.remove(i);
				at = i;
			}
		}
		MemberInfo info = new MemberInfo(name, password, userId);
		if (last) {
			members.add(info);
		} else {
			members.add(at, info);
		}
		save(members);
	}

	public static UserInfo getLastUserInfo() {
		ArrayList<MemberInfo> members = getMembers();
		return members.isEmpty() ? null : members.get(members.size() - 1);
	}

	/** The saved accounts, oldest first. */
	public static synchronized ArrayList<MemberInfo> getMembers() {
		ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
		SharedPreferences prefs = prefs();
		// Before Ct108Sdk.init there is no storage: reads give an empty list and saves are
		// dropped.
		if (prefs == null) {
			return members;
		}
		try {
			// A missing key reads as an empty list. A broken entry ends the read, keeping the
			// entries before it.
			JSONArray array = new JSONArray(prefs.getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				members.add(new MemberInfo(o.getString("name"), o.isNull("password") ? null : o.getString("password"),
						o.optInt("userId")));
			}
		} catch (JSONException e) {
			Log.e(TAG, "saved accounts unreadable", e);
		}
		return members;
	}

	public static synchronized void removeMember(String name) {
		ArrayList<MemberInfo> members = getMembers();
		for (int i = members.size() - 1; i >= 0; i--) {
			if (members.get(i).getName().equals(name)) {
				members.remove(i);
			}
		}
		save(members);
	}

	private static void save(ArrayList<MemberInfo> members) {
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			Log.d(TAG, "未初始化SDK, account not saved");
			return;
		}
		JSONArray array = new JSONArray();
		try {
			for (MemberInfo m : members) {
				JSONObject o = new JSONObject();
				o.put("name", m.getName());
				// A null password is stored as JSON null, so getMembers reads it back as null and
				// not as the text "null".
				o.put("password", m.getPassword() == null ? JSONObject.NULL : m.getPassword());
				o.put("userId", m.getUserId());
				array.put(o);
			}
		} catch (JSONException e) {
			Log.e(TAG, "account not saved", e);
			return;
		}
		// commit writes before returning, so a read right after sees the change.
		prefs.edit().putString(KEY, array.toString()).commit();
	}

	private static SharedPreferences prefs() {
		Context context = Ct108Sdk.getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
