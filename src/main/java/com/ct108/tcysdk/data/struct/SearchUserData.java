package com.ct108.tcysdk.data.struct;

/**
 * 搜索或推荐得到的用户数据
 */
public class SearchUserData {

	public String PortraitUrl;//头像地址
	public String FriendId;//用户ID
	public String FriendName;//用户名称
	public String Remark;//备注
	public int Sex;//性别
	public int State;//在线状态
	public String OnAppName;//所在的应用名称
	public boolean IsFriend;//是否已是好友
	public int PortraitStatus;//头像审核状态
	/**
	 * This is in seconds, unlike the millisecond timespan in RecentlyGameData.
	 */
	public long time;//推荐时间（秒），搜索结果为0
}
