/*
 * Builds a platform toast for the given duration and replaces its view with the inflated
 * ct108_toast layout, with the text put into that layout's text view. The caller still calls
 * show().
 */
package com.ct108.usersdk.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.common.PackageUtils;

/**
 * Toast drawn with the SDK's own layout (ct108_toast).
 */
public class Ct108Toast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		View view = LayoutInflater.from(context).inflate(
				PackageUtils.getIdByName(context, "layout", "ct108_toast"), null);
		TextView tv = (TextView) view.findViewById(PackageUtils.getIdByName(context, "id", "text"));
		tv.setText(text);
		toast.setView(view);
		return toast;
	}
}
