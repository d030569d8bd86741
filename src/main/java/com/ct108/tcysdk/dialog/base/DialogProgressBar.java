/*
 * Modal loading spinner. Each show() inflates the progress layout into a new dialog, and close()
 * dismisses it and drops the reference, so show and close can alternate any number of times.
 * close() does nothing when no dialog is showing.
 */
package com.ct108.tcysdk.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ct108.tcysdk.tools.Tools;

/**
 * 数据加载动画条
 * 
 */
public class DialogProgressBar {

	private Dialog dialog;
	private Context context;

    public DialogProgressBar(Context context) {
		this.context = context;
	}
    
    /**
     * A dialog still shown from an earlier call is closed first, so no reference is lost.
     */
    public void show() {
        close();
        LinearLayout progressBarDialogLayout = (LinearLayout) LayoutInflater.from(context).inflate(Tools.getIdByName(context, "layout", "tcy_progressbar"), null);
        this.dialog = Tools.createAlertDialog(context, progressBarDialogLayout, true);
        dialog.show();  
    }
    
    /**
     * Returns null before the first show() and after close().
     */
    public Dialog getProgressBarDialog() {
    	return dialog;
	}
    
    public void close() {
    	if(this.dialog != null) {
    		this.dialog.dismiss();
    		this.dialog = null;
    	}
    }
}
