/*
 * Manages the two panels under the chat input of a DialogChat: the photo chooser and the emoji
 * grid. Showing either panel hides the other first, and the emoji panel's show and hide also
 * switch the chat's emoji button between the keyboard and emoji backgrounds. An emoji click closes
 * the grid and sends a text message through the chat. The photo buttons close the chooser and
 * start an album or camera activity, whose result returns to the host Activity under DialogChat's
 * request codes.
 */
package com.ct108.tcysdk.dialog.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.dialog.DialogChat;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.Tools;
import com.easemob.util.PathUtil;

import java.io.File;

/*
 * 类说明： 聊天界面底部拓展框的管理类（显示表情窗口，显示选择照片窗口）
 */
public class ChatFootExtraBar extends DialogBase implements View.OnClickListener{
	/**
	 * Must match the emotion0 to emotion26 views in the chat layout, since initView and onClick
	 * both walk exactly this many.
	 */
	private static int EMOTION_COUNT = 27;
	private boolean isfootextrashowing = false;//选择照片窗口是否正在显示
	private boolean isemotionextrashowing = false;//表情窗口是否正在显示
	private LinearLayout footextra;//选择照片窗口布局
	private LinearLayout emotionextra;//表情窗口布局
	private ImageView[] emotion = new ImageView[EMOTION_COUNT];//表情ImageView数组，滑动显示表情，以及对应点击处理
	/**
	 * Null until the camera button is used; after that it points at the file the camera was asked
	 * to write.
	 */
	private File cameraFile;//相机file
	private LinearLayout mainlayout;
	private DialogChat dialogChat;
	
	/**
	 * 构造函数，拓展框依赖于DialogChat，因此，构造函数需要dialogChat引用
	 * @param dialogChat 				聊天界面类（参见 DialogChat）
	 */
	public ChatFootExtraBar(DialogChat dialogChat) {
		super();
		this.dialogChat = dialogChat;
		// The bar works inside the chat's already-built layout, so DialogChat must have set
		// mainView before creating it.
		mainlayout = (LinearLayout) dialogChat.mainView;
		
		initView();
	}
	
	/**
	 * 初始化变量
	 */
	private void initView(){
		footextra = (LinearLayout)findViewByName(mainlayout, "footextra");
		emotionextra = (LinearLayout)findViewByName(mainlayout, "emotionextra");
		
		setOnClickListener(mainlayout, "local", this);
		setOnClickListener(mainlayout, "camera", this);
		for(int i = 0;i < ChatFootExtraBar.EMOTION_COUNT;i ++)
			emotion[i] = (ImageView)setOnClickListener(mainlayout, "emotion" + i, this);
	}
	
	/**
	 * 显示选择照片窗口布局
	 */
	public void showFootExtraView(){
		hideEmotionExtraView();
		footextra.setVisibility(View.VISIBLE);
		isfootextrashowing = true;
	}
	
	/**
	 * 隐藏选择照片窗口布局
	 */
	public void hideFootExtraView(){
		footextra.setVisibility(View.GONE);
		isfootextrashowing = false;
	}
	
	/**
	 * 显示表情窗口布局
	 */
	public void showEmotionExtraView(){
		hideFootExtraView();
		emotionextra.setVisibility(View.VISIBLE);
		isemotionextrashowing = true;
		
		dialogChat.setBtnEmotionBackgroundKeyboard();
	}
	
	/**
	 * 隐藏表情窗口布局
	 */
	public void hideEmotionExtraView(){
		emotionextra.setVisibility(View.GONE);
		isemotionextrashowing = false;
		
		dialogChat.setBtnEmotionBackgroundEmotion();
	}
	
	/**
	 * 获取选择照片窗口是否正在显示
	 */
	public boolean getIsFootExtraShowing(){
		return isfootextrashowing;
	}
	
	/**
	 * 获取表情窗口是否正在显示
	 */
	public boolean getIsEmotionExtraShowing(){
		return isemotionextrashowing;
	}
	
	/**
	 * 获取拍摄照片的file
	 */
	public File getCameraFile(){
		return cameraFile;
	}
	
	@Override
	public void backToLastDialog() {
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		// Emoji views carry no handler names, so their clicks are matched by id here first and any
		// other view falls through to onExcuteClick. Clicking emotion5, for example, sends the
		// text that ends in tcy_emotion_5.
		for(int i = 0;i < EMOTION_COUNT;i ++)
			if(viewid == emotion[i].getId())
			{
				sendEmotionMessage(i);
				return;
			}
		onExcuteClick(this,viewid);
	}
	
	/**
	 * 发送表情信息，“[tcysdk_emotion]=tcy_emotion_number”的字符串格式表示一个表情，其中number为数字索引
	 * @param i 表情索引
	 */
	private void sendEmotionMessage(int i){
		hideEmotionExtraView();
		dialogChat.sendTextMessage("[tcysdk_emotion]=tcy_emotion_" + i);
	}
	
	/**
	 * 监听点击【选取本地照片】按钮
	 */
	@InjectHandlerEvent(name = "local")
	private void onGetPicFromAlbum(){
		hideFootExtraView();
		selectPicFromLocal();
	}
	
	/**
	 * 监听点击【拍照】按钮
	 */
	@InjectHandlerEvent(name = "camera")
	private void onGetPicFromCamera(){
		hideFootExtraView();
		selectPicFromCamera();
	}
	
	/**
	 * 访问本地照片
	 */
	private void selectPicFromLocal() {
		Intent intent;
		// Below API level 19 a generic image content picker is used; from 19 on, the picker opens
		// the external images collection directly.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		((Activity)context).startActivityForResult(intent, DialogChat.REQUEST_CODE_GETPIC);
	}
	
	/**
	 * 调用摄像头
	 */
	private void selectPicFromCamera() {
		// Without external storage the camera is not started, and cameraFile keeps its previous
		// value.
		if (!Tools.isExitsSdcard()) {
			LogTcy.LogD("SDcard not exist");
			return;
		}

		// The file name is username, "_" and the current millis, so each shot gets a new file (FAT
		// storage takes no ":"). The file is kept so the caller can read the photo for request 102.
		cameraFile = new File(PathUtil.getInstance().getImagePath(), GlobalData
				.getInstance().username + "_" + System.currentTimeMillis()
				+ ".jpg");
		// The image directory is created first so the camera app can write to the chosen path.
		cameraFile.getParentFile().mkdirs();
		((Activity)context).startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				DialogChat.REQUEST_CODE_CAMERA);
	}
}
