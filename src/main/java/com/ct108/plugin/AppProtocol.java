package com.ct108.plugin;

/**
 * The game's choices for the account screens: whether a failed login closes the login dialog, and
 * which register page comes first ("mobile" for the phone page, any other value for the user-name
 * page).
 */
public class AppProtocol {
	private static AppProtocol instance = null;

	private boolean loginFailedCloseDialog = false;
	/**
	 * Defaults: a failed login keeps the dialog open, and registration opens on the phone page.
	 */
	private String firstRegisterType = "mobile";

	/**
	 * Created lazily under the class lock, so one instance serves all threads.
	 */
	public static synchronized AppProtocol getInstance() {
		if (instance == null) {
			instance = new AppProtocol();
		}
		return instance;
	}

	public boolean getLoginFailedCloseDialog() {
		return loginFailedCloseDialog;
	}

	public String getFirstRegisterType() {
		return firstRegisterType;
	}
}
