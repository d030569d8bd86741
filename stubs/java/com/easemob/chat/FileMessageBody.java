// Stand-in for the EaseMob chat SDK 2.x (com.easemob, not served by any registry): see
// LocalChatService for the in-process chat service behind it.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

/**
 * A body with a file: uploaded to the chat service when sent (which fills the remote url and its
 * secret), downloaded by the receiving client to its local url.
 */
public abstract class FileMessageBody extends MessageBody {

	String fileName;
	String localUrl;
	String remoteUrl;
	String secret;
	private volatile EMCallBack downloadCallback;
	private EMCallBack told;

	FileMessageBody() {
	}

	FileMessageBody(File file) {
		fileName = file.getName();
		localUrl = file.getAbsolutePath();
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	/** Told when the receiving client has downloaded this body (at once if it already has). */
	public void setDownloadCallback(EMCallBack callback) {
		downloadCallback = callback;
	}

	/** Tells the download callback the outcome, once for each callback that is set. */
	synchronized void downloaded(int error, String message) {
		EMCallBack callback = downloadCallback;
		if (callback == null || callback == told) {
			return;
		}
		told = callback;
		if (error == 0) {
			callback.onProgress(100, null);
			callback.onSuccess();
		} else {
			callback.onError(error, message);
		}
	}

	void copyInto(FileMessageBody copy) {
		copy.fileName = fileName;
		copy.remoteUrl = remoteUrl;
		copy.secret = secret;
	}
}
