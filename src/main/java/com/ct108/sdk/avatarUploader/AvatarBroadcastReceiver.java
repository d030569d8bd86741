/*
 * Receives the local broadcast that carries the cropped image path, uploads that file through
 * CloudFds under the "Portrait/" prefix, then POSTs the returned key to the portrait bind
 * endpoint. A non-cancelable progress dialog stays up from the start of the upload until an
 * outcome is reached. Results reach the caller's AvatarUploader.Callback through a Handler created
 * on the receiving thread. The receiver unregisters itself on its first delivery, so one
 * registration leads to at most one upload. The debug flag chooses between the debug and release
 * hosts, both for the bind request and for the image URL handed back.
 */
package com.ct108.sdk.avatarUploader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ct108.cloudfds.callback.UploadCallback;
import com.ct108.cloudfds.library.CloudFds;
import com.ct108.cloudfds.library.CloudFdsFactory;
import com.ct108.sdk.avatarUploader.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AvatarBroadcastReceiver extends  BroadcastReceiver {
	/**
	 * This is the context captured at registration. It is used for the dialog, for resources and
	 * for unregistering, in place of the context passed to onReceive.
	 */
	Context context;
	String appId; 
	int userId;
	String userToken;
	boolean debug;
	AvatarUploader.Callback callback;
	
	public AvatarBroadcastReceiver (Context context,String appId, int userId,String userToken,boolean debug,AvatarUploader.Callback callback){
		this.context=context;
		this.appId=appId;
		this.userId=userId;
		this.userToken=userToken;
		this.debug=debug;
		this.callback=callback;
	}
	
	private static final String TAG = "AvatarUploader";
	private static final String RELEASE_AVATAR_URL = "http://fdsimg.release.example/";
	private static final String DEBUG_AVATAR_URL = "http://fdsimgtest.debug.example/";
	private static final String RELEASE_AVATAR_BIND_URL = "https://portraitapi.release.example/portrait/updateportrait";
	private static final String DEBUG_AVATAR_BIND_URL = "https://portraitapi.debug.example:1505/portrait/updateportrait";
	
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		// Unregistering before the upload starts means a second ACTION_CROP_PHOTO broadcast cannot
		// start a second upload through this instance.
		AvatarUploader.unregisterReceiver(this.context);
		uploadImg(intent.getStringExtra("finalFile"));
	}
	private void uploadImg(String finalFile){
		Log.i(TAG, "onBeginToUpload:" + finalFile);
		// The Handler binds to the looper of the calling thread. LocalBroadcastManager delivers
		// onReceive on the main thread, so the callbacks posted here run there.
		final Handler handler = new Handler();
		final String imgLocalPath = finalFile;
		final Dialog  progressDialog = showProgressDialog(context);

		CloudFds cloud = CloudFdsFactory.getInstance(context.getApplicationContext());
		cloud.setAppId(appId); 
		cloud.setUserId(userId);    
		cloud.setUserToken(userToken);   
		cloud.setDebug(debug);
		// The app, user, token and debug settings are all applied before Init(), and the upload is
		// started only after it.
		cloud.Init();

		cloud.asyncUpload(imgLocalPath, "Portrait/", new UploadCallback() {
			@Override
			public void onProgress(String localPath, int curSentSize, int totalSize) {

			}
			@Override
			public void onSuccess(String uploadedKey) {
				Log.e(TAG, "onSuccess: arg0:" + uploadedKey);
				// bind the uploaded key to the user's portrait
				AsyncTask <Void,Void,Void> task = new AsyncTask <Void,Void,Void>(){
					@Override
					protected Void doInBackground(Void... argVoid) {
						HttpClient httpClient = AndroidHttpClient.newInstance("");
						try {
							List<NameValuePair> formparams = new LinkedList<NameValuePair>();
							formparams.add(new BasicNameValuePair("PortraitKey", uploadedKey));
							formparams.add(new BasicNameValuePair("FromAppID", appId));

							HttpPost postMethod = new HttpPost(debug?DEBUG_AVATAR_BIND_URL:RELEASE_AVATAR_BIND_URL);

							// With userId 42, appId "a1" and token "t", the header value is
							// "CtUserAuth UserID=42&AppID=a1&AccessToken=t".
							postMethod.addHeader("Authorization", "CtUserAuth UserID="+userId + "&AppID="+appId + "&AccessToken="+userToken);

							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams, "utf-8");

							postMethod.setEntity(entity);

							HttpResponse response = httpClient.execute(postMethod);
							// Only an HTTP 200 reply is parsed. Any other status, a JSON parse
							// error or an I/O exception falls through to the generic failure
							// posted below.
							if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
								String result = EntityUtils.toString(response.getEntity(), "utf-8");
								JSONObject resultJson = new JSONObject(result);
								Log.i(TAG, "onResponse: resultJson:" + resultJson);
								progressDialog.dismiss();

								// A missing StatusCode reads as -1 and so counts as a failure.
								// Only 0 means the portrait was bound.
								int statusCode = resultJson.optInt("StatusCode", -1);
								if (statusCode == 0){
									// For example, key "k1" with debug true yields
									// DEBUG_AVATAR_URL followed by "k1".
									String url = debug?DEBUG_AVATAR_URL + uploadedKey:RELEASE_AVATAR_URL + uploadedKey;
									if(callback != null){
										handler.post(new Runnable() {
											public void run() {
												callback.onSuccess(url,imgLocalPath);
											}
										});
										// Returning here skips the generic failure post below.
										// When callback is null, control continues to that post
										// instead, which then only dismisses the dialog.
										return null;
									}
								}else{
									String message = resultJson.optString("Message");
									String msgString = context.getResources().getString(Utils.getIdByName(context,"string", "uploadFailure"));
									
									// The server's Message is preferred. An empty or missing one
									// falls back to the uploadFailure string resource.
									final String msg = TextUtils.isEmpty(message) ? msgString : message;
									if (callback != null) {
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												callback.onFailure(msg,null);										
											}
										});
										return null;
									}
								}
							}

						} catch (Exception ex){
							ex.printStackTrace();
						} finally {
							// The client's connections are shut down whether the request succeeded
							// or threw.
							httpClient.getConnectionManager().shutdown();
						}
					
						// This is reached after a non-200 reply, an exception, or a parsed result
						// with no callback to notify. It dismisses the dialog on the handler's
						// thread and reports uploadFailure with a null exception.
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								progressDialog.dismiss();
								String msg = context.getResources().getString(Utils.getIdByName(context,"string",  "uploadFailure"));

								if (callback != null) {
									callback.onFailure(msg,null);
								}
							}
						});
						return null;
					}
				};
                task.execute();
			}
			@Override
			public void onFailure(String fileKey, Exception fileException) {
				Log.e(TAG, "onFailure: arg0:" + fileKey + " arg1:" + fileException);
				progressDialog.dismiss();
				final String msg = context.getResources().getString(Utils.getIdByName(context, "string", "uploadFailure"));
					if (callback != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.onFailure(msg,fileException);										
							}
						});
					}
			}
		});
	}
	
	/**
	 * Writes the bitmap into an avatar folder, under external storage when it is mounted and
	 * otherwise under the app's data directory. The returned path is built from the current time.
	 * On a write error the exception is printed and the path is still returned.
	 */
	private static String saveImg(Context context,Bitmap bitmap) {
		String rootPath;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getPackageName() + File.separator +"avatar/";
		} else {
			rootPath = Environment.getDataDirectory().getAbsolutePath() + File.separator + "data"+ File.separator + context.getPackageName() + File.separator +"avatar/" ;
		}
		File folder = new File(rootPath);
		// mkdirs returns false when the folder already exists as well as when creation fails. In
		// that case a timestamped folder is created and renamed onto the target path.
		if (!folder.mkdirs()) {
			File folderNew = new File(rootPath + System.currentTimeMillis());
			folderNew.mkdirs();
			folderNew.renameTo(folder);
		}
		String path = rootPath + File.separator + "avatar_" + System.currentTimeMillis() + ".jpg";
		FileOutputStream out = null;
		try {
			File file = new File(path);
			file.createNewFile();
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
	
	/**
	 * Builds the dialog from the CustomDialog style and the au_progress_dialog layout, both found
	 * through Utils.getIdByName, on a transparent window background. The user cannot cancel it, so
	 * it goes away only when an upload outcome dismisses it.
	 */
	private static Dialog showProgressDialog(Context context){
		Dialog  progressDialog = new Dialog(context, Utils.getIdByName(context,"style","CustomDialog"));
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		progressDialog.setContentView(Utils.getIdByName(context,"layout", "au_progress_dialog"));
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}
	
	
}
