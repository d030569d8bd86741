/*
 * Shows a small confirmation popup whose label is the type text passed in, normally one of the
 * three DELETE_ constants. Pressing delete closes the popup and then calls the listener; tapping
 * the background only closes it. show must be called after construction to display it.
 */
package com.ct108.tcysdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.listener.OnDeleteButtonClickedListener;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.Tools;

public class DialogDelete extends DialogBase implements View.OnClickListener {

    private TextView deleteinfo;
    private OnDeleteButtonClickedListener listener;
    public final static String DELETE_MESSAGE = "删除该聊天";
    public final static String DELETE_CHATMESSAGE = "删除该消息";
    public final static String DELETE_APPLY = "删除该申请";

    public DialogDelete(OnDeleteButtonClickedListener listener, String type) {
        this.listener = listener;
        init(type);
    }

    private void init(String type) {
        mainView = findLayoutByName("tcy_remove");
        deleteinfo = (TextView) findViewByName(mainView, "deleteinfo");
        deleteinfo.setText(type);
        setOnClickListener(mainView, "delete", this);
        setOnClickListener(mainView, "background", this);
    }

    @Override
    @InjectHandlerEvent(name = "background")
    public void onClose() {
        // Clearing dialog makes a second close call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @InjectHandlerEvent(name = "delete")
    public void onDelete() {
        // The popup is dismissed before the listener runs.
        onClose();
        if (listener != null) {
            listener.onDeleteButtonClicked();
        }
    }

    public void show() {
        // Creates a new alert dialog around mainView on each call.
        dialog = Tools.createAlertDialog(context, mainView);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        onExcuteClick(this, v.getId());
    }

    @Override
    public void backToLastDialog() {
        onClose();
    }
}
