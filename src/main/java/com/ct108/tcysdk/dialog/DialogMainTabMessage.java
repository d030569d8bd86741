/*
 * Builds the message page of DialogMain: a ListView of the chat conversations from SnsBase, with
 * non-friend conversations removed and the rest sorted by last chat time, plus a no-message panel
 * when the list is empty. The constructor runs that fetch-filter-sort sequence before init so the
 * first adapter gets the prepared list, and refreshUI repeats it.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.MessageListAdapter;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.Tools;
import com.beldaro.chat.BeldaRoConversation;

import java.util.List;

public class DialogMainTabMessage extends DialogBase implements View.OnClickListener {

    private RelativeLayout layout;
    private ListView listview;
    private LinearLayout no_message;
    
    private List<BeldaRoConversation> conversations;
    private DialogMain dialogmain;
    /**
     * This row index is the one refreshUI scrolls to after rebinding.
     */
    private static final int FIRST = 0;

    public DialogMainTabMessage(DialogMain dialogmain) {
        this.dialogmain = dialogmain;
        conversations=SnsBase.getInstance().getAllConversation();
        conversations = Tools.deleteIsNotFriendConversation(conversations);
        Tools.sortConversationByLastChatTime(conversations);
        init();
    }

    private void init() {
        layout = (RelativeLayout) findLayoutByName("tcy_main_dialog_message");
        listview = (ListView) findViewByName(layout, "listview");
        no_message = (LinearLayout)findViewByName(layout, "no_message");
        
        MessageListAdapter adapter=new MessageListAdapter(conversations, dialogmain);    
        listview.setAdapter(adapter);
        
        // A null or empty list shows the panel; a fresh layout never needs to hide it.
        if(conversations==null||conversations.size()==0){
        	no_message.setVisibility(View.VISIBLE);
        }
    }

    public RelativeLayout getLayout() {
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
	
	public void refreshUI() {
        conversations=SnsBase.getInstance().getAllConversation();
        conversations = Tools.deleteIsNotFriendConversation(conversations);
        Tools.sortConversationByLastChatTime(conversations);
        // Unlike init, this also hides the panel, because a refresh can go from empty to
        // non-empty.
        if(conversations.size() == 0){
        	no_message.setVisibility(View.VISIBLE);
        }else{
        	no_message.setVisibility(View.INVISIBLE);
        }
        listview=(ListView) findViewByName(layout, "listview");
        // Each refresh binds a new adapter rather than updating the old one, then scrolls to the
        // first row.
        MessageListAdapter adapter=new MessageListAdapter(conversations, dialogmain);
        listview.setAdapter(adapter);
        listview.setSelection(FIRST);
	}
}
