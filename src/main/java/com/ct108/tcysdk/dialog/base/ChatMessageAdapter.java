/*
 * Feeds chat rows to a list view. It builds one ChatItem per message id on first request and
 * reuses it afterwards, so convertView is ignored. Each new item receives the previous message's
 * time to decide whether to show a timestamp. setList swaps the backing list without clearing the
 * cache.
 */
package com.ct108.tcysdk.dialog.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ct108.tcysdk.data.struct.FriendData;
import com.beldaro.chat.model.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatMessageAdapter extends BaseAdapter {

    private ArrayList<ChatMessage> messagelist;
	private FriendData data;
	// Item views cached by message id
	private HashMap<String,ChatItem> itemMap = new HashMap<String,ChatItem>();
	private DialogBase dialog;
	
	public ChatMessageAdapter(ArrayList<ChatMessage> messagelist, FriendData data,DialogBase dialog) {
		this.messagelist = messagelist;
		this.data = data;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return messagelist == null ? 0 : messagelist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A duplicate message id reuses the first item built for it. Position 0 passes 0, which
		// always shows the time.
		if (itemMap.get(messagelist.get(position).getMsgId()) == null) {
			long lasttimestamp = 0;
			if (position > 0) {
				lasttimestamp = messagelist.get(position - 1).getMsgTime();
			}
			itemMap.put(messagelist.get(position).getMsgId(),
					new ChatItem(messagelist.get(position), data, lasttimestamp,dialog));
		}
		return itemMap.get(messagelist.get(position).getMsgId()).getLayout();
	}
	
	public void setList(ArrayList<ChatMessage> messagelist) {
		this.messagelist = messagelist;
	}
	
	public ArrayList<ChatMessage> getList() {
		return messagelist;
	}
}
