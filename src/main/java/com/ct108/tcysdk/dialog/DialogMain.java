/*
 * Builds the main social dialog, with a message page and a friend page shown in a ViewPager. The
 * initial tab argument, the two tab buttons and pager swipes all go through switchToFriend or
 * switchToMesssage, which keep currenttab, the buttons' selected states and the pager page in
 * step. Red dots for unread invites and new messages are set at construction, and refreshMessage
 * and setHeader update them later. init must build both tab layouts before InitViewPager, because
 * the pager's page list takes them, and must create the pager before the first switch.
 */
package com.ct108.tcysdk.dialog;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.TcyPagerAdapter;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class DialogMain extends DialogBase implements View.OnClickListener {
	
    /**
     * These constants double as ViewPager page indices, because InitViewPager adds the message
     * layout first and the friend layout second.
     */
    public final static int TAB_MESSAGE = 0;
    public final static int TAB_FRIEND = 1;
    
    /**
     * -1 matches neither tab, so the first switch call from init always runs and sets the buttons
     * and the page.
     */
    private int currenttab = -1;
    private ImageButton btn_friend;
    private ImageButton btn_message;
    private RelativeLayout layout_message;// 消息选项卡
    private LinearLayout layout_friend;// 好友选项卡
    private ViewPager viewPager;
    private DialogMainTabFriend tabFriend;
    private DialogMainTabMessage tabMessage;
    private List<View> viewlist;
    private ImageView redcircle_message;
    private ImageView redcircle_friend;

    /**
     * Any value other than TAB_FRIEND opens on the message tab.
     */
    public DialogMain(int tab) {
        init(tab);
    }
    
    private void init(int tab) {    	
        mainView = (LinearLayout)findLayoutByName("tcy_main_dialog");
        btn_friend = (ImageButton)setOnClickListener(mainView, "btn_friend", this);
        btn_message = (ImageButton)setOnClickListener(mainView, "btn_message", this);
        setOnClickListener(mainView, "btn_close", this);
        redcircle_message = (ImageView)findViewByName(mainView, "redcircle_message");
        redcircle_friend = (ImageView)findViewByName(mainView, "redcircle_friend");
        // The dots are only switched on here; when nothing is pending they keep whatever
        // visibility the layout gives them.
        if (GlobalData.getInstance().unreadedinvitelist.size() > 0) {
        	redcircle_friend.setVisibility(View.VISIBLE);
		}
        if (Tools.hasNewMessage()) {
        	redcircle_message.setVisibility(View.VISIBLE);
		}
        //初始化好友选项卡
        initFriendLayout();
      //初始化消息选项卡
        initMessageLayout();
        //创建ViewPager 
        InitViewPager();

        // This runs after InitViewPager because both switch methods call viewPager.setCurrentItem.
        if (tab == TAB_FRIEND) {
        	//切换到好友选项卡
        	switchToFriend();
		} else {
			//切换到消息选项卡
			switchToMesssage();
		}
    }
    
    private void initFriendLayout(){
		// The tab gets this dialog so its header and rows can close or refresh it.
		tabFriend=new DialogMainTabFriend(this) ;
		layout_friend = tabFriend.getLayout();
    }
    //初始化消息选项卡
    private void initMessageLayout(){
    	tabMessage=new DialogMainTabMessage(this);
    	layout_message = tabMessage.getLayout();   	
    }
    
    private void switchToFriend() {
        // currenttab is updated before setCurrentItem, so if the pager raises onPageSelected in
        // response, that callback finds the tab already current and does nothing.
        if (currenttab != TAB_FRIEND) {
            currenttab = TAB_FRIEND;
            btn_friend.setSelected(true);
            btn_message.setSelected(false);           
            viewPager.setCurrentItem(TAB_FRIEND);//切换到好友选项卡
        }
    }
    
    private void switchToMesssage() {
        if (currenttab != TAB_MESSAGE) {
            currenttab = TAB_MESSAGE;
            btn_friend.setSelected(false);
            btn_message.setSelected(true);
            viewPager.setCurrentItem(TAB_MESSAGE);//切换到消息选项卡
        }
    }
    
    @Override
    public void onClick(View v) {
        // The clicked view's id goes to onExcuteClick; the handlers below carry InjectHandlerEvent
        // names that match the view names registered in init.
        onExcuteClick(this, v.getId());
    }
    
    @InjectHandlerEvent(name="btn_friend")
    private void onSwitchToFriend() {
        switchToFriend();
    }
    
    @InjectHandlerEvent(name="btn_message")
    private void onSwitchToMessage() {
        switchToMesssage();
    }

    /**
     * This override exists only to carry the btn_close tag; the behaviour is DialogBase's.
     */
    @Override
    @InjectHandlerEvent(name="btn_close")
    public void onClose() {
        super.onClose();
    }

    //创建ViewPager 
    private void InitViewPager() {
        viewPager=(ViewPager) mainView.findViewById(Tools.getIdByName(context, "id", "viewpager"));
        viewlist=new ArrayList<View>();
        // The insertion order fixes the page indices: message is page 0 and friend is page 1.
        viewlist.add(layout_message);
        viewlist.add(layout_friend);
        TcyPagerAdapter pagerAdapter = new TcyPagerAdapter(viewlist);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
            @Override  
            public void onPageSelected(int position) {				
				// Every position other than TAB_FRIEND is treated as the message page.
				if(TAB_FRIEND==position){
					switchToFriend();
				}else{
					switchToMesssage();
				}
            }                  
            @Override  
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
            }  
              
            @Override  
            public void onPageScrollStateChanged(int state) {  
            }  
        });   
    }
    
    public void refreshFriendList() {
    	tabFriend.refreshUI();
    }
    //刷新消息界面
    public void refreshMessage(){
    	tabMessage.refreshUI();
		// Unlike init, this also hides the dot, so it clears once no new message remains.
		if (Tools.hasNewMessage()) {
			redcircle_message.setVisibility(View.VISIBLE);
		} else {
			redcircle_message.setVisibility(View.INVISIBLE);
		}
    }
    
    public void setHeader() {
    	tabFriend.setHeader();
    	// The friend dot is shown whether or not any invite is unread.
    	redcircle_friend.setVisibility(View.VISIBLE);
    }

	/**
	 * The main dialog has nothing to return to, so back simply closes it.
	 */
	@Override
	public void backToLastDialog() {
		onClose();
	}
}
