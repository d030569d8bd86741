/*
 * Builds the popup that sends a friend request to one user. The receiver id and source come from
 * the constructor, and init prefills the message with a greeting built from the current username.
 * Send packs the message text and the source into a map and starts ActionAddFriend with this popup
 * as its listener. It then closes at once, so the outcome reaches onActionCompleted later as a
 * toast.
 */
package com.ct108.tcysdk.dialog;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.action.ActionAddFriend;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.dialog.base.WindowDialogBase;
import com.ct108.tcysdk.listener.OnActionListener;
import com.ct108.tcysdk.tools.InjectHandlerEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加好友的弹窗类
 */
public class WindowDialogAddFriend extends WindowDialogBase implements View.OnClickListener,OnActionListener{

  private int receviceid;//添加好友请求接收方id
	private EditText inviteinfo;//添加请求外显文字
	private String source;//添加请求的来源
	private boolean isinputfirstclicked = true;//“外显文字”输入框是否为第一次被点击
	
  /**
   * 构造函数
	 * @param receviceid 请求接收方的id
	 * @param source 添加好友的来源
   */
	public WindowDialogAddFriend(int receviceid,String source) {
		super();
		this.receviceid = receviceid;
		this.source = source;

		init();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void init(){
		mainView = (LinearLayout) findLayoutByName("tcy_addfriend_dialog");

		setOnClickListener(mainView, "send", this);
		setOnClickListener(mainView, "cancel", this);
		setOnClickListener(mainView, "close", this);
		inviteinfo = (EditText) setOnClickListener(mainView, "inviteinfo", this);
		inviteinfo.setText("我是" + GlobalData.getInstance().username + "，加个好友一起打牌吧");
		// Returns true only for an Enter key event, which consumes it; when there is no key event
		// (null) it returns false and the default handling runs.
		inviteinfo.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionID,
					KeyEvent event) {
				boolean res = false;
				if (event == null) {
					return res;
				}
				int keycode = event.getKeyCode();
				if(keycode == KeyEvent.KEYCODE_ENTER){
					res = true;
				}
				return res;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		onExcuteClick(this,v.getId());
	}
	
	@InjectHandlerEvent(name = "send")
	private void onSend(){
		ActionAddFriend action = new ActionAddFriend(this);
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("inviteinfo", inviteinfo.getText().toString());
		data.put("Source", source);
		action.addFriend(receviceid, data);
		// Closing does not wait for the request, and the toast in onActionCompleted still uses
		// this popup's context.
		onClose();
	}
	
	@InjectHandlerEvent(name = "cancel")
	private void onCancel(){
		onClose();
	}
	
	@InjectHandlerEvent(name = "close")
	private void onClickClose(){
		onClose();
	}
	
	@InjectHandlerEvent(name = "inviteinfo")
	private void onClickInput(){
		// On the first click the field gets select-all-on-focus and its text is selected, so
		// typing replaces the prefilled greeting; the flag stops later clicks from calling
		// selectAll again.
		if(isinputfirstclicked){
			inviteinfo.setSelectAllOnFocus(true);
			inviteinfo.selectAll();
			isinputfirstclicked = false;
		}
	}
	
	@Override
	public void onActionCompleted(boolean succeed, String errinfo) {
		if(succeed)
			Toast.makeText(context, "申请已发送", Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(context, errinfo, Toast.LENGTH_LONG).show();
	}
	
}
