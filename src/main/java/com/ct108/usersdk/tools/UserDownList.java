/*
 * Shows a drop-down list of saved account names under a login username field. The constructor
 * records where the view sits on screen after its first layout. onInit must then run before any
 * click, because it sets up the UserContext, looks up resource ids by name and hooks up the arrow
 * button. Each arrow click, when at least two accounts are saved, builds a new PopupWindow sized
 * from the row height. The adapter calls back through onSelected, onDeleteitem and
 * onCompletedSelect, and selections are passed on to the OnUserDownListListener.
 */
package com.ct108.usersdk.tools;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ct108.sdk.Ct108UserUtils;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.usersdk.listener.OnUserDownListAdapterListener;
import com.ct108.usersdk.listener.OnUserDownListListener;

import java.util.ArrayList;

public class UserDownList implements View.OnClickListener,
		OnUserDownListAdapterListener {

	private PopupWindow popupWindow;
	private Context context;
	private View view;// 需传入当前view
	private ImageButton up;
	private UserDownListAdapter arrayAdapter;

	private int drawableid;
	private int updrawableid;
	private int ori = 1;
	private int id_username_edit;
	private int id_loginuser_up;
	private String lastUserName;
	private ArrayList<String> names;
	/**
	 * Set it before onInit so that OnInitDownList reaches it.
	 */
	private OnUserDownListListener callback;
	private UserContext userCtx;

	/**
	 * Screen position of the view taken at its first layout; later clicks compare against its Y
	 * value.
	 */
	private int[] IninLocation = new int[2];
	private boolean isfirst = true;

	public void setUserDownListCallback(OnUserDownListListener cb) {
		callback = cb;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public UserDownList(Context context, View view, String lastUserName) {
		this.context = context;
		this.view = view;
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// Only the first layout is captured, so later moves, for example from the soft
				// keyboard, do not overwrite the reference position.
				if (isfirst) {
					view.getLocationOnScreen(IninLocation);
					isfirst = false;
				}
			}
		});
		this.lastUserName = lastUserName;
	}

	@SuppressLint("NewApi")
	public void onInit() {
		userCtx = new UserContext(context);
		// Ids are resolved by resource name at runtime, so the host layout must define
		// login_username_up and username_edit inside the passed view.
		id_loginuser_up = PackageUtils.getIdByName(context, "id",
				"login_username_up");
		id_username_edit = PackageUtils.getIdByName(context, "id",
				"username_edit");
		up = (ImageButton) view.findViewById(id_loginuser_up);
		Configuration mConfiguration = context.getResources()
				.getConfiguration(); // 获取设置的配置信息
		ori = mConfiguration.orientation;
		drawableid = PackageUtils.getIdByName(context, "drawable",
				"ct108_arrow_select");
		updrawableid = PackageUtils.getIdByName(context, "drawable",
				"ct108_arrow_selected");
		up.setOnClickListener(this);
		if (!blnCanShowDownList()) {
			setNoDownList();
		}
		if (callback != null) {
			callback.OnInitDownList();
		}
	}

	private void setNoDownList() {

	}

	// 已存账号个数大于等于2时才可使用下拉框
	private boolean blnCanShowDownList() {
		return userCtx.getMemberSize() >= 2;
	}

	@Override
	public void onClick(View v) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		if (id_loginuser_up == v.getId()) {
			if (blnCanShowDownList()) {
				// When the view sits higher than at first layout, the soft keyboard is hidden
				// first and the popup is built 300 ms later, after the layout has moved back.
				if (isOpen(location[1])) {
					((InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(view.getWindowToken(), 0);
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							doOnClick();
						}
					}, 300);
				} else {
					doOnClick();
				}
			}
		}
	}

	private void doOnClick() {
		// A new popup and adapter are built on every click, so the list always reflects the
		// currently saved members.
		downShowUsername();
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(view.findViewById(id_username_edit));
			up.setBackgroundResource(updrawableid);
		} else {
			popupWindow.dismiss();
			up.setBackgroundResource(drawableid);
		}
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	// 去掉输入框现有的用户名
	private ArrayList<String> removeUsernameWhichOnText(
			ArrayList<MemberInfo> memberInfos, String lastUserName) {
		int len = memberInfos.size();
		ArrayList<String> otherNames = new ArrayList<String>();
		// Walks members from last to first, skipping the name already in the field ignoring case
		// and exact duplicates; [a, B, b, a] with A in the field gives [b, B].
		for (int i = len - 1; i >= 0; i--) {
			String name = memberInfos.get(i).getName();
			if (!name.equalsIgnoreCase(lastUserName) && !otherNames.contains(name)) {
				otherNames.add(name);
			}
		}
		return otherNames;
	}

	private void refreshDown() {
		ArrayList<String> membernames = null;
		if (userCtx.getMemberSize() >= 2) {
			// An empty field name falls back to the last logged-in user, so that account is left
			// out of the list.
			if (lastUserName == null || lastUserName.equals("")) {
				lastUserName = Ct108UserUtils.getLastUserInfo().getName();
			}
			membernames = removeUsernameWhichOnText(userCtx.getMembers(),
					lastUserName);
		}
		// names stays null when fewer than two members are saved; onDeleteitem relies on that null
		// check.
		names = membernames;
	}

	private boolean isOpen(int Y) {
		return Y < IninLocation[1];
	}

	@SuppressLint("InlinedApi")
	private void downShowUsername() {
		ListView listView = new ListView(context);
		refreshDown();
		arrayAdapter = new UserDownListAdapter(context, view, this, names);
		arrayAdapter.setDownMenuCallbackA(this);
		listView.setAdapter(arrayAdapter);
		LinearLayout ll = (LinearLayout) view.findViewById(id_username_edit);
		int dropheights = 0;
		// On a view taller than 200 dp the list shows at most four and a half rows; otherwise it
		// shows two and a quarter. With 100 px rows and 6 names on a tall view, that is 400 + 50 =
		// 450 px; with 3 names it is 300 px.
		int height = Unitchange.px2dip(context, view.getHeight());
		if (height > 200) {
			if (arrayAdapter.getCount() > 4) {
				dropheights = ll.getHeight() * 4 + (ll.getHeight() / 2);
			} else {
				dropheights = arrayAdapter.getCount() * ll.getHeight();
			}
		} else {
			if (arrayAdapter.getCount() > 2) {
				dropheights = ll.getHeight() * 2 + (ll.getHeight() / 4);
			} else {
				dropheights = arrayAdapter.getCount() * ll.getHeight();
			}
		}

		popupWindow = new PopupWindow(listView, ll.getWidth(), dropheights,
				true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(
				PackageUtils.getIdByName(context, "color", "ct108_white")));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// However the popup closes, the arrow goes back to its unselected drawable.
				up.setBackgroundResource(drawableid);
			}
		});
	}

	@Override
	public void onSelected(String Username, String Password) {
		// The chosen name is remembered, so the next time the list is opened it leaves that name
		// out.
		lastUserName = Username;
		if (callback != null) {
			callback.OnSelectedItem(Username, Password);
		}
	}

	@Override
	public void onDeleteitem(int num) {
		// The index refers to names as built at the last open; an out-of-range index is ignored,
		// and the list refreshes only when it is next opened.
		if (names != null && names.size() > num) {
			String rmname = names.get(num);
			userCtx.removeMember(rmname);
		}
	}

	@Override
	public void onCompletedSelect() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		if (!blnCanShowDownList()) {
			setNoDownList();
		}
	}
}
