/*
 * Defines the base for voice recording. Callers get a recorder from getInstance, set the target
 * id, chat type and context, and then call startRecording followed by stopRecoding or
 * discardRecording. The result getters read voiceLength, voiceName, voiceFilePath and
 * toChatUserName, which nothing in this class assigns, so a subclass must fill them in.
 */
package com.beldaro.chat.util;

import android.content.Context;
import android.os.Handler;

import com.beldaro.chat.model.ChatMessage;
import com.beldaro.easemobchat.util.EaseMobVoiceRecorder;

public abstract class CtSnsVoiceRecorder {
	protected Handler handler;
	protected Context context;
	protected String toTargetId;
	protected ChatMessage.ChatType chatType;
	protected String toChatUserName;
	
	protected int voiceLength;
	protected String voiceName;
	protected String voiceFilePath;
	
	//get different voice record
	public static CtSnsVoiceRecorder getInstance(Handler handler){
		// Every call builds a new EaseMobVoiceRecorder. No instance is cached.
		return new EaseMobVoiceRecorder(handler);
	}
	
	public CtSnsVoiceRecorder(Handler handler){
		this.handler = handler;
	}
	
	public abstract void startRecording();
	public abstract void stopRecoding();
	public abstract void discardRecording();
	
	public void setToTargetId(String toTargetId){
		this.toTargetId = toTargetId;
	}
	
	public void setChatType(ChatMessage.ChatType chatType){
		this.chatType = chatType;
	}
	
	public void setContext (Context context){
		this.context = context;
	}
	
	public int getVoiceLength(){
		return voiceLength;
	}
	
	public String getToChatUserName(){
		return toChatUserName;
	}
	
	public String getVoiceName(){
		return voiceName;
	}
	
	public String getVoiceFilePath(){
		return voiceFilePath;
	}
}
