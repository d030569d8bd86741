/*
 * Uploads local files or byte arrays to a storage bucket through the OSS Android SDK and reports
 * results to an UploadCallback. Init configures the shared SDK service once with host, private
 * ACL, timeouts and a token generator, and picks the bucket, so it has to run before any upload.
 * Each upload builds a random object key from app name, prefix, user id and extension. The SDK
 * then asks the inner Token class to sign each request, and Token posts the signing inputs to a
 * remote signing server authorized with the user's credentials.
 */
package com.ct108.cloudfds.library;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.ct108.cloudfds.callback.UploadCallback;
import com.ct108.cloudfds.config.FdsConstant;
import com.ct108.cloudfds.config.FdsError;
import com.ct108.cloudfds.util.ExtensionWithContentType;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AliYunFds extends CloudFds{
	private static final String TAG = "AliYunFds";
	private OSSService ossService;
	/**
	 * Null until Init runs; every upload resolves its object against it.
	 */
	private OSSBucket bucket;
	
	public AliYunFds(Context context) {
		super(context);
		ossService = OSSServiceProvider.getService();
	}
	
	@Override
	public synchronized void Init() {
		// The flag together with synchronized keeps repeated calls from reconfiguring the shared
		// service, so a setDebug after the first Init no longer changes host or bucket.
		if(!this.sdkInited) {
			super.Init();
			ossService.setApplicationContext(appContext);
	        
			if(isDebug) {
				ossService.setGlobalDefaultHostId(FdsConstant.CTCLOUD_FDS_HOST_DEBUG);
			}
			else {
				ossService.setGlobalDefaultHostId(FdsConstant.CTCLOUD_FDS_HOST);
			}
			
			ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
			ossService.setAuthenticationType(AuthenticationType.ORIGIN_AKSK);
	        ossService.setGlobalDefaultTokenGenerator(new Token());
	        // The device clock is captured once here, in seconds since the epoch, as the SDK's
	        // reference time.
	        ossService.setCustomStandardTimeWithEpochSec(System.currentTimeMillis()/1000);
	        ClientConfiguration conf = new ClientConfiguration();
	        conf.setConnectTimeout(15 * 1000); // 连接超时15秒
	        conf.setSocketTimeout(15 * 1000); // socket超时15秒
	        conf.setMaxConnections(50); // 最大连接数50个
	        ossService.setClientConfiguration(conf);
	        
	        if(isDebug) {
	        	bucket = ossService.getOssBucket(FdsConstant.BUCKET_NAME_DEBUG);
	        }
	        else {
	        	bucket = ossService.getOssBucket(FdsConstant.BUCKET_NAME);
	        }
	        
	        this.sdkInited = true;
		}
	}
	
	@Override
	public void asyncUpload(String filePath, String appName, final UploadCallback uploadCallback) {
		try {
			String fileExtension = FilenameUtils.getExtension(filePath);
			// Example: appName "game", userId 42 and path "a/b.png" give "gamect42-" plus a random
			// UUID plus ".png". The key goes into the shared fileKey field before the extension
			// check, so a path without an extension yields a key ending in a bare dot.
			fileKey = appName + FdsConstant.FILE_PREFIX + userId + "-" + UUID.randomUUID() + "." + fileExtension;
			// Without an extension no content type can be looked up, so nothing is uploaded and
			// onFailure is called synchronously with the extension error.
			if(!"".equals(fileExtension)) {
				String contentType = ExtensionWithContentType.getContentType("." + fileExtension);
				OSSFile ossFile = ossService.getOssFile(bucket, fileKey);
				ossFile.setUploadFilePath(filePath, contentType);
				// The SDK reports on its own thread, and each of its callbacks is relayed to the
				// caller's callback unchanged.
				ossFile.uploadInBackground(new SaveCallback() {
					@Override
					public void onFailure(String fileKey, OSSException fileException) {
						uploadCallback.onFailure(fileKey, fileException);
					}

					@Override
					public void onProgress(String fileKey, int current, int total) {
						uploadCallback.onProgress(fileKey, current, total);
					}

					@Override
					public void onSuccess(String fileKey) {
						uploadCallback.onSuccess(fileKey);
					}
				});
			}
			else {
				uploadCallback.onFailure(fileKey, new Exception(FdsError.GET_EXTENSION_ERROR));
			}
		}
		catch (Exception ex) {
			// Any exception raised while preparing the upload reaches onFailure with a fixed
			// message in place of a file key.
			Log.d(TAG, "异步上传（根据文件路径）异常" + ex.getMessage());
			uploadCallback.onFailure("异步上传（根据文件路径）异常", ex);
		}
	}
	
	@Override
	public void asyncUploadBytes(byte[] bytesData, String fileExtension, String fileType, String appName, final UploadCallback uploadCallback) {
		try {
			// Uses the same key scheme as asyncUpload, but the extension comes from the caller
			// unchecked and fileType is used directly as the content type.
			fileKey = appName + FdsConstant.FILE_PREFIX + userId + "-" + UUID.randomUUID() + "." + fileExtension;
			OSSData data = ossService.getOssData(bucket, fileKey);
			data.setData(bytesData, fileType);
			data.uploadInBackground(new SaveCallback() {
				@Override
				public void onSuccess(String fileKey) {
					uploadCallback.onSuccess(fileKey);
				}
				
				@Override
				public void onProgress(String fileKey, int current, int total) {
					uploadCallback.onProgress(fileKey, current, total);
				}
				@Override
				public void onFailure(String fileKey, OSSException fileException) {
					uploadCallback.onFailure(fileKey, fileException);
				}
			});
		}
		catch (Exception ex) {
			Log.d(TAG, "异步上传（根据二进制）异常" + ex.getMessage());
			uploadCallback.onFailure("异步上传（根据文件路径）异常", ex);
		}
	}

	@Override
	public void asyncUploadFile(File fileToUpload, String appName, final UploadCallback uploadCallback) {
		// Delegates by absolute path, so the extension check and key scheme of asyncUpload apply.
		asyncUpload(fileToUpload.getAbsolutePath(), appName, uploadCallback);
	}
	
	//生成授权头使用的Base64签名
	private String generateSign() {
		// Example: userId 42, appId "A" and userToken "T" give "userId=42&appId=A&userToken=T"
		// before encoding. The fields are read on each call, so setters take effect on the next
		// signing request.
		String signString = "userId=" + userId + "&appId=" + appId + "&userToken=" + userToken;
		return Base64.encode(signString);
	}
	
	/**
	 * The SDK calls this for each request it signs. It returns the server's signature, or an empty
	 * string once any step throws.
	 */
	private class Token extends TokenGenerator {
		
		@Override
		public String generateToken(String httpMethod, String md5, String type, String date, String ossHeader, String resource) {
			try
			{
				//向签名服务请求Token
				JSONObject postJobject = new JSONObject();
				postJobject.put("HttpMethod", httpMethod);
	            postJobject.put("Md5", md5);
	            postJobject.put("Type", type);
	            postJobject.put("Date", date);
	            postJobject.put("OssHeader", ossHeader);
	            postJobject.put("Resource", resource);
	            
	            String postUrl;
	            // Chosen per call from isDebug, unlike host and bucket, which are fixed at Init.
	            if(isDebug) {
	            	postUrl = FdsConstant.CTCLOUD_FDS_APISERVER_DEBUG + FdsConstant.SIGN_URL;
	            }
	            else {
	            	postUrl = FdsConstant.CTCLOUD_FDS_APISERVER + FdsConstant.SIGN_URL;
	            }
				
	            HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(postUrl);
				// The signing server identifies the caller by this scheme name followed by the
				// encoded string from generateSign.
				post.setHeader("Authorization", "CtUserAuth " + generateSign());
				StringEntity stringEntity = new StringEntity(postJobject.toString(), "UTF-8");
				stringEntity.setContentEncoding("UTF-8");
				stringEntity.setContentType("application/json");
				post.setEntity(stringEntity);
				HttpResponse res = client.execute(post);
				JSONObject responseObject = null;
				HttpEntity entity = res.getEntity();
				if(res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				    if (entity != null) {
				    	// The body is read as UTF-8 line by line into one string, which is then
				    	// parsed as a JSON object.
				    	BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
						StringBuilder entityStringBuilder = new StringBuilder();
						String line = null;
						while ((line = bufferedReader.readLine()) != null) {
							entityStringBuilder.append(line + "\n");
						}
						bufferedReader.close();
						responseObject = new JSONObject(entityStringBuilder.toString());
					}
				}
				client.getConnectionManager().shutdown();
				
				return responseObject.getString("Data");
			}
			catch (Exception ex) {
				Log.d(TAG, "设置Token异常" + ex.getMessage());
			}
			return "";
		}
	}
}
