// Stand-in for the EaseMob chat SDK 2.x voice recorder (com.easemob, not served by any registry),
// and for the microphone behind it: it hears silence. A recording is an AMR file of silent frames
// as long as the time between start and stop, written to PathUtil's voice folder; while it runs the
// Handler gets a loudness level (0-13) in msg.what ten times a second.
package com.easemob.util;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceRecorder {

	/** What stopRecoding returns when no recording was made. */
	private static final int INVALID_FILE = -1011;

	private static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
	/** AMR-NB frame header of a "no data" frame (type 15): one byte for 20 ms of silence. */
	private static final byte NO_DATA_FRAME = 0x7C;

	private final Handler handler;
	private volatile boolean recording;
	private long startTime;
	private String fileName;
	private File file;

	public VoiceRecorder(Handler handler) {
		this.handler = handler;
	}

	public void startRecording(String appKey, String toChatUsername, Context context) {
		File folder = PathUtil.getInstance().getVoicePath();
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IllegalStateException("cannot make " + folder);
		}
		startTime = System.currentTimeMillis();
		fileName = getVoiceFileName(toChatUsername);
		file = new File(folder, fileName);
		recording = true;
		Thread levels = new Thread(() -> {
			int tick = 0;
			while (recording) {
				if (handler != null) {
					handler.sendEmptyMessage((tick++ * 5) % 14);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "voice-recorder");
		levels.setDaemon(true);
		levels.start();
	}

	/** Ends the recording; its length in whole seconds (0 when shorter than half a second), or INVALID_FILE. */
	public int stopRecoding() {
		if (!recording) {
			return INVALID_FILE;
		}
		recording = false;
		long millis = System.currentTimeMillis() - startTime;
		int seconds = (int) ((millis + 500) / 1000);
		if (seconds == 0) {
			return 0;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(AMR_HEADER);
			byte[] frames = new byte[(int) (millis / 20)];
			java.util.Arrays.fill(frames, NO_DATA_FRAME);
			out.write(frames);
		} catch (IOException e) {
			return INVALID_FILE;
		}
		return seconds;
	}

	public void discardRecording() {
		recording = false;
		if (file != null) {
			file.delete();
		}
	}

	/** The file name of the recording for this receiver: its name and the start time. */
	public String getVoiceFileName(String uid) {
		long time = recording ? startTime : System.currentTimeMillis();
		return uid + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time)) + ".amr";
	}

	public String getVoiceFilePath() {
		return file == null ? null : file.getAbsolutePath();
	}
}
