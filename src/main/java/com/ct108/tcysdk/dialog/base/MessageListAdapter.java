package com.ct108.tcysdk.dialog.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldaro.chat.BeldaRoConversation;

import java.util.List;

/**
 * Rows of the message tab, one MessageItem per conversation, each built once and kept (building
 * an item counts the unread messages of a newly added friend).
 */
public class MessageListAdapter extends BaseAdapter {

	private List<BeldaRoConversation> conversations;
	private DialogBase dialog;
	/**
	 * Items are keyed by position, not by conversation. If the list changes order or size, a
	 * position keeps the MessageItem it was first built with.
	 */
	private SparseArray<MessageItem> items = new SparseArray<MessageItem>();

	public MessageListAdapter(List<BeldaRoConversation> conversations, DialogBase dialog) {
		this.conversations = conversations;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		return conversations == null ? 0 : conversations.size();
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
		// convertView is ignored. Each position always returns the layout of its own cached item.
		if (items.get(position) == null) {
			items.put(position, new MessageItem(conversations.get(position), dialog));
		}
		return items.get(position).getLayout();
	}
}
