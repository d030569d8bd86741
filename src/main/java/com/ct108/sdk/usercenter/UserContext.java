package com.ct108.sdk.usercenter;

import android.content.Context;

import com.ct108.sdk.Ct108UserUtils;

import java.util.ArrayList;

/**
 * Read side of the accounts saved on this device (see Ct108UserUtils): the list, the current (last)
 * user, removal.
 */
public class UserContext {
	private Context context;

	public UserContext(Context context) {
		this.context = context;
	}

	/** The last user, or null when no account is saved. */
	public MemberInfo getCurrentuser() {
		ArrayList<MemberInfo> members = getMembers();
		// This relies on getMembers being oldest first, so the last entry is the most recent user.
		return members.isEmpty() ? null : members.get(members.size() - 1);
	}

	/** Oldest first. */
	public ArrayList<MemberInfo> getMembers() {
		return Ct108UserUtils.getMembers();
	}

	public int getMemberSize() {
		// The whole list is loaded on every call.
		return getMembers().size();
	}

	public void removeMember(String name) {
		Ct108UserUtils.removeMember(name);
	}

	public static MemberInfo getUserByName(String name) {
		for (MemberInfo m : Ct108UserUtils.getMembers()) {
			// Matching is case-sensitive, and the first match is returned.
			if (m.getName().equals(name)) {
				return m;
			}
		}
		return null;
	}
}
