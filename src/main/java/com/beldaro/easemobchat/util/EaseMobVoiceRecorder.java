/*
 * Adapts the shared voice-recorder base class to the EaseMob VoiceRecorder, which does the
 * recording and reports through the handler passed at construction. startRecording works out the
 * recipient name from the inherited target id and chat type. stopRecoding then uses that same name
 * to get the file name, so startRecording must run before it.
 */
package com.beldaro.easemobchat.util;

import android.os.Handler;
import android.util.Log;

import com.beldaro.chat.model.ChatMessage;
import com.beldaro.chat.util.BeldaRoUtil;
import com.beldaro.chat.util.CtSnsVoiceRecorder;
import com.easemob.util.VoiceRecorder;

public class EaseMobVoiceRecorder extends CtSnsVoiceRecorder {

	VoiceRecorder voiceRecorder;
	private static final String TAG = "EaseMobVoiceRecorder";
	
	public EaseMobVoiceRecorder(Handler recorderHandler){
		super(recorderHandler);
		voiceRecorder = new VoiceRecorder(recorderHandler);
	}
	
	@Override
	public void startRecording(){
		try{
			// For one-to-one chats the raw target id is converted by BeldaRoUtil.getTargetId;
			// other chat types use it unchanged.
			toChatUserName = toTargetId;
			if (chatType == ChatMessage.ChatType.Chat) {
				toChatUserName = BeldaRoUtil.getTargetId(toChatUserName,ChatMessage.ChatType.Chat);
			}
			voiceRecorder.startRecording(null,toChatUserName,context);
		} catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
	}
	
	@Override
	public void stopRecoding(){
		// The file name and path are read before stopRecoding is called, and that call's return
		// value is stored as voiceLength.
		voiceName = voiceRecorder.getVoiceFileName(toChatUserName);
		voiceFilePath = voiceRecorder.getVoiceFilePath();
		voiceLength = voiceRecorder.stopRecoding();
	}

	@Override
	public void discardRecording(){
		try{
			voiceRecorder.discardRecording();
		} catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
	}
}
