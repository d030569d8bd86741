/*
 * Holds the context, user id, app id, token and debug flag shared by a storage back end, and
 * declares the upload operations it implements. Callers set credentials and the debug flag, call
 * Init, and then upload. The subclass reads these fields when it initializes, builds object keys
 * or signs requests.
 */
package com.ct108.cloudfds.library;

import android.content.Context;

import com.ct108.cloudfds.callback.UploadCallback;

import java.io.File;

public abstract class CloudFds {
	protected String appId;
	protected int userId;
	protected String userToken;
	/**
	 * Set by the subclass at the end of its Init so that setup runs only once.
	 */
	protected boolean sdkInited = false;
	protected Context appContext;
	/**
	 * Overwritten by every upload call, so it holds only the most recently started key.
	 */
	protected String fileKey;
	protected boolean isDebug = false;
	
	public CloudFds(Context context) {
		appContext = context;
	}
	
	public void setUserId(int userId) {
        this.userId = userId;
    }
	
	public void setAppId(String appId) {
        this.appId = appId;
    }
	
	public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
	
	public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }
	
	/**
	 * Empty here; the subclass calls it before its own setup.
	 */
	public synchronized void Init() {
	}
	
	public abstract void asyncUpload(String filePath, String appName, final UploadCallback uploadCallback);
	public abstract void asyncUploadBytes(byte[] bytesData, String fileExtension, String fileType, String appName, final UploadCallback uploadCallback);
	public abstract void asyncUploadFile(File fileToUpload, String appName, final UploadCallback uploadCallback);
}
