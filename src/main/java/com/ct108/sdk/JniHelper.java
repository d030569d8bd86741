package com.ct108.sdk;

import java.util.ArrayList;

/**
 * 由游戏的本地库实现的方法
 */
public class JniHelper {
	/**
	 * @return 设备的硬件标识（网卡地址）
	 */
	public static native String GetHardId();

	/**
	 * @return 支付服务器的下单地址，查询串已包含所给的参数（按顺序），可直接追加"&key=value"
	 */
	public static native String GetPayUrl(ArrayList<PayParamsInfo> params);
}
