// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

import android.content.Context;

/**
 * The SDK's start: init keeps the app's Context (files go under its files folder), and until
 * setAppInited the app's client holds back the events of arriving messages.
 */
public class EMChat {

	private static final EMChat instance = new EMChat();

	private volatile Context context;
	private volatile boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setAppInited() {
		appInited = true;
		EMChatManager.getInstance().deliverHeld();
	}

	Context getContext() {
		return context;
	}

	boolean isAppInited() {
		return appInited;
	}
}
