/*
 * Backs a list view whose rows come from one of three item classes, chosen by the type fixed at
 * construction. Each list element is cast to that type's data class. Built rows are cached per
 * position in SparseArrays and returned again on later getView calls, and the passed convertView
 * is ignored. setList swaps the data and clears all three caches so rows are rebuilt. getItem and
 * getItemId always return null and 0.
 */
package com.ct108.tcysdk.dialog.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.InviteFriendData;
import com.ct108.tcysdk.data.struct.SearchUserData;
import com.ct108.tcysdk.dialog.DialogFindFriendItem;
import com.ct108.tcysdk.dialog.DialogFriendApplyItem;
import com.ct108.tcysdk.dialog.DialogMainTabFriendItem;

import java.util.ArrayList;

public class FriendListAdapter extends BaseAdapter {

	private ArrayList<?> list;
	private int type;
	private SparseArray<DialogFriendApplyItem> friendApplyItems = new SparseArray<DialogFriendApplyItem>();
	private SparseArray<DialogFindFriendItem> findFriendItems = new SparseArray<DialogFindFriendItem>();
	private SparseArray<DialogMainTabFriendItem> friendItems = new SparseArray<DialogMainTabFriendItem>();
	private DialogBase dialog;

	/**
	 * Type codes for the constructor. A type that matches none of them makes getView return null.
	 */
	public static int TYPE_FRIENDITEM = 0;
	public static int TYPE_FINDFRIENDITEM = 1;
	public static int TYPE_INVITEFRIENDITEM = 2;

	public FriendListAdapter(ArrayList<?> list, int type, DialogBase dialog) {
		this.list = list;
		this.type = type;
		this.dialog = dialog;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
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
		return getConvertView(position);
	}

	/**
	 * Example: with TYPE_FINDFRIENDITEM, the first call for position 3 casts list.get(3) to
	 * SearchUserData and caches a DialogFindFriendItem. Later calls for position 3 return that
	 * same layout until setList is called. An element of the wrong class throws ClassCastException
	 * at the cast.
	 */
	private View getConvertView(int position) {
		View convertView = null;
		if (type == TYPE_FRIENDITEM) {
			if (friendItems.get(position) == null) {
				FriendData data = (FriendData) list.get(position);
				friendItems.put(position, new DialogMainTabFriendItem(data,
						dialog));
			}
			convertView = friendItems.get(position).getLayout();

		} else if (type == TYPE_FINDFRIENDITEM) {
			if (findFriendItems.get(position) == null) {
				SearchUserData data = (SearchUserData) list.get(position);
				findFriendItems.put(position, new DialogFindFriendItem(data,
						dialog));
			}
			convertView = findFriendItems.get(position).getLayout();

		} else if (type == TYPE_INVITEFRIENDITEM) {
			if (friendApplyItems.get(position) == null) {
				InviteFriendData data = (InviteFriendData) list.get(position);
				friendApplyItems.put(position, new DialogFriendApplyItem(data,
						dialog));
			}
			convertView = friendApplyItems.get(position).getLayout();
		}
		return convertView;
	}

	public void setList(ArrayList<?> list) {
		this.list = list;
		friendApplyItems.clear();
		findFriendItems.clear();
		friendItems.clear();
	}

}
