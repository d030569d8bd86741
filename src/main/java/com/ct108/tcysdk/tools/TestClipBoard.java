/*
 * Adds a friend from an id copied to the clipboard. showAddCopyFriend reads the clipboard, takes
 * the text between "TCY" and "&&", and checks that it is a number that fits in an int and is not
 * the current user. It then starts a friend search with this object as listener and creates the
 * dialog. onActionGetCompleted finds the result whose FriendId equals the copied id, fills in the
 * dialog's portrait and name, and posts a message so the handler shows the dialog.
 */
package com.ct108.tcysdk.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ct108.tcysdk.action.ActionSearchFriend;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.dialog.DialogAddCopyFriend;
import com.ct108.tcysdk.listener.OnActionGetListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取剪切板中的ID，然后加好友
 *
 */
public class TestClipBoard implements OnActionGetListener{
	
	private static final int FIRST = 0;
	private static final int LAST = 1;
	
	private final int SUCCESSSEARCH = 1;
	
	private String IDstr;
	private Context context;
	
	private DialogAddCopyFriend dlgAddcopyfri;
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SUCCESSSEARCH) {
				dlgAddcopyfri.show();
			}
		}
	};
	
	public TestClipBoard(Context context) {
		this.context = context;
	}
	
	/**
	 * 读取剪切板中的ID，如果符合规则且不是自己，就搜索该用户并准备加好友的对话框
	 */
	public void showAddCopyFriend() {
		IDstr = getIDfromClipboard();
		if(Tools.isStringEmpty(IDstr) || !TestString.isNumeric(IDstr)) {
    		return ;
    	} else {
    		// A numeric string beyond the int range is no user id.
    		int ID;
    		try {
    			// A numeric string beyond the int range is no user id.
    			ID = Integer.parseInt(IDstr);
    		} catch (NumberFormatException e) {
    			return ;
    		}
    		if(ID == GlobalData.getInstance().userid) {
    			return ;
    		} else {
    			ActionSearchFriend search = new ActionSearchFriend(this);
    			search.searchFriend(IDstr);
    			// The callback fills this dialog, so it must exist before the search result is
    			// handled.
    			dlgAddcopyfri = new DialogAddCopyFriend(IDstr);
			}
    	}
	}
	
	private String getIDfromClipboard() {
		// 读取剪切板的内容
		String IDcb;
		IDcb = ClipBoard.ReadClipBoard(context);
		if (IDcb == null) {
			IDcb = "";
		} else {
			// 取 "TCY" 之后、"&&" 之前的部分作为ID
			String[] str = IDcb.split("TCY");
			// Trailing empty strings are dropped by split, so "abcTCY" yields one part and no id.
			if (str.length < 2) {
				IDcb = "";
			} else {
				String[] tmps = str[1].split("&&");
				// If "&&" is absent the whole remainder is used; "TCY&&5" gives an empty id.
				IDcb = tmps[0];
			}
		}
		
		return IDcb;
	}
	
	//搜索ID返回的结果，根据返回的结果结果显示数据
	@Override
	public void onActionGetCompleted(boolean result, String msg,
			HashMap<String, Object> data) {
		if (result) {
			ArrayList<SearchUserData> list_SearchUserData = (ArrayList<SearchUserData>) data.get("UserDataBySearch");
			// Only results whose FriendId equals the copied id are used; if none matches, the
			// dialog is not shown.
			if (list_SearchUserData.size() == 0) {
				return ;
			} else {
				SearchUserData user = new SearchUserData();
				int i;
				// 取出和IDstr相同的成员数据
				for (i = 0; i < list_SearchUserData.size(); i++) {
					user = list_SearchUserData.get(i);
					if (IDstr.equals(user.FriendId)) {
						break;
					}
				}
				// 如果有返回了ID相同的,就显示数据
				if (i != list_SearchUserData.size()) {
					PortraitHelper.showPortrait(dlgAddcopyfri.getImg(), 
							user.FriendId, 
							user.Sex, 
							user.PortraitUrl,
							user.PortraitStatus, 
							user.State);
					dlgAddcopyfri.setFriendName(user.FriendName);
					if (user.IsFriend) {
						dlgAddcopyfri.FriendisSure(user.FriendName);
					}
					// The message makes the handler show the dialog after it has been filled.
					handler.sendEmptyMessage(SUCCESSSEARCH);
				}
			}
		} else {
			// On a failed search, the server message is shown as a long toast and the dialog is
			// not shown.
			Toast.makeText(context, 
					msg,
					Toast.LENGTH_LONG).show();
		}
	}
		
}
