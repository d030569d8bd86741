package com.uc108.ctimageloader.data;

/**
 * The record of an image the loader has fetched: whose it is, its address (without the "@!type"
 * suffix) and its type (the size style, e.g. "100-100").
 */
public class ImageData {
	/**
	 * ImageDataOperator stores each field in a column of the same name.
	 */
	public String userid;
	public String url;
	public String type;

	public ImageData(String userid, String url, String type) {
		this.userid = userid;
		this.url = url;
		this.type = type;
	}
}
