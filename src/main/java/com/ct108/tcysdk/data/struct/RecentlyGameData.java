package com.ct108.tcysdk.data.struct;

/**
 * 最近玩过的游戏数据
 */
public class RecentlyGameData {

	public int GID;//游戏ID
	public String Gcode;//游戏代码
	public String GName;//游戏名称
	public int Win;//胜局数
	public int Loss;//负局数
	public int Standoff;//和局数
	public String Lname;//等级名称
	public int Score;//积分
	public int Deposit;//银子
	public int GType;//游戏类型
	public String TreasureLevel;//财富等级
	public int userid;//用户ID
	/**
	 * This is in milliseconds, while SearchUserData.time is in seconds, so scale one before
	 * comparing them.
	 */
	public long timespan;//获取的时间（毫秒）
}
