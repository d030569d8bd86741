/*
 * Runs a one-to-one chat screen with a single friend: it lists the conversation's messages and
 * sends text, voice, picture and game-invite messages, and pulling down on the list loads older
 * history. The constructor fetches the conversation from SnsBase by friend id and then builds the
 * views. After each send, refreshUI reads the conversation again, replaces the adapter's list and
 * scrolls to the end. The field btn_keyboard_state decides whether the text field or the
 * hold-to-talk button is visible, and the emoticon and plus panels of the footer bar alternate
 * with the soft keyboard. When the friend is marked deleted, a send adds a local notice row
 * instead.
 */
package com.ct108.tcysdk.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.dialog.base.ChatFootExtraBar;
import com.ct108.tcysdk.dialog.base.ChatMessageAdapter;
import com.ct108.tcysdk.dialog.base.DialogBase;
import com.ct108.tcysdk.dialog.base.RecordView;
import com.ct108.tcysdk.listener.IInviteFriendCallback;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.CallFriendWrapper;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.PopSoftInputTools;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.tools.VoiceHelper;
import com.beldaro.chat.BeldaRoConversation;
import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.ChatTextMessageBody;
import com.beldaro.chat.util.CtSnsVoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class DialogChat extends DialogBase implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ChatCallBack, IInviteFriendCallback {

    private static final int STATE_VOICE = 0;// 按钮显示语音图标
    private static final int STATE_KEYBOARD = 1;// 按钮显示键盘图标
    /**
     * Holds STATE_VOICE while the text field is shown and STATE_KEYBOARD while the hold-to-talk
     * button is shown; only KeyChagetoVoice and VoiceChagetoKey change it.
     */
    private int btn_keyboard_state = STATE_VOICE;

    private ListView listview;
    private ImageButton btn_emotion;
    private ImageButton btn_keyboard;
    private Button voicerecord;
    private Button send;
    private EditText input;
    private TextView name;
    private BeldaRoConversation conversation;
    private ChatFootExtraBar footExtraBar;

    private ChatMessageAdapter adapter;

    private SwipeRefreshLayout chatswipelayout;

    private FriendData data;

    /**
     * Appended to the ids of local "not friends" notice rows so each row gets its own id; it only
     * ever increases.
     */
    private int notfriendmessagecount = 0;

    // 录音部分
    private RecordView dialogRecord;
    private CtSnsVoiceRecorder voiceRecorder;// 录音类
    @SuppressLint("HandlerLeak")
    private Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Scales the level in msg.what by 6/14 with integer division, so 14 gives 6, 7 gives 3
            // and 2 gives 0; initRecord sets dialogRecord before the recorder is handed this
            // handler.
            dialogRecord.refreshLondness(msg.what * 6 / 14);
        }
    };

    /**
     * 拍照
     */
    public static final int REQUEST_CODE_CAMERA = 102;

    /**
     * 打开相册
     */
    public static final int REQUEST_CODE_GETPIC = 101;
    /**
     * Time in milliseconds of the last invite click that was let through; it starts at 0, so the
     * first click always passes the 3000 ms check.
     */
    private long btninviteclicktime;

    public DialogChat(String dialogstring, FriendData data) {
        super(dialogstring);
        this.data = data;
        // Can be null when there is no conversation yet; init, show, refreshUI and onRefresh check
        // for that before use.
        conversation = SnsBase.getInstance().getConversation(data.FriendId);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        mainView = (LinearLayout) findLayoutByName("tcy_chat");
        setOnClickListener(mainView, "root", this);

        chatswipelayout = (SwipeRefreshLayout) findViewByName(mainView, "chatswipelayout");
        chatswipelayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        chatswipelayout.setOnRefreshListener(this);

        listview = (ListView) findViewByName(mainView, "listview");
        // With no conversation, the adapter receives a null list.
        ArrayList<ChatMessage> messagelist = null;
        if (conversation != null) {
            messagelist = (ArrayList<ChatMessage>) conversation.getMessages();
        }
        adapter = new ChatMessageAdapter(messagelist, data, this);
        listview.setAdapter(adapter);
        // Scrolls to the newest message, which is the last item.
        listview.setSelection(adapter.getCount() - 1);
        listview.setOnItemClickListener(itemClickListener);

        name = (TextView) findViewByName(mainView, "name");

        btn_keyboard = (ImageButton) setOnClickListener(mainView, "btn_keyboard", this);
        btn_emotion = (ImageButton) setOnClickListener(mainView, "btn_emotion", this);
        setOnClickListener(mainView, "btn_plus", this);
        setOnClickListener(mainView, "btn_back", this);
        setOnClickListener(mainView, "btn_close", this);

        input = (EditText) findViewByName(mainView, "input");
        input.setOnEditorActionListener(editorListener);
        input.setOnClickListener(onclickListener);
        input.setOnFocusChangeListener(onfocusChangeListener);
        input.addTextChangedListener(textWatcher);

        voicerecord = (Button) findViewByName(mainView, "voicerecord");
        voicerecord.setOnTouchListener(voiceButtonListener);

        footExtraBar = new ChatFootExtraBar(this);
        setOnClickListener(mainView, "invite", this);

        send = (Button) setOnClickListener(mainView, "send", this);
        mainView.addOnLayoutChangeListener(layoutchangelistener);

        // Must run after mainView is built, because initRecord wraps mainView in a RecordView.
        initData();
    }

    @SuppressLint("NewApi")
    View.OnLayoutChangeListener layoutchangelistener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Re-scrolls only when the bottom edge moves down and there are messages. The 100 ms
            // delay makes the scroll run after the current layout pass rather than during it.
            if (bottom > oldBottom) {
                if (adapter.getCount() != 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listview.setSelection(adapter.getCount() - 1);
                        }
                    }, 100);
                }
            }

        }
    };

    @Override
    public void onPause() {
        if (voiceRecorder != null) {
            // Drops any recording in progress so that leaving the screen mid-press never sends a
            // half-made voice message.
            voiceRecorder.discardRecording();
        }
    }

    private void initData() {
        initTitle();
        initRecord(context, data);
    }

    private void initTitle() {
        String nametext = "";
        // Prefers a non-empty Remark; a null or "" Remark falls back to FriendName.
        if (data.Remark != null && !data.Remark.equals("")) {
            nametext = data.Remark;
        } else {
            nametext = data.FriendName;
        }

        String statetext = "";
        // For example, a friend online in app "X" shows as "Name(X在线)", and an offline friend
        // shows as "Name(离线)".
        if (data.State == FriendData.STATE_OFFLINE) {
            statetext = "(" + "离线" + ")";
        } else {
            statetext = "(" + data.OnAppName + "在线" + ")";
        }
        name.setText(nametext + statetext);
    }

    private void initRecord(Context context, FriendData data) {
        dialogRecord = new RecordView((LinearLayout) mainView);
        // The recorder gets micImageHandler for level updates and is then pointed at this friend
        // with the one-to-one chat type.
        voiceRecorder = CtSnsVoiceRecorder.getInstance(micImageHandler);
        voiceRecorder.setContext(context);
        voiceRecorder.setToTargetId(data.FriendId);
        voiceRecorder.setChatType(ChatMessage.ChatType.Chat);
    }

    @Override
    public void show(boolean isfromleft) {
        super.show(isfromleft);
        if (conversation != null) {
            // Opening the screen marks everything read and drops this friend from the newly-added
            // id list.
            conversation.markAllMessagesAsRead();
        }
        GlobalData.getInstance().addedFriendIDList.remove(data.FriendId);
    }

    @Override
    public void onClick(View v) {
        // Passes the view id to onExcuteClick; the methods tagged InjectHandlerEvent carry the
        // same names as the views registered in init.
        onExcuteClick(this, v.getId());
    }

    @InjectHandlerEvent(name = "btn_back")
    private void onBackButtonClicked() {
        onBack();
    }

    @InjectHandlerEvent(name = "send")
    private void onSendButtonClicked() {
        // Sends the raw text without its own empty check; the send button is visible only while
        // the trimmed text is non-empty.
        sendTextMessage(input.getText().toString());
        input.setText("");
        hideSoftInput(input);
        send.setVisibility(View.GONE);
    }

    @Override
    public void backToLastDialog() {
        setExitAnimationID();
        onClose();
        // Returns to the main dialog on its message tab, shown from the left.
        new DialogMain(DialogMain.TAB_MESSAGE).show(true);
    }

    @Override
    @InjectHandlerEvent(name = "btn_close")
    public void onClose() {
        super.onClose();
        // Stops any voice message still playing when the chat closes.
        VoiceHelper.getInstance().stopPlayVoice();
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trims the text first, so input made only of spaces keeps the send button hidden.
            if (!Tools.isStringEmpty(input.getText().toString().trim())) {
                send.setVisibility(View.VISIBLE);
            } else {
                send.setVisibility(View.GONE);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Tapping a message row works like tapping the background: the keyboard and both
            // panels close.
            onRootClicked();
        }
    };

    private TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            footExtraBar.hideFootExtraView();
            footExtraBar.hideEmotionExtraView();
            // Only the IME send action sends. It checks for exactly "" and does not trim, and it
            // returns false in every branch, so the action is never reported as consumed.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (!input.getText().toString().equals("")) {
                    sendTextMessage(input.getText().toString());
                    input.setText("");
                    hideSoftInput(input);
                    send.setVisibility(View.GONE);
                }
                return false;
            }
            return false;
        }
    };

    private View.OnClickListener onclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            footExtraBar.hideFootExtraView();
            footExtraBar.hideEmotionExtraView();
        }
    };

    private View.OnFocusChangeListener onfocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                footExtraBar.hideFootExtraView();
                footExtraBar.hideEmotionExtraView();
            }
        }
    };

    @InjectHandlerEvent(name = "root")
    public void onRootClicked() {
        hideSoftInput(input);
        footExtraBar.hideEmotionExtraView();
        footExtraBar.hideFootExtraView();
    }

    public void KeyChagetoVoice() {
        input.setVisibility(View.GONE);
        voicerecord.setVisibility(View.VISIBLE);
        int drawableid = Tools.getIdByName(context, "drawable", "tcy_button_keyboard");
        btn_keyboard.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
        // Records that the button now shows the keyboard icon, so the next click on it switches
        // back to text.
        btn_keyboard_state = STATE_KEYBOARD;
        hideSoftInput(input);
    }

    public void VoiceChagetoKey() {
        input.setVisibility(View.VISIBLE);
        voicerecord.setVisibility(View.GONE);
        int drawableid = Tools.getIdByName(context, "drawable", "tcy_button_voice");
        btn_keyboard.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
        btn_keyboard_state = STATE_VOICE;
    }

    @InjectHandlerEvent(name = "btn_keyboard")
    public void onBtnKeyboardClicked() {
        // Toggles between text and voice input. Going back to text also pops the keyboard, and
        // going to voice closes both panels.
        if (btn_keyboard_state == STATE_VOICE) {
            KeyChagetoVoice();
            footExtraBar.hideFootExtraView();
            footExtraBar.hideEmotionExtraView();
        } else {
            VoiceChagetoKey();
            popSoftInput(input);
        }
    }

    @InjectHandlerEvent(name = "btn_emotion")
    public void onBtnEmotionClicked() {
        // The emoticon panel needs the text field, so voice mode is left first.
        if (btn_keyboard_state != STATE_VOICE) {
            VoiceChagetoKey();
        }

        // The emoticon panel and the soft keyboard take turns: closing the panel pops the
        // keyboard, and opening it hides the keyboard.
        if (footExtraBar.getIsEmotionExtraShowing()) {
            footExtraBar.hideEmotionExtraView();
            popSoftInput(input);
        } else {
            footExtraBar.showEmotionExtraView();
            hideSoftInput(input);
        }
    }

    public void setBtnEmotionBackgroundEmotion() {
        // Looks up the icon by resource name at runtime; the plain emoticon image and the keyboard
        // image let the same button show either state.
        int drawableid = Tools.getIdByName(context, "drawable", "tcy_button_emotion");
        btn_emotion.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    }


    public void setBtnEmotionBackgroundKeyboard() {
        int drawableid = Tools.getIdByName(context, "drawable", "tcy_button_keyboard");
        btn_emotion.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
    }

    @InjectHandlerEvent(name = "btn_plus")
    public void onBtnPlusClicked() {
        if (btn_keyboard_state != STATE_VOICE) {
            VoiceChagetoKey();
        }

        // Same take-turns rule as the emoticon panel, applied to the plus panel.
        if (footExtraBar.getIsFootExtraShowing()) {
            footExtraBar.hideFootExtraView();
            popSoftInput(input);
        } else {
            footExtraBar.showFootExtraView();
            hideSoftInput(input);
        }
    }

    @InjectHandlerEvent(name = "invite")
    public void onBtnInviteClicked() {
        // For a deleted friend, only the local notice row is added and no room info is requested.
        if (data.isDeleted) {
            showIsNotFriend();
        } else {
            long nowtime = new Date().getTime();
            // Throttles invites to one per 3000 ms. A click at 10000 is accepted; one at 12000
            // (gap 2000) shows the toast and leaves the timestamp unchanged; one at 13001 is
            // accepted.
            if (nowtime - btninviteclicktime > 3000) {
                btninviteclicktime = nowtime;
                showLoading();
                // A false return means the request failed at once, so loading is hidden here;
                // otherwise the answer comes back through onInviteFriend. Integer.parseInt throws
                // NumberFormatException when FriendId is not a decimal integer.
                if (!CallFriendWrapper.getInstance().getMyRoomInfo(Integer.parseInt(data.FriendId), this)) {
                    Toast.makeText(context, "获取您的房间信息失败", Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            } else {
                Toast.makeText(context, "您的邀请发送地过于频繁，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (conversation != null && conversation.getMessages().size() != 0) {
            // Captures the count before loading, so the list can be scrolled back near the row
            // that was at the top.
            int showingcount = Long.valueOf(conversation.getMsgCount()).intValue();
            // Asks for up to 20 messages older than the current first message, using its id as the
            // anchor.
            conversation.loadMoreMsgFromDB(conversation.getMessages().get(0).getMsgId(), 20, false);
            conversation = SnsBase.getInstance().getConversation(data.FriendId);
            // If no more messages arrived than the adapter already holds, the spinner is simply
            // stopped.
            if (conversation.getMessages().size() <= adapter.getList().size()) {
                chatswipelayout.setRefreshing(false);
            } else {
                adapter.setList((ArrayList<ChatMessage>) conversation.getMessages());
                adapter.notifyDataSetChanged();
                listview.setAdapter(adapter);
                // The new position is the new count minus showingcount minus 1; for example, 50
                // rows with showingcount 30 puts row 19 at the top.
                listview.setSelection(adapter.getCount() - showingcount - 1);
                chatswipelayout.setRefreshing(false);
            }
        } else {
            chatswipelayout.setRefreshing(false);
        }
    }

    public void refreshUI() {
        // Reads the conversation again on every call. Because the adapter's list is replaced,
        // local notice rows from showIsNotFriend disappear on the next refresh.
        conversation = SnsBase.getInstance().getConversation(data.FriendId);
        if (conversation != null) {
            adapter.setList((ArrayList<ChatMessage>) conversation.getMessages());
            adapter.notifyDataSetChanged();
            listview.setAdapter(adapter);
            listview.setSelection(adapter.getCount() - 1);
            conversation.markAllMessagesAsRead();
        }
    }

    /**
     * The ChatCallBack results are ignored; the list changes only through refreshUI calls made
     * right after each send.
     */
    @Override
    public void onError(int code, String message) {

    }

    @Override
    public void onProgress(int progress, String status) {

    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branch depends only on requestCode. The camera branch sends only when the file
        // prepared by the footer bar exists.
        if (requestCode == REQUEST_CODE_GETPIC) {
            // 发送本地图片
            if (data != null) {
                Uri selectedImage = data.getData();
                if (selectedImage != null) {
                    sendPicByUri(selectedImage);
                }
            }

        } else if (requestCode == REQUEST_CODE_CAMERA) { // 发送照片
            File cameraFile = footExtraBar.getCameraFile();
            if (cameraFile != null && cameraFile.exists()) {
                sendPictureMessage(cameraFile.getAbsolutePath());
            }
        }
    }

    /**
     * 发送本地图片
     */
    private void sendPicByUri(Uri selectedImage) {

        // Asks the content resolver for the MediaStore DATA column to get a file-system path for
        // the picked image.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(
                selectedImage, filePathColumn, null, null, null);

        if (cursor != null) {

            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = hasRow && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();

            // No row, no path column and a "null" string count as a missing path, the same as null.
            if (picturePath == null || picturePath.equals("null")) {

                LogTcy.LogD("picturepath == null");
            } else {
                sendPictureMessage(picturePath);
            }
        } else {
            // With no cursor, the URI's own path is treated as a file path and used if that file
            // exists.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                LogTcy.LogD("file == null");
            } else {
                sendPictureMessage(file.getAbsolutePath());
            }

        }

    }

    /**
     * 发送文本消息
     *
     * @param content 消息内容
     */
    public void sendTextMessage(String content) {
        if (data.isDeleted) {
            showIsNotFriend();
        } else {
            // SnsBase sends with this dialog as the callback; refreshUI then reads the
            // conversation again so whatever SnsBase added is shown.
            SnsBase.getInstance().sendTextMessage(content, data.FriendId, this);
            refreshUI();
        }

    }

    /**
     * 发送语音
     *
     */
    private void sendVoiceMessage() {
        if (data.isDeleted) {
            showIsNotFriend();
        } else {
            //录音结束，发送语音消息
            SnsBase.getInstance().sendVoiceMessage(voiceRecorder, data.FriendId, this);
            refreshUI();
        }
    }

    /**
     * 发送图片
     */
    private void sendPictureMessage(String filePath) {
        if (data.isDeleted) {
            showIsNotFriend();
        } else {
            // Sends the file at filePath as an image to this friend.
            SnsBase.getInstance().sendImageMessage(filePath, data.FriendId, this);
            refreshUI();
        }

    }

    @Override
    public void onInviteFriend(final PlayerInfo playerInfo) {
        // The result may arrive on another thread, so the UI work is moved to the UI thread;
        // errorcode 0 means success, and any other value shows playerInfo.msg.
        Tcysdk.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (playerInfo.errorcode == 0) {
                    // 发送邀请
                    SnsBase.getInstance().sendInviteMessage(playerInfo, data.FriendId, DialogChat.this);
                    refreshUI();
                } else {
                    Toast.makeText(context, playerInfo.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showIsNotFriend() {
        // Builds a text message locally, sent from "ct" plus the user id with time 0, and adds it
        // only to the adapter's list, never to the conversation.
        ArrayList<ChatMessage> list = adapter.getList();
        ChatMessage message = new ChatMessage();
        message.setType(ChatMessage.Type.TXT);
        message.setFrom("ct" + GlobalData.getInstance().userid);
        message.setMsgTime(0);
        message.setMsgId("notfriendmessagecount" + notfriendmessagecount);
        ChatTextMessageBody body = new ChatTextMessageBody();
        body.setMessage("你们已经不是好友关系了，请先发送好友的验证请求，对方验证通过后，才能互发消息。");
        message.setMessageBody(body);
        list.add(message);
        adapter.setList(list);
        adapter.notifyDataSetChanged();
        listview.setAdapter(adapter);
        listview.setSelection(adapter.getCount() - 1);
        notfriendmessagecount++;
    }


    private void hideSoftInput(EditText et) {
        PopSoftInputTools.HideSoftInput(et);
    }

    private void popSoftInput(EditText et) {
        PopSoftInputTools.PopSoftInput(et);
    }

    public void deleteMessage(String messageid) {
        // Unlike refreshUI, this assumes conversation is not null.
        conversation.deleteMessage(messageid);
        refreshUI();
    }

    public void setMessageListened(String messageid) {
        // Marks a voice message as listened without refreshing the list.
        conversation.setMessageListened(messageid);
    }

    private View.OnTouchListener voiceButtonListener = new View.OnTouchListener() {

        @SuppressLint({"ClickableViewAccessibility", "HandlerLeak"})
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On release, recording stops. A positive length is sent, -1011 shows the
            // no-permission toast, and any other value (for example 0) shows the record error
            // dialog.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setButtonPressed(v, false);
                try {
                    voiceRecorder.stopRecoding();
                    if (voiceRecorder.getVoiceLength() > 0) {
                        //录音结束，发送语音消息
                        sendVoiceMessage();
                    } else if (voiceRecorder.getVoiceLength() == -1011) {
                        Toast.makeText(context, "没有录音权限", Toast.LENGTH_SHORT).show();
                    } else {
                        dialogRecord.showRecordErrorDialog();
                    }

                } catch (Exception e) { // 发送失败，无录音权限的情况
                    Toast.makeText(context, "发送失败，请检查录音权限是否开通！", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                // On press, recording starts. If it fails, the button is reset and the recording
                // discarded, and false is returned so the rest of this gesture is not delivered
                // here.
                try {
                    setButtonPressed(v, true);
                    voiceRecorder.startRecording();
                } catch (Exception e) {
                    setButtonPressed(v, false);
                    if (voiceRecorder != null) {
                        voiceRecorder.discardRecording();
                    }
                    Toast.makeText(context, "录音失败，请重试！", Toast.LENGTH_SHORT).show();
                    return false;
                }

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // 移动时继续录制，不做处理

            } else {
                // 除了上面的情况,则做取消录制处理
                setButtonPressed(v, false);
                // Any other action, such as ACTION_CANCEL, discards the recording instead of
                // sending it.
                if (voiceRecorder != null) {
                    voiceRecorder.discardRecording();
                }
            }
            // Returning true keeps the move and release events of the gesture coming to this
            // listener.
            return true;
        }

        // Switches the button label and the recording overlay together, so they always match the
        // pressed state.
        private void setButtonPressed(View v, boolean pressed) {
            v.setPressed(pressed);
            if (pressed) {// 按下
                voicerecord.setText("松开 结束");
                dialogRecord.showDialogRecordingDialog();
            } else {
                voicerecord.setText("按住 说话");
                dialogRecord.hideDialogRecordingDialog();
            }
        }
    };


}
