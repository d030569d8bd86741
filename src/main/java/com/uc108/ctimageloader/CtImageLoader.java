/*
 * Lazily created singleton that wraps the global Universal Image Loader and keeps records of
 * cached images, keyed by user id and type, through ImageDataOperator. init must run before any
 * other method, since it configures ImageLoader and creates operator; until then operator is null.
 * The loadImage overloads that take a type append "@!" and the type to the url, and pass an
 * ImageLoaderListener carrying the user id, plain url and type. The query methods read these
 * records, while setImageData and deleteImageData change them.
 */
package com.uc108.ctimageloader;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.uc108.ctimageloader.data.ImageData;
import com.uc108.ctimageloader.database.ImageDataOperator;
import com.uc108.ctimageloader.listener.CtImageLoadingListener;
import com.uc108.ctimageloader.listener.CtImageLoadingProgressListener;
import com.uc108.ctimageloader.listener.ImageLoaderListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class CtImageLoader {

	private static CtImageLoader instance;
	private ImageDataOperator operator;
	
	public static CtImageLoader getInstance(){
		if(instance == null){
			instance = new CtImageLoader();
		}
		return instance;
	}
	
	public void init(Context context){
		// A default configuration is built first, so if building the custom one throws
		// IOException, ImageLoader is still initialised with the defaults.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
		try {
			// Memory cache is 13% of the app's heap and disk cache is 1 GB (1024*1024*1024 bytes),
			// stored on external storage.
			configuration = new ImageLoaderConfiguration.Builder(context)
	            .memoryCacheSizePercentage(13)
	            .discCache(new LruDiskCache(new File(Environment.getExternalStorageDirectory() + "/uc108/imageloader"), new HashCodeFileNameGenerator(), 1024*1024*1024))
	            .discCacheSize(1024*1024*1024)
	            .writeDebugLogs()
	            .build();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        ImageLoader.getInstance().init(configuration);
        // operator exists only after init; calling the query or write methods earlier throws a
        // NullPointerException.
        operator = new ImageDataOperator(context);
	}
	
	public synchronized void loadImage(String userid, String url, String type, CtImageLoadingListener listener){
		Log.d("CtImageLoader", "loadImage, userid = " + userid + ",url = " + url );
		// For example, url "h/a.jpg" with type "small" requests "h/a.jpg@!small", while the
		// listener gets "h/a.jpg" and "small" separately.
		ImageLoader.getInstance().loadImage(url + "@!" + type, getOptions(), 
				new ImageLoaderListener(userid, url, type, listener));
	}
	
	public synchronized void loadImage(String userid, String url, String type, CtImageLoadingListener listener, final CtImageLoadingProgressListener progresslistener){
		Log.d("CtImageLoader", "loadImage, userid = " + userid + ",url = " + url );
		ImageLoader.getInstance().loadImage(url + "@!" + type, null, getOptions(), 
				new ImageLoaderListener(userid, url, type, listener), 
				new ImageLoadingProgressListener() {
					
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
						// progresslistener is called without a null check, so this overload needs
						// a non-null one.
						progresslistener.onProgressUpdate(imageUri, view, current, total);
					}
				});
	}
	
	public synchronized void loadImage(String userid, String url, String type, ImageView imageView){
		ImageLoader.getInstance().displayImage(url + "@!" + type, imageView, getOptions(), 
				new ImageLoaderListener(userid, url, type, null));
	}
	
	/**
	 * The url is used unchanged and no ImageLoaderListener is attached, so no user id or type goes
	 * with this load.
	 */
	public synchronized void loadImage(String url, ImageView imageView){
		ImageLoader.getInstance().displayImage(url, imageView, getOptions());
	}
	
	private DisplayImageOptions getOptions(){
		// Fresh options are built on every call, each enabling both memory and disk caching.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}
	
	/**
	 * Returns false when there are no records for the user and type. With a null url, any record
	 * counts as true; otherwise only a record whose url equals the given one counts. For example,
	 * records for "h/a" and "h/b" with url "h/c" give false.
	 */
	public synchronized boolean isLocalImageExist(String userid, String url, String type){
		boolean result = false;
		Date date = new Date();
		Log.i("test", "isLocalImageExist" + date.getTime());
		ArrayList<ImageData> list = operator.query(userid, type);
		if(list.size() == 0){
			result = false;
		}
		else{
			/*
			 * url为null只判断数据库中有无缓存记录，可不用判断imageURI
			 */
			if(url != null){
				for(int i = 0; i < list.size(); i++){
					ImageData data = list.get(i);
					if(data.url.equals(url)){
						result = true;
						Log.i("test", "return true" + new Date().getTime());
						return result;
					}
				}
				Log.i("test", "return false" + new Date().getTime());
			}
			else{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns the first record from operator.query, in whatever order it yields them, or null if
	 * there are none.
	 */
	public synchronized ImageData getLocalImageData(String userid, String type){
		Date date = new Date();
		Log.i("test", "getLocalImageData" + date.getTime());
		Log.d("CtImageLoader", "getLocalImageData, userid = " + userid);
		ArrayList<ImageData> list = operator.query(userid, type);
		ImageData data = null;
		if(list.size() == 0){
			Log.i("test", "return null" + new Date().getTime());
		}
		else{
			Log.i("test", "return list.get(0)" + new Date().getTime());
			data = list.get(0);
		}
		return data;
	}
	
	/**
	 * The writes call operator directly, without the instance lock that the query and load methods
	 * hold.
	 */
	public void setImageData(ImageData imageData){
		operator.addImageData(imageData);
	}
	
	public void deleteImageData(String userid){
		operator.delete(userid);
	}
}
