package com.ct108.tcysdk.data.struct;

/**
 * 好友数据
 */
public class FriendData {

	//在线状态，在线的好友排在前面
	public static final int STATE_ONLINE = 1;
	public static final int STATE_OFFLINE = 0;

	public String PortraitUrl;//头像地址
	public String FriendId;//好友ID
	public String FriendName;//好友名称
	public String Remark;//备注
	public String Source;//添加来源
	public String SourceName;//添加来源名称
	public String FromAppId;//来自的应用ID
	public int Sex;//性别
	public String OnAppName;//所在的应用名称
	/**
	 * AddState and isDeleted are saved to friendlist.db as 1/0 and read back as true when nonzero.
	 */
	public boolean AddState;//添加状态
	public int State;//在线状态
	public int PortraitStatus;//头像审核状态
	public boolean isDeleted;//是否已被对方删除
	public String FromAppName;//来自的应用名称
}
