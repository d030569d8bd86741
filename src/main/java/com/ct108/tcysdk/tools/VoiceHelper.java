/*
 * Plays one local audio file at a time through a lazily created singleton, on the music stream
 * with speakerphone on. Starting a new file first stops the current one, which reports
 * onMusicPlayDone to the previous listener. When playback finishes the player is released and
 * nulled, then stopPlayVoice only clears the flag and notifies. A path that is not an existing
 * file does nothing and calls no listener.
 */
package com.ct108.tcysdk.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ct108.tcysdk.Tcysdk;
import com.ct108.tcysdk.listener.OnMusicPlayListener;

import java.io.File;

public class VoiceHelper {
	private MediaPlayer mediaPlayer = null;
	private boolean isPlaying = false; 
	private static VoiceHelper instance = null;
	private OnMusicPlayListener playListener = null;
	
	public static VoiceHelper getInstance() {
		if (instance == null) {
			instance = new VoiceHelper();
		}
		return instance;
	}
	
	public void stopPlayVoice() {
		if (isPlaying) {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			isPlaying = false;
			if (playListener != null) {
				playListener.onMusicPlayDone();
			}
		}
	}
	
	public void playVoice(String filePath, OnMusicPlayListener listener) {
		File file = new File(filePath);
		if (file.exists() && file.isFile()) {
			if (isPlaying) {
				stopPlayVoice();
			}
			
			AudioManager audioManager = (AudioManager) Tcysdk.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
			mediaPlayer = new MediaPlayer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);			
			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.release();
						mediaPlayer = null;
						stopPlayVoice();
					}
				});
				isPlaying = true;
				mediaPlayer.start();
				// The listener is stored only after start, so a failure before this point never
				// receives onMusicPlayDone.
				playListener = listener;
				listener.onMusicPlayStart();
			} catch (Exception e) {
				e.printStackTrace();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}
}
