/*
 * Backs a drop-down of saved account names held in the caller's list, which the delete button
 * changes in place. Each row is inflated fresh and wired to the listener. A name tap looks up the
 * saved password in UserContext and then ends the selection. A delete tap tells the listener
 * first, then drops the entry and refreshes.
 */
package com.ct108.usersdk.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.usercenter.MemberInfo;
import com.ct108.sdk.usercenter.UserContext;
import com.ct108.usersdk.listener.OnUserDownListAdapterListener;

import java.util.ArrayList;

/**
 * Rows of saved account names (layout ct108_login_username_adapter): tapping a name hands it on
 * with its saved password, the delete button removes it.
 */
public class UserDownListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The screen the list belongs to; when it holds the name field (username_edit), rows take its
	 * height, which the drop-down's size is counted in.
	 */
	private View parent;
	private ArrayList<String> names;
	/**
	 * Without a listener, a name tap does nothing, but delete still removes the row.
	 */
	private OnUserDownListAdapterListener listener;

	public UserDownListAdapter(Context context, View parent, OnUserDownListAdapterListener listener, ArrayList<String> names) {
		this(context, parent, names);
		this.listener = listener;
	}

	public UserDownListAdapter(Context context, View parent, ArrayList<String> names) {
		this.context = context;
		this.parent = parent;
		this.names = names;
	}

	public void setDownMenuCallbackA(OnUserDownListAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		// convertView is not reused, so each call builds a new row whose click handlers capture
		// this position.
		View row = LayoutInflater.from(context).inflate(
				PackageUtils.getIdByName(context, "layout", "ct108_login_username_adapter"), null);
		View nameField = parent.findViewById(PackageUtils.getIdByName(context, "id", "username_edit"));
		// getHeight is 0 until the field has been laid out, so until then rows keep their own
		// height.
		if (nameField != null && nameField.getHeight() > 0) {
			row.setMinimumHeight(nameField.getHeight());
		}
		final String name = names.get(position);
		TextView text = (TextView) row.findViewById(PackageUtils.getIdByName(context, "id", "login_username_text"));
		text.setText(name);
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					MemberInfo member = UserContext.getUserByName(name);
					// A name with no saved member gives a null password.
					listener.onSelected(name, member == null ? null : member.getPassword());
					listener.onCompletedSelect();
				}
			}
		});
		row.findViewById(PackageUtils.getIdByName(context, "id", "delete_item")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onDeleteitem(position);
						}
						// Removes the entry only if this position still holds this row's name,
						// because the listener ran first and the list is shared with the caller.
						// On a mismatch the list is left alone, but the view still refreshes.
						if (position < names.size() && names.get(position).equals(name)) {
							names.remove(position);
						}
						notifyDataSetChanged();
					}
				});
		return row;
	}
}
