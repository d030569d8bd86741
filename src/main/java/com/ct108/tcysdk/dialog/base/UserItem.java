/*
 * Base row for user lists. The constructor inflates the shared friend item layout and binds its
 * portrait, name, state, invite text, source, state text and send button to protected fields that
 * subclasses fill in. getLayout() returns the row so it can be placed in a list.
 */
package com.ct108.tcysdk.dialog.base;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UserItem extends DialogBase {

	protected ImageView head;
	protected TextView name;
	protected TextView state;
	protected TextView invitetext;
	protected TextView source;
	protected TextView statetext;
	protected Button send;
	protected RelativeLayout layout;

	public UserItem() {
		initView();
	}

	private void initView() {
		layout = (RelativeLayout) findLayoutByName("tcy_friend_item");
		head = (ImageView) findViewByName(layout, "head");
		name = (TextView) findViewByName(layout, "name");
		state = (TextView) findViewByName(layout, "state");
		invitetext = (TextView) findViewByName(layout, "invitetext");
		source = (TextView) findViewByName(layout, "source");
		send = (Button) findViewByName(layout, "send");
		statetext = (TextView) findViewByName(layout, "statetext");
	}

	public RelativeLayout getLayout() {
		return layout;
	}

	@Override
	public void backToLastDialog() {

	}

}
