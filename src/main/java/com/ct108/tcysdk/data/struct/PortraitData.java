/*
 * Holds one user's portrait record: the image key and URL, the audit status compared with the
 * STATUS_ constants, and the app and time of the last update.
 */
package com.ct108.tcysdk.data.struct;

/**
 * 头像数据
 */
public class PortraitData {

	//头像审核状态（status）
	public static final int STATUS_AUDINGSUCCEED = 1;
	public static final int STATUS_AUDINGFAILED = 2;

	//审核中的头像是否显示（PendingAuditShow）
	public static final int PEDINGAUDITSHOW = 1;
	public static final int PEDINGAUDITHIDE = 0;

	public int userid;//用户ID
	public String portraitkey;//头像key
	public int status;//审核状态
	public long updatetimestamp;//更新时间
	public int fromappid;//来自的应用ID
	public String portraiturl;//头像地址
}
