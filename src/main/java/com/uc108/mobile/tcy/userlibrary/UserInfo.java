package com.uc108.mobile.tcy.userlibrary;

/**
 * One saved account of this device: name, password (or the server's login token) and user id.
 */
public class UserInfo {
	protected String name;
	protected String password;
	/**
	 * The fields are protected and have no setters, so only subclasses and this package can change
	 * them.
	 */
	protected int userId;

	public UserInfo(String name, String password, int userId) {
		this.name = name;
		this.password = password;
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}

	public int getUserId() {
		return userId;
	}
}
