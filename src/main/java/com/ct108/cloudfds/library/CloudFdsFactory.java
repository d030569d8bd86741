/*
 * Lazily creates and returns one shared AliYunFds, keeping the first caller's context and ignoring
 * later ones.
 */
package com.ct108.cloudfds.library;

import android.content.Context;

public class CloudFdsFactory {
	 
	private static CloudFds instance;

	public static CloudFds getInstance(Context context) {
		if (instance == null) {
			synchronized (AliYunFds.class) {
				instance = new AliYunFds(context);
			}
		}
		return instance;
	}

}
