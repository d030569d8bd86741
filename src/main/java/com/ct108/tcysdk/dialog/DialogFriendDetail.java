package com.ct108.tcysdk.dialog;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.action.ActionModifyRemark;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.dialog.base.BaseUserDetails;
import com.ct108.tcysdk.listener.IInviteFriendCallback;
import com.ct108.tcysdk.listener.OnActionListener;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.CallFriendWrapper;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.PopSoftInputTools;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.Tools;
import com.beldaro.chat.callback.ChatCallBack;

public class DialogFriendDetail extends BaseUserDetails implements View.OnClickListener, OnActionListener, IInviteFriendCallback, ChatCallBack {
	private FriendData data;
	private Drawable drawable;

	public DialogFriendDetail(String dialogstring, FriendData data) {
		super(dialogstring,Integer.parseInt(data.FriendId));
		this.data = data;
		init();
	}
	
	@SuppressLint("NewApi")
	private void init()
	{
		head = (ImageView) findViewByName(mainView, "head");
		PortraitHelper.showPortrait(head,data.FriendId,data.Sex,data.PortraitUrl,data.PortraitStatus,FriendData.STATE_ONLINE);
		int drawableid = Tools.getIdByName(context, "drawable", "tcy_sex_" + data.Sex);
		sex.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		
		if(data.Remark != null && !data.Remark.equals(""))
		{
			name.setText(data.Remark);
			tvname.setText(data.Remark);
			username.setText("用户名："+ data.FriendName);
		}
		else
		{
			name.setText(data.FriendName);
			tvname.setText(data.FriendName);
		}
		id.setText("ID："+ data.FriendId);
		setEditEnable(false);
		edit.setVisibility(View.VISIBLE);
		String statetext = "";
		if(data.State == FriendData.STATE_OFFLINE)
		{
			statetext = "离线";
		}
		else
		{
			statetext = data.OnAppName +"在线";
		}
		showStateInfo(statetext);
		String s = Tools.isStringEmpty(data.FromAppName) ? "" : data.FromAppName;
		showSourceInfo(s + data.Source);
		showDeleteInfo();
		setButtonText("邀TA同玩", "发消息");
		initOnClickListener();
		
		mainView.addOnLayoutChangeListener(layoutchangelistener);
		
		drawable = findDrawableByName("tcy_button_onekeydelete");
	}
	
	// 在只读的 name 与可编辑的 tvname 之间切换
	private void setEditEnable(boolean enable)
	{
		if(enable){
			name.setVisibility(View.GONE);
			tvname.setVisibility(View.VISIBLE);
			tvname.setFocusable(enable);
			tvname.setEnabled(enable);
			tvname.setFocusableInTouchMode(enable);
			int drawableid;
			// Always true inside this branch, so the "tcy_null" background is never chosen here.
			if(enable){
				drawableid = Tools.getIdByName(context, "drawable", "tcy_text_background");
			}else{
				drawableid = Tools.getIdByName(context, "drawable", "tcy_null");
			}
			tvname.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		}else{
			name.setVisibility(View.VISIBLE);
			name.setFocusable(enable);
			name.setEnabled(enable);
			PopSoftInputTools.HideSoftInput(name);
			tvname.setVisibility(View.GONE);
		}
	}
	
	private void initOnClickListener() {
		btn_back.setOnClickListener(this);
		btn_close.setOnClickListener(this);
		greenbutton.setOnClickListener(this);
		whitebutton.setOnClickListener(this);
		delete.setOnClickListener(this);
		edit.setOnClickListener(this);
		name.setOnClickListener(this);
		tvname.setOnClickListener(this);
		sureedit.setOnClickListener(this);
		
		tvname.setOnTouchListener(new View.OnTouchListener(){
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand compound drawable, the clear button set by
				// refreshRemarkEditViews.
				Drawable drawable = tvname.getCompoundDrawables()[2]; 
	            //如果右边没有图片，不再处理 

	            if (drawable == null) 
	                return false; 
	            //如果不是抬起事件，不再处理 

	            if (event.getAction() != MotionEvent.ACTION_UP) 
	                return false;
	            
	            // A release inside the rightmost drawable width, less right padding, counts as
	            // tapping the clear icon; for a 300px view with 10px padding and a 40px icon, x
	            // above 250 clears the text.
	            if (event.getX() > tvname.getWidth() 

	                    - tvname.getPaddingRight() 

	                    - drawable.getIntrinsicWidth()) 
	            { 

	            	tvname.setText(""); 

	            } 
				// Returns false so the text view still handles the touch as usual, placing the
				// cursor and focusing.
				return false;
			}
		});
		
	}
	
	// 布局底部下移时重新显示按钮
	@SuppressLint("NewApi")
	View.OnLayoutChangeListener layoutchangelistener = new View.OnLayoutChangeListener(){
		@Override
		public void onLayoutChange(View v, int left, int top, int right,
				int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
			// A growing bottom edge means the soft keyboard closed, so the buttons hidden during
			// editing come back.
			if(bottom > oldBottom)
			{
			    showButton();
			}
}};	
	
	@Override
	public void onClick(View v){
        onExcuteClick(this, v.getId()); 
    }
	@InjectHandlerEvent(name = "btn_back")
	private void onBackButtonClicked() {
		super.onBack();
	}
	
	@InjectHandlerEvent(name = "sureedit")
	private void onSureEditButtonClicked(){
	    // The button reads "取消" when the text is empty or unchanged; then it only leaves edit mode
	    // and sends nothing.
	    if(sureedit.getText().toString().trim().equals("取消")){
	    	showButton();
	    	sureedit.setVisibility(View.GONE);
	    	setEditEnable(false);
	    }else{
			if(Tools.isStringEmpty(tvname.getText().toString().trim())){
				Toast.makeText(context, "更改姓名不能为空..", Toast.LENGTH_SHORT).show();
			}else{
				// Edit mode stays on until onActionCompleted succeeds, which copies tvname into
				// name and switches back.
				new ActionModifyRemark(this).modifyRemark(Integer.parseInt(data.FriendId),tvname.getText().toString());
				showLoading();
				showButton();
				sureedit.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void backToLastDialog() {
		// A null origin just closes; an origin other than chat or friend list also only closes
		// nothing, leaving no dialog.
		if(dialogstring == null)
		{
			onClose();
		}else{
			if(dialogstring.equals("DIALOG_CHAT"))
			{
				setExitAnimationID();
				onClose();
				new DialogChat(null,data).show(true);
				
			}else if(dialogstring.equals("DIALOG_MAIN_FRIEND")){
				setExitAnimationID();
				onClose();
				new DialogMain(DialogMain.TAB_FRIEND).show(true);
			}

		}
	}
	
	@InjectHandlerEvent(name = "btn_close")
	public void onClose() {
		super.onClose();
	}
	
	// name可点击方法
	@InjectHandlerEvent(name = "name")
	public void onNameClicked()
	{
		hideButton();
	}
	
	// tvname可点击方法
	@InjectHandlerEvent(name = "tvname")
	public void onTvnameClicked(){
		hideButton();
	}
	
	@InjectHandlerEvent(name = "whitebutton")
	private void onInvitePlay()
	{
		showLoading();
		// A false return means no request was started, so loading is hidden at once; otherwise
		// onInviteFriend hides it.
		if (!CallFriendWrapper.getInstance().getMyRoomInfo(Integer.parseInt(data.FriendId),this))
			{
				Toast.makeText(context, "获取您的房间信息失败", Toast.LENGTH_SHORT).show();
				hideLoading();
			}
	}
	
	@InjectHandlerEvent(name = "greenbutton")
	private void onSendMessage()
	{
		onClose(false);
		new DialogChat("DIALOG_MAIN_FRIEND",data).show(false);
	}
	
	@InjectHandlerEvent(name = "edit")
	public void onEditName(){
		tvname.setText(name.getText().toString().trim());
		setEditEnable(true);
		sureedit.setVisibility(View.VISIBLE);
		PopSoftInputTools.PopSoftInput(tvname);
		hideButton();
		
		// 点完成监听事件 
		tvname.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId==EditorInfo.IME_ACTION_DONE){
					// Unlike the confirm button, this check is not trimmed, so a remark of only
					// spaces is sent.
					if(tvname.getText().toString().equals("")){		//备注为空
						Toast.makeText(context, "备注不能为空", Toast.LENGTH_LONG).show();
						return false;
					}else{
						new ActionModifyRemark(DialogFriendDetail.this).modifyRemark(Integer.parseInt(data.FriendId), tvname.getText().toString());
						showLoading();
						sureedit.setVisibility(View.GONE);
					}
				}
				showButton();
				return false;
			}
		});
		
		tvname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Called before and after each change; the after call leaves the icon and button
				// label matching the final text.
				refreshRemarkEditViews();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				refreshRemarkEditViews();	
			}
		});
		
	}
	
	public void refreshRemarkEditViews(){
		if(!Tools.isStringEmpty(tvname.getText().toString().trim())){
			tvname.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		}else{
			tvname.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// Label "取消" for empty or same-as-current text, "确认" otherwise; onSureEditButtonClicked
		// branches on this label.
		if(Tools.isStringEmpty(tvname.getText().toString().trim()) || tvname.getText().toString().trim().equals(name.getText().toString().trim())){
			sureedit.setText("取消");
		}else{
			sureedit.setText("确认");
			
		}
	}
	
	@InjectHandlerEvent(name = "delete")
	public void onDeleteFriend(){
		new DialogDeleteFriend(data,this).show();
	}
	

	@Override
	public void onActionCompleted(boolean succeed, String msg) {
		// This exact message marks a success from the delete-friend dialog; this dialog closes
		// rather than treating it as a remark change.
		if(succeed && msg != null && msg.equals("succeedfromdeletefrienddialog")){
			onClose();
		}else{
			hideLoading();
			if (succeed) {
				Toast.makeText(context, "修改成功", Toast.LENGTH_LONG).show();
				name.setText(tvname.getText().toString().trim());
				setEditEnable(false);
			} else {
				if(msg == null || msg.equals(""))
				{
					msg = "未知错误";
				}
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onError(int errorCode, String errorMsg) {
		Tcysdk.getInstance().runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(context, "邀请发送失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onSuccess() {
		Tcysdk.getInstance().runOnUiThread(new Runnable(){
			public void run(){
				Toast.makeText(context, "邀请已发送", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onProgress(int progress, String message) {
		
	}

	@Override
	public void onInviteFriend(final PlayerInfo playerInfo) {
		// The callback may arrive off the UI thread, so toasts and view changes are posted to it.
		Tcysdk.getInstance().runOnUiThread(new Runnable(){
			public void run(){
		hideLoading();
		if(playerInfo.errorcode == 0)
		{
			// A deleted friend gets a prompt instead of an invite, even when the room lookup
			// succeeded.
			if(data.isDeleted)
			{
				Toast.makeText(context, "你们已经不是好友了，请先发送好友验证", Toast.LENGTH_SHORT).show();
			}else{
				SnsBase.getInstance().sendInviteMessage(playerInfo, data.FriendId , DialogFriendDetail.this);
				onBack();
			}
		}else{
			Toast toast = Toast.makeText(context, playerInfo.msg,Toast.LENGTH_SHORT);
			toast.show();
		}
			}
		});
		
		
	}


	
}
