// Stand-in for the Aliyun OSS Android SDK v1 (not served by any registry): a small working OSS client.
// It uploads objects with PUT http://<host id>/<bucket>/<key> to the object store of the server stand-in
// (stubs/java/standin, port 1505 when the host id names none), signing every request with the token
// generator it is given: generateToken("PUT", Content-MD5, Content-Type, Date, the x-oss-* headers as
// "name:value\n" lines, "/<bucket>/<key>") gives the Authorization header.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OSSService {
	private static final int STAND_IN_PORT = 1505;

	private Context applicationContext;
	private String hostId;
	private AccessControlList acl;
	private AuthenticationType authenticationType;
	private TokenGenerator tokenGenerator;
	private long timeOffsetMillis;
	private ClientConfiguration configuration = new ClientConfiguration();
	private ExecutorService executor;

	OSSService() {
	}

	public void setApplicationContext(Context context) {
		applicationContext = context;
	}

	public void setGlobalDefaultHostId(String hostId) {
		this.hostId = hostId;
	}

	public void setGlobalDefaultACL(AccessControlList acl) {
		this.acl = acl;
	}

	/**
	 * The type is kept but never read: every request here is signed through the token generator,
	 * unlike the OSS SDK, which signs according to the type.
	 */
	public void setAuthenticationType(AuthenticationType type) {
		authenticationType = type;
	}

	public void setGlobalDefaultTokenGenerator(TokenGenerator generator) {
		tokenGenerator = generator;
	}

	/** The server's time now; request dates are sent in it. */
	public void setCustomStandardTimeWithEpochSec(long epochSec) {
		timeOffsetMillis = epochSec * 1000 - System.currentTimeMillis();
	}

	public synchronized void setClientConfiguration(ClientConfiguration configuration) {
		this.configuration = configuration;
		if (executor != null) {
			executor.shutdown();
			executor = null;
		}
	}

	public OSSBucket getOssBucket(String bucketName) {
		return new OSSBucket(this, bucketName);
	}

	public OSSFile getOssFile(OSSBucket bucket, String key) {
		return new OSSFile(bucket, key);
	}

	public OSSData getOssData(OSSBucket bucket, String key) {
		return new OSSData(bucket, key);
	}

	/** Used by OSSFile and OSSData: uploads the file (or else the bytes) in the background. */
	public void upload(final OSSBucket bucket, final String key, final File file, final byte[] data,
			final String contentType, final SaveCallback callback) {
		executor().execute(new Runnable() {
			@Override
			public void run() {
				try {
					put(bucket.getName(), key, file != null ? read(file) : data, contentType, callback);
				} catch (OSSException e) {
					callback.onFailure(key, e);
					return;
				} catch (Exception e) {
					callback.onFailure(key, new OSSException(String.valueOf(e), e));
					return;
				}
				callback.onSuccess(key);
			}
		});
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(Math.max(1, configuration.getMaxConnections()), r -> {
				Thread thread = new Thread(r, "oss-upload");
				thread.setDaemon(true);
				return thread;
			});
		}
		return executor;
	}

	private void put(String bucket, String key, byte[] data, String contentType, SaveCallback callback)
			throws Exception {
		if (tokenGenerator == null || hostId == null) {
			throw new OSSException("OSSService is not configured");
		}
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = format.format(new Date(System.currentTimeMillis() + timeOffsetMillis));
		String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest(data), Base64.NO_WRAP);
		String ossHeader = acl == null ? "" : "x-oss-object-acl:" + acl + "\n";
		String resource = "/" + bucket + "/" + key;
		String authorization = tokenGenerator.generateToken("PUT", md5, contentType, date, ossHeader, resource);

		String host = hostId;
		// A host id without a port gets 1505 here, whereas the OSS SDK would use the standard port
		// of its scheme.
		int port = STAND_IN_PORT;
		int colon = host.indexOf(':');
		if (colon > 0) {
			port = Integer.parseInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		URI uri = new URI("http", null, host, port, resource, null, null);
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setConnectTimeout(configuration.getConnectTimeout());
		connection.setReadTimeout(configuration.getSocketTimeout());
		connection.setRequestMethod("PUT");
		connection.setDoOutput(true);
		connection.setFixedLengthStreamingMode(data.length);
		connection.setRequestProperty("Date", date);
		connection.setRequestProperty("Content-Type", contentType);
		connection.setRequestProperty("Content-MD5", md5);
		if (acl != null) {
			connection.setRequestProperty("x-oss-object-acl", acl.toString());
		}
		connection.setRequestProperty("Authorization", authorization == null ? "" : authorization);
		try {
			OutputStream out = connection.getOutputStream();
			int sent = 0;
			while (sent < data.length) {
				int n = Math.min(8192, data.length - sent);
				out.write(data, sent, n);
				sent += n;
				callback.onProgress(key, sent, data.length);
			}
			out.close();
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				InputStream error = connection.getErrorStream();
				String body = error == null ? "" : new String(readAll(error), "UTF-8");
				throw new OSSException("OSS answered " + status + " " + body);
			}
			readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
