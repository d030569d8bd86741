/*
 * Builds and drives the row view for one chat message. The constructor decides whether the user
 * sent the message, picks the right- or left-aligned layout, looks up its child views and wires
 * click and long-click handlers. It then fills in text, emotion, invite, voice or image content.
 * Voice and image bodies that are still downloading, or whose download failed, get download
 * callbacks. Image decoding runs on a background executor, with the result posted back to the UI
 * thread. Playback callbacks drive the voice animation, and a long press opens a delete dialog
 * that calls back into the owning chat dialog.
 */
package com.ct108.tcysdk.dialog.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.data.GlobalData;
import com.ct108.tcysdk.data.struct.FriendData;
import com.ct108.tcysdk.data.struct.PlayerInfo;
import com.ct108.tcysdk.dialog.DialogAddFriendFromSearch;
import com.ct108.tcysdk.dialog.DialogBigImage;
import com.ct108.tcysdk.dialog.DialogChat;
import com.ct108.tcysdk.dialog.DialogDelete;
import com.ct108.tcysdk.dialog.DialogFriendDetail;
import com.ct108.tcysdk.dialog.DialogMyDetail;
import com.ct108.tcysdk.listener.IAgreeToBeInvitedCallback;
import com.ct108.tcysdk.listener.OnDeleteButtonClickedListener;
import com.ct108.tcysdk.listener.OnMusicPlayListener;
import com.ct108.tcysdk.sns.SnsBase;
import com.ct108.tcysdk.tools.CallFriendWrapper;
import com.ct108.tcysdk.tools.DateUtils;
import com.ct108.tcysdk.tools.InjectHandlerEvent;
import com.ct108.tcysdk.tools.LogTcy;
import com.ct108.tcysdk.tools.PortraitHelper;
import com.ct108.tcysdk.tools.SingleThreadExecutor;
import com.ct108.tcysdk.tools.Tools;
import com.ct108.tcysdk.tools.VoiceHelper;
import com.beldaro.chat.callback.ChatCallBack;
import com.beldaro.chat.model.ChatImageMessageBody;
import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.model.ChatTextMessageBody;
import com.beldaro.chat.model.ChatVoiceMessageBody;
import com.beldaro.chat.util.ImageUtils;

import java.io.FileInputStream;
import java.util.Date;

/**
 * Implements several listener interfaces so it can pass itself as the callback to the playback,
 * resend, invite and delete helpers.
 */
public class ChatItem extends DialogBase implements View.OnClickListener, OnMusicPlayListener,
		ChatCallBack,IAgreeToBeInvitedCallback, 
		OnDeleteButtonClickedListener,View.OnLongClickListener{
	private RelativeLayout layout;
	private ImageView head;
	
	private RelativeLayout messagemain;
	private ImageView resend;
	private TextView chattext;
	private ImageView voiceimage;
	private TextView voicelength;
	private TextView hinttext;
	private Button agreeinvite;
	private ImageView reddot;
	private ImageView chatimage;
	
	private RelativeLayout bubble;
	
	private ChatMessage message;
	/**
	 * True when the sender id equals "ct" plus the current user id; this chooses the layout side
	 * and most branches below.
	 */
	private boolean ismymessage;
	private FriendData data;
	
	/**
	 * Set only once playback starts, so stopAnimation checks it for null.
	 */
	private AnimationDrawable voiceAnimation = null;
	
	/**
	 * Stays null for non-voice messages, which makes a bubble click do nothing.
	 */
	private String voicePath = null;
	/**
	 * Time of the previous message in the list, or 0 for the first one.
	 */
	private long lasttimestamp;
	/**
	 * Time of the last accepted invite click; it starts at 0, so the first click always passes the
	 * 3-second check.
	 */
	private long btnagreeinviteclicktime;
	
	/**
	 * Owning dialog, possibly null; it is closed before detail dialogs open, and it is cast to
	 * DialogChat for listened and delete updates.
	 */
	private DialogBase dialog;
	
	public ChatItem(ChatMessage message, FriendData data,long lasttimestamp, DialogBase dialog) {
		this.message = message;
		this.ismymessage = message.getFrom().equals("ct" + GlobalData.getInstance().userid);
		this.data = data;
		this.lasttimestamp = lasttimestamp;
		this.dialog = dialog;
		// Runs only after every field is set, because init reads all of them.
		init();
	}

	private void init() {
		// Must run first, because it inflates layout, which every later lookup searches.
		initHead();
		messagemain = (RelativeLayout) findViewByName(layout, "messagemain");	
		resend = (ImageView) setOnClickListener(layout, "resend", this);
		chattext = (TextView) findViewByName(layout, "chattext");
		voiceimage = (ImageView) findViewByName(layout, "voiceimage");
		voicelength = (TextView) findViewByName(layout, "voicelength");
		hinttext = (TextView) findViewByName(layout, "hinttext");
		chatimage = (ImageView) setOnClickListener(layout, "chatimage", this);	
		bubble = (RelativeLayout) setOnClickListener(layout, "bubble", this);
		agreeinvite = (Button) setOnClickListener(layout, "agreeinvite", this);
		// Only own messages that failed to send show resend; onResend hides it, and nothing in
		// this class shows it again.
		if (ismymessage && message.status == ChatMessage.Status.FAIL)
			resend.setVisibility(View.VISIBLE);
		
		excuteAcceptFailedMessage();
		showTimeString();	
		initMessageView();
		// A long press on the text, bubble or image opens the delete dialog.
		chattext.setOnLongClickListener(this);
		bubble.setOnLongClickListener(this);
		chatimage.setOnLongClickListener(this);
	}
	
	// Shows the time above the first message and whenever five minutes passed since the previous one
	private void showTimeString() {
		// For example, with the previous message at 10:00:00, a message at 10:05:00 differs by
		// 300000 ms and shows the time; one at 10:04:59 does not.
		if (lasttimestamp == 0 || (message.getMsgTime()-lasttimestamp) >= 5*60*1000) {
			hinttext.setText(DateUtils.getTimestampString(new Date(message
					.getMsgTime())));
			hinttext.setVisibility(View.VISIBLE);
		}
	}

	// Fetches again the body of a received voice or image message whose download failed
	private void excuteAcceptFailedMessage() {
		// Only received messages are refetched; sent ones rely on the resend button instead.
		if (message.status == ChatMessage.Status.FAIL && !ismymessage) {
			LogTcy.LogD("message.status == fail");
			if (message.getType() == ChatMessage.Type.VOICE) {
				SnsBase.getInstance().asyncFetchMessage(message.getMsgId(),
						voiceDownloadCallBack);
			} else if (message.getType() == ChatMessage.Type.IMAGE) {
				SnsBase.getInstance().asyncFetchMessage(message.getMsgId(),
						imageDownloadCallBack);
			}
		}
	}

	private void initHead() {
		// Own messages use the right layout with the user's portrait. Others use the left layout
		// with the friend's portrait and a red dot for unheard voice, so reddot stays null for own
		// messages.
		if (ismymessage) {
			layout = (RelativeLayout) findLayoutByName("tcy_chat_item_right");
			head = (ImageView) setOnClickListener(layout, "head", this);
			PortraitHelper.showMyPortrait(head);
		} else {
			layout = (RelativeLayout) findLayoutByName("tcy_chat_item_left");
			head = (ImageView) setOnClickListener(layout, "head", this);
			PortraitHelper.showPortrait(head, data.FriendId, data.Sex,
					data.PortraitUrl, data.PortraitStatus, data.State);
			reddot = (ImageView) findViewByName(layout, "reddot");
		}
	}
	
	private void initMessageView() {
		
		// Other message types get no content filled in.
		if (message.getType() == ChatMessage.Type.TXT) {
			initTextView();
		} else if (message.getType() == ChatMessage.Type.VOICE) {
			initVoiceView();
		} else if (message.getType() == ChatMessage.Type.IMAGE) {
			initImageView();
		}

	}
	
	private void initTextView() {
		ChatTextMessageBody textbody = (ChatTextMessageBody) message
				.getMessageBody();
		String text = textbody.getMessage();

		// Two fixed system notices hide the bubble and show in hinttext instead; the first also
		// gets a clickable link.
		if (text.equals("你们已经不是好友关系了，请先发送好友的验证请求，对方验证通过后，才能互发消息。")) {
			messagemain.setVisibility(View.GONE);
			setTextViewStyle();
		} else if (text.equals("你们已经是好友了，邀请TA一起玩游戏吧")) {
			messagemain.setVisibility(View.GONE);
			hinttext.setText("你们已经是好友了，邀请TA一起玩游戏吧");
			hinttext.setVisibility(View.VISIBLE);
		} else {
			// Text of 16 or more characters may start with a tag, either the 16-character emotion
			// tag or the 15-character invite tag; shorter text is shown unchanged.
			if (text.length() >= 16) {
				if (text.substring(0, 16).equals("[tcysdk_emotion]")) {
					showEmotion(text);
				} else if (text.substring(0, 15).equals("[tcysdk_invite]")) {
					showInvite(text);
				} else {
					chattext.setText(text);
				}
			} else {
				chattext.setText(text);
			}
		}
	}

	private void setTextViewStyle() {
		String str = "你们已经不是好友关系了，请先发送好友的验证请求，对方验证通过后，才能互发消息。";
		// start and end bound only the appended link text, so only that part is colored and
		// clickable.
		int start = str.length();
		str += "发送好友验证";
		int end = str.length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		int fontcolor = Tools.getIdByName(context, "color", "tcy_font_color_blue");
		style.setSpan(new ForegroundColorSpan(context.getResources().getColor(fontcolor)), start, end,  
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
		style.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
			}
			@Override
			public void onClick(View widget) {
				// Opens the search dialog for this friend's id, so FriendId must parse as an int.
				if(dialog !=null)
					dialog.onClose(false);
				new DialogAddFriendFromSearch(
						Integer.parseInt(data.FriendId),"精确搜索",null).show(false);
			}
		}, start, end, 0);
		
		// Needed for the ClickableSpan to receive taps.
		hinttext.setMovementMethod(LinkMovementMethod.getInstance());
		hinttext.setText(style, TextView.BufferType.SPANNABLE);
		hinttext.setVisibility(View.VISIBLE);
	}

	private void showInvite(String text) {
		try {
			// Everything after the first '=' is the serialized player info; the limit of 2 keeps
			// any later '=' inside it. Text without '=' throws, and the catch shows the failure
			// text.
			String playerinfostring = text.split("=", 2)[1];
			PlayerInfo info = PlayerInfo.stringToPlayerInfo(playerinfostring);
			chattext.setText(info.getStringFromPlayerInfo());
			long nowtime = (new Date()).getTime();
			if (!ismymessage) { 
				// Invitations can only be accepted within 30 minutes
				if ((nowtime - message.getMsgTime()) < 1000 * 60 * 30) { 
					agreeinvite.setVisibility(View.VISIBLE);
					// Room type 1 additionally labels the button with the room name and id.
					if (info.roomtype == 1) {
						agreeinvite.setText("进入" + info.getRoomName() + info.roomid);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			chattext.setText("[获取邀请信息失败]");
		}
	}

	private void showEmotion(String text) {
		try {
			// Takes the segment after the first '=' as a drawable name and draws it as the image
			// background; if that fails, the raw text is shown.
			String drawablename = text.split("=")[1];
			int drawableid = Tools.getIdByName(context, "drawable",drawablename);
			chatimage.setBackgroundDrawable(context.getResources().getDrawable(drawableid));
		}catch (Exception e) {
			e.printStackTrace();
			chattext.setText(text);
		}
	}

	private void initVoiceView() {
		ChatVoiceMessageBody voicebody = (ChatVoiceMessageBody) message.getMessageBody();
		voiceimage.setVisibility(View.VISIBLE);
		voicelength.setText(voicebody.getLength() + "\"");
		
		// Bubble width grows with the voice length, capped at 300dp
		int length = voicebody.getLength() * 5 + 40;
		// For example, a length of 10 gives 10*5+40 = 90dp, and any length of 52 or more reaches
		// the 300dp cap.
		length = length>300 ? 300:length;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dip2px(context,length),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bubble.setLayoutParams(params);
		// A non-null path is what lets a bubble click play this voice.
		voicePath = voicebody.getLocalUrl();
		setVoiceImageBackground(false);
		
		// While the voice is still downloading, the callback flips the status to SUCCESS when
		// done, so a later click can play it.
		if (message.status == ChatMessage.Status.INPROGRESS) {
			message.setBodyDownLoadCallBack(voiceDownloadCallBack);
		}
   
		// The red dot marks received voice that has not yet been played.
		if (!ismymessage && !message.getIsListened()) {
			if(reddot!=null)
				reddot.setVisibility(View.VISIBLE);
		}
	}

	private void initImageView() {
		// Own images decode from the local file. Received ones use the cached thumbnail once
		// downloaded, or wait for the download callback while in progress.
		if (ismymessage) {
			showChatImage(true);
		} else {
			if (message.status == ChatMessage.Status.SUCCESS) {
				showChatImage(false);
			} else if (message.status == ChatMessage.Status.INPROGRESS) {
				message.setBodyDownLoadCallBack(imageDownloadCallBack);
			}
		}
	}

	/**
	 * true clears the background so the animation frames in the image show; false restores the
	 * static icon for this side.
	 */
	private void setVoiceImageBackground(boolean isstartanimation) {
		String drawablename;
		
		if (isstartanimation) {
			drawablename = "tcy_null";
		} else {
			if(ismymessage){
				drawablename = "tcy_voice_icon_right3";
			}else{
				drawablename = "tcy_voice_icon_left3";
			}
		}
		int drawableid = Tools.getIdByName(context, "drawable",drawablename);
		voiceimage.setBackgroundDrawable(context.getResources().getDrawable(drawableid));	
	}

	/**
	 * Clears the background first, then sets the side's animation resource, which showAnimation
	 * casts to AnimationDrawable.
	 */
	private void setVoiceImageResource() {
		setVoiceImageBackground(true);
		String animname ;
		if (ismymessage) {
			animname = "tcy_voice_right";
		} else {
			animname = "tcy_voice_left";
		}
		voiceimage.setImageResource(Tools.getIdByName(context, "anim",animname));
	}
	
	
	public RelativeLayout getLayout() {
		return layout;
	}

	@Override
	public void onClick(View v) {
		// Passes the view id to the inherited onExcuteClick, alongside handlers tagged with
		// InjectHandlerEvent names matching the view names.
		onExcuteClick(this,v.getId());
	}
	
	@InjectHandlerEvent(name = "head")
	private void onHeadClicked() {
		if (dialog !=null){
			dialog.onClose(false);
		}
		// Own head opens the user's detail; any other opens the friend detail with the DIALOG_CHAT
		// origin tag.
		if (ismymessage) {
			new DialogMyDetail(null,data).show(false);
		} else {
			new DialogFriendDetail("DIALOG_CHAT",data).show(false);
		}
	}
	@InjectHandlerEvent(name = "chatimage")
	private void onImageClicked() {
		// Hands the local path, remote url and secret to the big-image dialog.
		ChatImageMessageBody imagebody = (ChatImageMessageBody) message.getMessageBody();
		new DialogBigImage(
				imagebody.getLocalUrl(),
				imagebody.getRemoteUrl(),
				imagebody.getSecret()).show();
	}
	@InjectHandlerEvent(name = "bubble")
	private void onChatBubbleClicked() {
		// Own voice plays directly. Received voice plays only after download: playing it hides the
		// dot, marks it listened, and lets a DialogChat owner record it by message id. A failed
		// download does nothing here.
		if (voicePath != null) {
			if (ismymessage) {
				VoiceHelper.getInstance().playVoice(voicePath, this);
			} else {
				if (message.status == ChatMessage.Status.SUCCESS) {
					VoiceHelper.getInstance().playVoice(voicePath, this);
					if(reddot!=null)
						reddot.setVisibility(View.INVISIBLE);
					message.setIsListened(true);
					if(dialog instanceof DialogChat){
						DialogChat dc = (DialogChat)dialog;
						dc.setMessageListened(message.getMsgId());
					}
				} else if (message.status == ChatMessage.Status.INPROGRESS) {
					Toast.makeText(context, "接收中，请稍后", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	@InjectHandlerEvent(name = "resend")
	private void onResend() {
		resend.setVisibility(View.INVISIBLE);
		// This item is the resend callback, and its ChatCallBack methods are empty.
		SnsBase.getInstance().resendMessage(message,this);	
	}
	
	@InjectHandlerEvent(name = "agreeinvite")
	private void onAgreeInvite() {  
		long nowtime = (new Date()).getTime();
		// Ignore repeated clicks within 3 seconds
		if((nowtime - this.btnagreeinviteclicktime) > 3000){			
			this.btnagreeinviteclicktime = nowtime;			
			// If parsing fails, the default PlayerInfo is still passed to enterRoomToPlay.
			PlayerInfo info = new PlayerInfo();
			try {
				ChatTextMessageBody textbody = (ChatTextMessageBody)message
						.getMessageBody();
				String playerinfostring = textbody.getMessage().split("=", 2)[1];
				info = PlayerInfo.stringToPlayerInfo(playerinfostring);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "进入房间失败", Toast.LENGTH_SHORT).show();
				
			}
			
			if (!CallFriendWrapper.getInstance().enterRoomToPlay(info,this)) {
				Toast.makeText(context, "进入房间失败", Toast.LENGTH_SHORT).show();
			}
			// The owning dialog closes whether or not entering the room succeeded.
			if(this.dialog !=null)
				this.dialog.onClose();
		}else{
			Toast.makeText(context, "您点击按钮过于频繁，请稍后再试", Toast.LENGTH_SHORT)
			.show();
		}
		
	}
	
	private void showAnimation() {
		setVoiceImageResource();
		// Kept so stopAnimation can stop and rewind it.
		voiceAnimation = (AnimationDrawable) voiceimage.getDrawable();
		voiceAnimation.start();
	}

	private void stopAnimation() {
		if (voiceAnimation != null) {
			voiceAnimation.stop();
			// Rewinds so the next playback starts from the first frame.
			voiceAnimation.selectDrawable(0);
		}
		// Restores the static icon even when no animation ran.
		setVoiceImageBackground(false);
	}

	@Override
	public void onMusicPlayStart() {
		showAnimation();
	}

	@Override
	public void onMusicPlayDone() {
		stopAnimation();
	}
	
	private ChatCallBack imageDownloadCallBack = new ChatCallBack() {
		@Override
		public void onError(int errorCode, String errorMsg) {
			LogTcy.LogI("下载图片失败");
		}
		@Override
		public void onProgress(int progress, String progressMsg) {
			LogTcy.LogI("下载图片中");
		}

		@Override
		public void onSuccess() {
			LogTcy.LogI("下载图片成功");
			// On success, the UI thread queues the thumbnail decode on the background executor.
			Tcysdk.getInstance().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					showChatImage(false);
				}
			});
		}
	};
	
	private ChatCallBack voiceDownloadCallBack = new ChatCallBack() {
		@Override
		public void onError(int errorCode, String errorMsg) {
			LogTcy.LogI("下载语音失败");
		}
		@Override
		public void onProgress(int progress, String progressMsg) {
			LogTcy.LogI("下载语音中");
		}
		@Override
		public void onSuccess() {
			LogTcy.LogI("下载语音成功");
			// Only the status changes and the view stays as is, but the next bubble click can now
			// play the voice.
			message.status = ChatMessage.Status.SUCCESS;
		}
	};


	/**
	 * This item's own ChatCallBack, passed to resendMessage; every result is ignored.
	 */
	@Override
	public void onError(int errorCode, String errorMsg) {
	}

	@Override
	public void onProgress(int progress, String progressMsg) {
	}

	@Override
	public void onSuccess() {
	}
	
	// Decodes the image off the UI thread
	private void showChatImage(final boolean islocal) {
		SingleThreadExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				showImage(islocal);
			}	
		});
	}

	private void showImage(final boolean islocal) {
		ChatImageMessageBody body = (ChatImageMessageBody) message
				.getMessageBody();
		
		// Bounds for scaling local images; the remote branch decodes the thumbnail without
		// scaling.
		final int width = 100;
		final int height = 100;
		
		if (islocal) {
			final String localUrlString = body.getLocalUrl();
			try {
				final Bitmap bitmap = ImageUtils.decodeScaleImage(
						localUrlString, width, height);
				Runnable ui = new Runnable() {
					@Override
					public void run() {
						chatimage.setImageBitmap(bitmap);
					}
				};
				Tcysdk.getInstance().runOnUiThread(ui);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// The thumbnail path is derived from the remote url; it is the file the image download
			// produces.
			String localUrlString = ImageUtils.getThumbnailImagePath(body
					.getRemoteUrl());
			try {
				FileInputStream fis = new FileInputStream(localUrlString);
				final Bitmap bitmap = BitmapFactory.decodeStream(fis);
				Runnable ui = new Runnable() {
					@Override
					public void run() {
						chatimage.setImageBitmap(bitmap);
					}
				};
				// The bitmap is decoded on the worker thread, and only setImageBitmap runs on the
				// UI thread.
				Tcysdk.getInstance().runOnUiThread(ui);
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onAgreeToBeInvited(int resultCode, String resultMsg) {
		
	}

	@Override
	public void onDeleteButtonClicked() {
		// Messages are deleted only when the owner is a DialogChat; with any other owner, nothing
		// happens.
		if(dialog instanceof DialogChat){
			DialogChat dc = (DialogChat)dialog;
			dc.deleteMessage(message.getMsgId());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		new DialogDelete(this,DialogDelete.DELETE_CHATMESSAGE).show();		
		// Returning true consumes the long press, so no click fires after it.
		return true;
	}
	
	@Override
	public void backToLastDialog() {

	}
}
