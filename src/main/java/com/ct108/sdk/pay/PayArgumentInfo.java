/*
 * Builds the argument set for one pay request and turns it into a signed URL. The constructor
 * copies order values from the caller's Hashtable, falling back to defaults or device values where
 * they are missing or empty. It adds IP, app version and a random nonce, and URL-decodes the
 * pass-through fields. Depending on ConfigReader and the package, it forces two platform keys into
 * ext_args. getUrl reads every non-empty String field by reflection, URL-encodes it with the field
 * name as key, appends AddExtArg extras, and has JniHelper build the URL before a sign parameter
 * is added.
 */
package com.ct108.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ct108.sdk.Ct108Sdk;
import com.ct108.sdk.JniHelper;
import com.ct108.sdk.PayParamsInfo;
import com.ct108.sdk.Utils;
import com.ct108.sdk.common.ConfigReader;
import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.common.Utility;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class PayArgumentInfo {
	/**
	 * Each String field is sent by getUrl under its own field name, so renaming, adding or
	 * removing a String field changes the request.
	 */
	private String Input_charset;
	/**
	 * Not a String, so the reflection pass in convertToParams skips it; its entries are appended
	 * there separately.
	 */
	private Hashtable<String, String> extMap;
	private String way_op;// 支付方式
	private String op;
	private String out_order_no;// 游戏订单号
	private String game_id;// 游戏Id
	private String user_id;// 用户ID
	private String price;// 价格
	private String store_product_id;// 商品ID
	private String user_name;// 游戏内用户昵称
	private String app_client_id;// 平台客户端ID
	private String client_channel_id;// 渠道ID
	private String exchange_id;// 兑换比例（默认是1）
	private String device_no1;
	private String device_no2;
	private String device_no3;
	private String mac_address;
	private String imei;
	private String through_data;// 游戏透传信息
	private String ext_args;
	private String user_ip;
	private String app_version_no;
	private String app_version_code;
	private String nonce_str;

	public PayArgumentInfo(Context context, String op,
			Hashtable<String, String> params) {
		this.way_op = op;
		this.op = getValue(params, "OP");
		this.out_order_no = getValue(params, "Out_Order_No");
		this.game_id = getValue(params, "Game_Id");
		this.user_id = getValue(params, "Role_Id");
		this.price = getValue(params, "Product_Price");
		this.store_product_id = getValue(params, "Product_Id");
		this.user_name = getValue(params, "Role_Name");
		this.app_client_id = getValue(params, "Client_Id");
		this.client_channel_id = getValue(params, "Channel_Id");
		// A missing or empty Exchange_Id becomes "1"; the three device ids fall back to values
		// read from the device.
		this.exchange_id = getValue(params, "Exchange_Id", "1");
		this.device_no1 = getValue(params, "WifiID", JniHelper.GetHardId());
		this.device_no2 = getValue(params, "Imei",
				com.ct108.sdk.Utils.getImei());
		this.device_no3 = getValue(params, "SystemId",
				com.ct108.sdk.Utils.getSystemId());
		// These repeat device_no1 and device_no2, so the same values are also sent under
		// mac_address and imei.
		this.mac_address = device_no1;
		this.imei = device_no2;
		this.through_data = this.getThroughData(getValue(params, "through_data"));
		this.ext_args = this.getThroughData(getValue(params, "ext_args"));
		// When both conditions hold, the second call runs last and leaves
		// platform_cooperate_way_id as "100001".
		if (ConfigReader.getInstance().getDownGroupId() == 66) {
			getDefaultExtargs("100002");
		}
		if (this.isApkPackage()) {
			getDefaultExtargs("100001");
		}
		this.user_ip = Utility.getIpAddress(context);
		this.app_version_no = PackageUtils.getVersionName();
		this.app_version_code = Integer.toString(PackageUtils.getVersionCode());
		// MD5 of a random UUID joined with the current time in milliseconds, so each instance gets
		// a new nonce.
		this.nonce_str = com.ct108.sdk.Utils
				.MD5(UUID.randomUUID().toString() + System.currentTimeMillis());
	}

	private void getDefaultExtargs(String platform_cooperate_way_id) {
		JSONObject ext_argsjson = new JSONObject();
		try {
			// An empty or "{}" ext_args is first replaced by an object holding just the two keys.
			if (this.ext_args == null || this.ext_args.equals("") || this.ext_args.equals("{}")) {
				ext_argsjson.put("platform_app_client_id", "100100");
				ext_argsjson.put("platform_cooperate_way_id",
						platform_cooperate_way_id);
				this.ext_args = ext_argsjson.toString();
			}
			// Existing keys are kept and the two platform keys are overwritten: {"a":1} with
			// "100002" becomes
			// {"a":1,"platform_app_client_id":"100100","platform_cooperate_way_id":"100002"}. If
			// ext_args is not valid JSON, the exception is caught and ext_args stays as it was.
			ext_argsjson = new JSONObject(this.ext_args);
			if (ext_argsjson.has("platform_app_client_id")) {
				ext_argsjson.remove("platform_app_client_id");
				ext_argsjson.put("platform_app_client_id", "100100");
			} else {
				ext_argsjson.put("platform_app_client_id", "100100");
			}
			if (ext_argsjson.has("platform_cooperate_way_id")) {
				ext_argsjson.remove("platform_cooperate_way_id");
				ext_argsjson.put("platform_cooperate_way_id",
						platform_cooperate_way_id);
			} else {
				ext_argsjson.put("platform_cooperate_way_id",
						platform_cooperate_way_id);
			}
			this.ext_args = ext_argsjson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getThroughData(String throughdata) {
		// Null or empty becomes "", otherwise the value is URL-decoded once; a malformed percent
		// sequence throws IllegalArgumentException, which is not caught here.
		if (throughdata != null && !throughdata.equals("")) {
			try {
				throughdata = URLDecoder.decode(throughdata, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			throughdata = "";
		}
		return throughdata;
	}

	private ArrayList<PayParamsInfo> convertToParams() {
		ArrayList<PayParamsInfo> payArrayList = new ArrayList<PayParamsInfo>();
		// Casting extMap to String throws and the empty catch skips it, so only non-empty String
		// fields are collected, each value URL-encoded.
		Field[] fields = this.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				String value = (String) field.get(this);
				if (value != null && !value.equals("")) {
					String name = field.getName();
					PayParamsInfo p = new PayParamsInfo();
					p.key = name;
					p.value = com.ct108.sdk.Utils.UrlEncode(value);
					payArrayList.add(p);
				}
			} catch (Exception e) {

			}
		}
		if (this.extMap != null && !this.extMap.isEmpty()) {
			Iterator<Map.Entry<String, String>> it = this.extMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entery = it.next();
				PayParamsInfo p = new PayParamsInfo();
				p.key = entery.getKey();
				p.value = com.ct108.sdk.Utils.UrlEncode(entery.getValue());
				payArrayList.add(p);
			}
		}
		return payArrayList;
	}

	public String getUrl() {
		ArrayList<PayParamsInfo> payArrayList = convertToParams();
		String s = JniHelper.GetPayUrl(payArrayList);
		// The sign is computed over the whole URL built so far and then appended as the last
		// parameter.
		s += "&sign=" + Utility.makePaySign(s);
		return s;
	}

	private String getValue(Hashtable<String, String> params, String key) {
		return getValue(params, key, null);
	}

	private String getValue(Hashtable<String, String> params, String key,
			String defaultVal) {
		// The default is returned when params is null or empty, the key is missing, or its value
		// is empty; an Exchange_Id of "" therefore yields "1".
		if (params != null && !params.isEmpty() && key != null
				&& !key.equals("")) {
			if (params.containsKey(key)) {
				String value = params.get(key);
				if (!value.equals("")) {
					defaultVal = value;
				}
			}
		}
		return defaultVal;
	}

	public void AddExtArg(String name, String value) {
		if (name != null && !name.equals("") && value != null
				&& !value.equals("")) {
			// Created on first use; a repeated name replaces the earlier value, and null or empty
			// names or values are ignored.
			if (this.extMap == null) {
				this.extMap = new Hashtable<String, String>();
			}
			this.extMap.put(name, value);
		}
	}

	public String getAppClientId() {
		return this.app_client_id;
	}

	public String getVersionNo() {
		String value = null;
		// Comes only from AddExtArg extras; null when no "version_no" was added.
		if (this.extMap != null && !this.extMap.isEmpty()
				&& this.extMap.containsKey("version_no")) {
			value = this.extMap.get("version_no");
		}
		return value;
	}

	private boolean isApkPackage() {
		boolean isApk = false;
		Context context = Ct108Sdk.getContext();
		String packsgeName = context.getPackageName();
		// True only when the package name ends in ".tcy" and has no launch intent; "com.x.tcy"
		// gives ".tcy", while names of four or fewer characters give false.
		if (packsgeName.length() > 4) {
			packsgeName = packsgeName.substring(packsgeName.length() - 4,
					packsgeName.length());
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(context
					.getPackageName());
			if (packsgeName.equals(".tcy") && intent == null) {
				isApk = true;
			}
		}

		return isApk;
	}
}
