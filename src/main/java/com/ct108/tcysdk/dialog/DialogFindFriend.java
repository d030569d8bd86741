/*
 * Lets the user search for other users by text and browse a list of them. init builds the layout
 * and fills the list with recommended friends from ConfigReader. The other constructors replace
 * that list, for example when coming back from a detail view. The search box, its clear icon and a
 * button whose label switches between cancel and search all share the state fields. A search runs
 * ActionSearchFriend with this dialog as its callback, and onActionGetCompleted puts the results
 * into the same adapter. The share button copies an invitation text containing the user's id to
 * the clipboard and opens the share dialog.
 */
package com.ct108.tcysdk.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.action.ActionSearchFriend;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.FriendListAdapter;
import com.ct108.tcysdk.listener.OnActionGetListener;
import com.ct108.tcysdk.tools.CallFriendWrapper;
import com.ct108.tcysdk.tools.ClipBoard;
import com.ct108.tcysdk.tools.ConfigReader;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PopSoftInputTools;
import com.ct108.tcysdk.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogFindFriend extends DialogBase implements View.OnClickListener,OnActionGetListener{

	/**这个对话框中的数据 */
	private ArrayList<SearchUserData> arrayfriend;
	/**
	 * Id of a user who has already been sent an add-friend request. List items read it through
	 * getInvitedFriendid to show that request as sent.
	 */
	private String invitedfriendid;
	private ListView listview;
	private FriendListAdapter adapter;
	private TextView recommend;
	private TextView myid;
	private EditText input;
	private Drawable drawable;
	private Button cancelinput;
	/**
	 * True once a search has returned at least one user. While it is set, hiding the cancel button
	 * does not bring back the my-id row, so the results keep that space.
	 */
	private boolean isgotresult = false;
	private RelativeLayout myidlayout;
	private ImageView myidline;

	private CallFriendWrapper callfriendwrapper;
	
	/**
	 * Handles the keyboard's search key. Blank or whitespace-only text gets a toast and returns
	 * false; otherwise the keyboard is hidden and the trimmed text is searched. Returning true
	 * marks the key as consumed, and any other action returns false so default handling continues.
	 */
	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String input = view.getText().toString().trim();
				if(input.equals("")) {
					Toast.makeText(context, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
					return false;
				}
				PopSoftInputTools.HideSoftInput(DialogFindFriend.this.input);
				showCancelInput(false);
				searchFriend(view.getText().toString().trim());
				return true;
			}
			return false;
		}
	};
	/**
	 * Keeps the button label and the clear icon in step with the text. Any non-blank text shows
	 * "搜索" and the clear icon on the right; blank text removes the icon and shows "取消".
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if(!Tools.isStringEmpty(input.getText().toString().trim())) {
				cancelinput.setText("搜索");
				input.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			} else {
				input.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				cancelinput.setText("取消");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, 
				int count) {
		}
	};
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			final int DRAWABLE_RIGHT = 2;
			// getCompoundDrawables returns left, top, right and bottom in that order, so index 2
			// is the clear icon. It is null while the box is blank, because the text watcher
			// removes it.
			Drawable drawableright = input.getCompoundDrawables()[DRAWABLE_RIGHT];
			// a tap on the right-hand clear icon empties the input
			if (drawableright != null && event.getAction() == MotionEvent.ACTION_UP && event.getX() 
					> input.getWidth() - input.getPaddingRight() - drawableright.getIntrinsicWidth()) {
				// A release counts as a tap on the icon when its x lies past the icon's left edge.
				// For example, width 600, right padding 20 and icon width 40 give x > 540.
				// Clearing the text fires the text watcher, which removes the icon again. Both
				// branches return false so the box still handles the touch itself.
				input.setText("");
				return false;
			}
			return false;
		}
	};
	
	public DialogFindFriend() {
		init();
	}
	
	/**
	 * Runs init, which first loads the recommended list, then swaps in the given list and hides
	 * the recommendation header. Used to restore a list shown earlier.
	 */
	public DialogFindFriend(ArrayList<SearchUserData> arrayfriend) {
		this();
		this.arrayfriend = arrayfriend;
		recommend.setVisibility(View.GONE);
		adapter.setList(arrayfriend);
		adapter.notifyDataSetChanged();
	}
	
	public DialogFindFriend(ArrayList<SearchUserData> arrayfriend,String friendid) {
		this(arrayfriend);
		// Besides restoring the list, records which user a request was already sent to, for the
		// rows to read.
		this.invitedfriendid = friendid;
	}
	
	public String getInvitedFriendid() {
		return invitedfriendid;
	}
	
	public ArrayList<SearchUserData> getSearchUserDatalist() {
		return arrayfriend;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		
		/****************************************************************************
		 * 布局部分
		 * ***************************************************************************/
		mainView = (LinearLayout) findLayoutByName("tcy_find_friends");
		
		
		/****************************************************************************
		 * 绑定事件
		 * ***************************************************************************/
		setOnClickListener(mainView, "btn_back", this);
		setOnClickListener(mainView, "btn_close", this);
		setOnClickListener(mainView, "btn_sendtofriend", this);
		setOnClickListener(mainView, "cancelinput", this);
		
		
		/****************************************************************************
		 * 初始化控件
		 * ***************************************************************************/
		listview = (ListView)findViewByName(mainView, "listview");
		recommend = (TextView)findViewByName(mainView, "recommend");
		cancelinput = (Button)findViewByName(mainView, "cancelinput");
		myid = (TextView) findViewByName(mainView, "tv_myid_findfriend");
		myid.setText("我的ID："+GlobalData.getInstance().userid);
		
		/****************************************************************************
		 * 初始化数据
		 * ***************************************************************************/
		arrayfriend = ConfigReader.getInstance().getRecommendedFriendsList();
		if(arrayfriend==null||arrayfriend.size()==0) {
			recommend.setVisibility(View.GONE);
		} else {
			recommend.setVisibility(View.VISIBLE);
		}
		// The adapter is created only once. Later lists are swapped in with setList and
		// notifyDataSetChanged instead of building a new adapter.
		adapter = new FriendListAdapter(arrayfriend,FriendListAdapter.TYPE_FINDFRIENDITEM,this);
		listview.setAdapter(adapter);
		
		callfriendwrapper = CallFriendWrapper.getInstance();
		
		input = (EditText)findViewByName(mainView, "input");
		input.setOnEditorActionListener(editorActionListener);
		input.addTextChangedListener(textWatcher);
		input.setOnClickListener(this);
		input.setOnTouchListener(touchListener);
		drawable = findDrawableByName("tcy_button_onekeydelete");
		
		myidlayout = (RelativeLayout)findViewByName(mainView, "myidlayout");
		myidline = (ImageView)findViewByName(mainView, "myidline");
	}
	
	
	/**
	 * The loading indicator stays up until onActionGetCompleted hides it. isgotresult is cleared
	 * only after the request is issued, so callers that hide the cancel button just before this
	 * still see the value from the previous search.
	 */
	protected void searchFriend(String search) {
		ActionSearchFriend action = new ActionSearchFriend(this);
		action.searchFriend(search);
		showLoading();
		isgotresult = false;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}
	
	@InjectHandlerEvent(name = "input")
	private void onInputClicked() {
		showCancelInput(true);
		if(!Tools.isStringEmpty(input.getText().toString().trim())){
			cancelinput.setText("搜索");
		} else {
			cancelinput.setText("取消");
		}
		PopSoftInputTools.PopSoftInput(input);
	}
	
	/**
	 * Showing the cancel button hides the my-id row and its divider. Hiding it restores them only
	 * when no results are on screen.
	 */
	private void showCancelInput(boolean show) {
		if(show) {
			cancelinput.setVisibility(View.VISIBLE);
			myidlayout.setVisibility(View.GONE);
			myidline.setVisibility(View.GONE);
		} else {
			cancelinput.setVisibility(View.GONE);
			if(!isgotresult) {
				myidlayout.setVisibility(View.VISIBLE);
				myidline.setVisibility(View.VISIBLE);
			}
		}
	}

	@InjectHandlerEvent(name = "btn_back")
	private void onBackButtonClicked() {
		onBack();
	}
	
	@InjectHandlerEvent(name = "cancelinput")
	private void onCancelinputClicked() {
		// The button's current label decides what it does. "取消" empties the box and closes the
		// keyboard. Any other label searches the trimmed text, with a toast instead when that text
		// is blank.
		if(cancelinput.getText().toString().trim().equals("取消")) {
			showCancelInput(false);
			input.setText("");
			PopSoftInputTools.HideSoftInput(input);
		} else {
			if(input.getText().toString().trim().equals("")) {
				Toast.makeText(context, "搜索内容不能为空", Toast.LENGTH_SHORT).show();
			} else {
				showCancelInput(false);
				searchFriend(input.getText().toString().trim());
			}
		}
	}

	@Override
	public void backToLastDialog() {
		// Closes with the exit animation and reopens the main dialog on its friend tab, so back
		// returns there.
		setExitAnimationID();
		onClose();
		new DialogMain(DialogMain.TAB_FRIEND).show(true);
	}
	
	@InjectHandlerEvent(name = "btn_sendtofriend")
	private void onFindFriend() {
		String myRecommendMessage = getMyRecommendMessage();
		// The invitation is copied before the share dialog opens, so it is already on the
		// clipboard when the user picks where to paste it.
		ClipBoard.CopyMessagetoClipboard(context, myRecommendMessage);
		
		DialogSharetoFriend dlgSharefri = new DialogSharetoFriend();
		dlgSharefri.show();
	}

	@Override
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
		super.onClose();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActionGetCompleted(boolean succeed, String msg,
			HashMap<String, Object> data) {
		
		hideLoading();
		if(succeed) {
			// Results are read from the "UserDataBySearch" entry. An empty list still replaces the
			// shown list but only shows a not-found toast, leaving the my-id row as it was. A
			// non-empty list hides that row and sets isgotresult. The recommendation header is
			// hidden in both cases.
			arrayfriend = (ArrayList<SearchUserData>) data.get("UserDataBySearch");
			if(arrayfriend.size()==0) {
				Toast.makeText(context, "对不起，搜索不到您要找的朋友", Toast.LENGTH_LONG).show();
				
			} else {
				isgotresult = true;
				myidlayout.setVisibility(View.GONE);
				myidline.setVisibility(View.GONE);
			}
			recommend.setVisibility(View.GONE);
			adapter.setList(arrayfriend);
			adapter.notifyDataSetChanged();
		} else {
			// On failure the previous list stays on screen and the message is shown as it is.
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Builds the clipboard invitation from a fixed prefix, the shared game name in brackets, then
	 * the token "TCY" plus the user's own id between "&&" markers, then the shared content. For
	 * example, user id 12345 gives "...口令:TCY12345&&" followed by the content.
	 */
	private String getMyRecommendMessage() {
		StringBuffer detail=new StringBuffer();
		detail.append("复制这条信息，打开【");
		detail.append(callfriendwrapper.getSharedGameName());
		detail.append("】即可马上加我为好友!&&同城游好友口令:TCY");
		detail.append(GlobalData.getInstance().userid);
		detail.append("&&");
		detail.append(callfriendwrapper.getSharedContent());
		return detail.toString();
	}
}
