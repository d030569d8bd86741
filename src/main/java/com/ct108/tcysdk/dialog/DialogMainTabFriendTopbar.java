/*
 * Builds the header above the friend list: a friend-apply entry with an unread count and the first
 * pending applicant, a find-friend entry, and a no-friends notice. All content is computed once in
 * init from GlobalData and hasfriend, so DialogMainTabFriend.setHeader replaces the whole topbar
 * to refresh it. Each entry closes DialogMain through the overridden onClose before opening
 * DialogFindFriend or DialogFriendApply. The text labels addfriendtext and findfriendtext reuse
 * the icons' handlers.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.GlobalDataOperator;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.tools.InjectHandlerEvent;

public class DialogMainTabFriendTopbar  extends DialogBase implements View.OnClickListener {
	private LinearLayout layout;
	private TextView friendapplytext;
	private TextView nothing;
	private TextView count;
	private DialogMain dialogmain;
	private boolean hasfriend = false;
	private View line; //中间的那条竖线
	private View relativelayout;

	public DialogMainTabFriendTopbar(DialogMain dialogmain, boolean hasfriend) {
		this.dialogmain = dialogmain;
		this.hasfriend = hasfriend;
		init();
	}
	private void init(){
		layout = (LinearLayout) findLayoutByName("tcy_main_dialog_friend_topbar");
		setOnClickListener(layout, "friendapply", this);
		setOnClickListener(layout, "findfriend", this);
		setOnClickListener(layout, "addfriendtext", this);
		setOnClickListener(layout, "findfriendtext", this);
		friendapplytext=(TextView) findViewByName(layout, "friendapplytext");
		nothing = (TextView)findViewByName(layout, "nothing");
		if (hasfriend) {
			nothing.setVisibility(View.GONE);
		} else {
			nothing.setVisibility(View.VISIBLE);
		}
		count=(TextView) findViewByName(layout, "count");
		// The count is set only when invites are unread; for example, 3 unread shows "3".
		// Otherwise it keeps the layout's visibility.
		if (GlobalData.getInstance().unreadedinvitelist.size() > 0) {
        	count.setText(""+GlobalData.getInstance().unreadedinvitelist.size());
            count.setVisibility(View.VISIBLE);
		}
		if(GlobalData.getInstance().invitelist!=null && GlobalData.getInstance().invitelist.size() != 0){
			for (int i = 0; i < GlobalData.getInstance().invitelist.size(); i++) {
				InviteFriendData data = GlobalData.getInstance().invitelist.get(i);
				// The first invite with State "0" in list order supplies the text. With [A in
				// state "1", B in state "0"] it names B; if none is pending, the layout's text
				// stays.
				if (data.State.equals("0")) {
					friendapplytext.setText(data.FriendName+"申请加您为好友");
					break;
				}
			}
		}
		setLineHeight();
	}
	private void setLineHeight(){
		relativelayout = findViewByName(layout, "relativelayout");
		line = findViewByName(layout, "line");
		
        // The line must match relativelayout's height, which is known only after a layout pass, so
        // a one-time global layout listener copies the measured height.
        ViewTreeObserver observer = relativelayout.getViewTreeObserver();
        observer.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes it run once; otherwise each setLayoutParams
				// would start another layout and call it again.
				relativelayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				@SuppressWarnings("static-access")
				android.widget.RelativeLayout.LayoutParams layoutParams = 
						(android.widget.RelativeLayout.LayoutParams) line.getLayoutParams();
				int height = relativelayout.getHeight(); 
				layoutParams.height = height;
		        line.setLayoutParams(layoutParams);
			}});
	}
	public LinearLayout getLayout(){
		return layout;
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@Override
	public void backToLastDialog() {
		return;
	}
	
	@InjectHandlerEvent(name="findfriend")
	private void onFindFriend(){
		onClose();
		DialogFindFriend finddialog = new DialogFindFriend();
		finddialog.show(false);
	}
	@InjectHandlerEvent(name = "addfriendtext")
	private void onAddFriendTextClicked() {
		onFriendApply();
	}
	@InjectHandlerEvent(name = "findfriendtext")
	private void onFindFriendTextClicked() {
		onFindFriend();
	}
	@InjectHandlerEvent(name="friendapply")
	private void onFriendApply(){
		onClose();
		// Clearing the unread invite data means a rebuilt topbar will not show the count again.
		GlobalDataOperator.clearUnreadedInviteData();
		count.setVisibility(View.GONE);
		DialogFriendApply applydialog = new DialogFriendApply();
		applydialog.show(false);
	}
	/**
	 * The topbar is not a dialog of its own, so closing means closing DialogMain; with a null
	 * dialogmain nothing happens.
	 */
	@Override
	public void onClose() {
		if (dialogmain != null) {
			dialogmain.onClose(false);
		}
	}
}
