/*
 * Base class for the user-center screens. It holds the context and the name of the dialog to
 * return to, resolves layouts and views by resource name through PackageUtils, and forwards clicks
 * to ReflectionHelper, which dispatches them to handlers in the subclass. One progress dialog is
 * created lazily and then reused by showLoading and hideLoading.
 */
package com.ct108.usersdk.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.usersdk.tools.ReflectionHelper;

public abstract class BaseDialog {
	protected Context context;
	protected String dialogstring;
	ProgressBarDialog loading;
	
	public BaseDialog(Context _context,String _dialogstring) {
		context = _context;
		dialogstring=_dialogstring;
	}
	public BaseDialog() {
			
	}
	protected void onExcuteClick(Object object,int id) {
		ReflectionHelper.onExecuteClick(object,id);
	}
	
	protected LinearLayout findLayoutByName(String name) {
		int id = PackageUtils.getIdByName(context, "layout", name);
		// Inflated with no parent, so the layout stays detached until a dialog wraps it.
		return (LinearLayout) LayoutInflater.from(context).inflate(id, null);
	}
	
	protected View findViewByName(View layout,String name) {
		int id = PackageUtils.getIdByName(context, "id", name);
		return layout.findViewById(id);
	}
	
	/**
	 * Returns the found view, or null when the name is absent, so callers can cast it in one step.
	 */
	protected View setOnClickListener(View layout,String name,View.OnClickListener listener) {
		View btn = findViewByName(layout,name);
		if(btn != null){
			btn.setOnClickListener(listener);
		}
		return btn;
	}
	
	public void	showLoading(){
		if(loading==null){
			loading=new ProgressBarDialog(context);
		}
		loading.show();
	}
	
	public void	hideLoading(){
		if(loading!=null){
			loading.close();
		}
	}
	/**
	 * A back target exists only when a dialogstring was given; an empty string still counts as
	 * one.
	 */
	public boolean	needBackButton(){
         return (dialogstring!=null)?true:false;
	}
}
