/*
 * Builds the friend page of DialogMain: a ListView whose header is a DialogMainTabFriendTopbar and
 * whose rows come from GlobalData's friend list through FriendListAdapter. refreshUI and setHeader
 * re-read that global list, so changes made elsewhere appear only when DialogMain calls them.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.FriendListAdapter;
import com.ct108.tcysdk.tools.Tools;

/**
 * FriendTab选项卡处理
 */
public class DialogMainTabFriend extends DialogBase implements View.OnClickListener {

	private LinearLayout layout;
	private ListView listview;
	private FriendListAdapter adapter;
	private DialogMainTabFriendTopbar dlgmaintabtopbar;
	private DialogMain dialogmain;

	public DialogMainTabFriend(DialogMain dialogmain) {
		this.dialogmain=dialogmain;
		init();
	}

	private void init() {
		layout = (LinearLayout) findLayoutByName("tcy_main_dialog_friend");
		listview=(ListView) findViewByName(layout, "listview");
		
		// hasfriend is false when the list is null or empty, and the topbar uses it to show its
		// no-friends notice.
		boolean hasfriend = false;
		if (GlobalData.getInstance().friendlist != null && GlobalData.getInstance().friendlist.size() > 0) {
			hasfriend = true;
		}
		dlgmaintabtopbar = new DialogMainTabFriendTopbar(dialogmain, hasfriend);
		// The header is added before setAdapter, as ListView requires on older Android releases.
		listview.addHeaderView(dlgmaintabtopbar.getLayout());
		Tools.sortFriendList(GlobalData.getInstance().friendlist);
		adapter =new FriendListAdapter(GlobalData.getInstance().friendlist, FriendListAdapter.TYPE_FRIENDITEM,dialogmain);
		
		listview.setAdapter(adapter);
	}

	public LinearLayout getLayout() {
		return layout;
	}
	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	/**
	 * The page has no back step of its own, so this does nothing.
	 */
	@Override
	public void backToLastDialog() {
		return;
	}
	public void refreshUI() {
		// The list is read from GlobalData again rather than reused, and the adapter is set again
		// after the change notice so the ListView rebinds.
		Tools.sortFriendList(GlobalData.getInstance().friendlist);
		adapter.setList(GlobalData.getInstance().friendlist);
		adapter.notifyDataSetChanged();
		listview.setAdapter(adapter);
	}

	public void setHeader() {
		boolean hasfriend = false;
		if (GlobalData.getInstance().friendlist != null && GlobalData.getInstance().friendlist.size() > 0) {
			hasfriend = true;
		}
		// The topbar computes its contents only in its constructor, so it is replaced rather than
		// updated; the old header is removed first so that headers do not stack.
		listview.removeHeaderView(dlgmaintabtopbar.getLayout());
		dlgmaintabtopbar = new DialogMainTabFriendTopbar(dialogmain, hasfriend);
		listview.addHeaderView(dlgmaintabtopbar.getLayout());
	}
}
