/*
 * Base for view helpers that resolve layouts, drawables and view ids by resource name through
 * Tools.getIdByName against the top context captured at construction; click dispatch is passed to
 * ReflectionHelper.
 */
package com.ct108.tcysdk.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import com.ct108.tcysdk.Tcysdk;

public class ViewOperator {	
	protected Context context = null;
	
	protected ViewOperator() {
		context = Tcysdk.getInstance().getTopContext();
	}
	
	protected void onExcuteClick(Object object, int viewId) {
		ReflectionHelper.onExecuteClick(object, viewId);
	}
	
	protected View findLayoutByName(String name) {
		int id = Tools.getIdByName(context, "layout", name);
		// Inflating with a null parent means the root's layout_ attributes are not applied.
		return LayoutInflater.from(context).inflate(id, null);
	}
	
	protected Drawable findDrawableByName(String name) {
		int id = Tools.getIdByName(context, "drawable", name);
		return context.getResources().getDrawable(id);
	}
	
	protected View findViewByName(View layout, String viewName) {
		int id = Tools.getIdByName(context, "id", viewName);
		return layout.findViewById(id);
	}
	
	protected View setOnClickListener(View layout, String viewName, View.OnClickListener listener) {
		View v = findViewByName(layout, viewName);
		if (v != null) {
			v.setOnClickListener(listener);
		}
		return v;
	}
}
