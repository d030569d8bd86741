/*
 * Plain holder for one friend invitation. Its value equality comes from comparing all twelve
 * fields in one fixed array, which keeps equals and hashCode consistent for hash-based
 * collections.
 */
package com.ct108.tcysdk.data.struct;

import java.util.Arrays;

/**
 * 好友邀请数据；两条邀请的各字段都相同时视为相等
 */
public class InviteFriendData {

	public String PortraitUrl;//头像地址
	public String FriendId;//邀请者ID
	public String FriendName;//邀请者名称
	public String State;//邀请状态："0"待处理，"1"已同意，"2"已拒绝，"3"已过期
	public String Source;//添加来源
	public String FromAppId;//来自的应用ID
	public int Sex;//性别
	public String SourceName;//添加来源名称
	public String CreateTime;//邀请时间
	public String InviteInfo;//验证信息
	public int PortraitStatus;//头像审核状态
	public String FromAppName;//来自的应用名称

	/**
	 * Both sides use this same order. A new field must be added here too, or equals and hashCode
	 * will ignore it.
	 */
	private Object[] values() {
		return new Object[] { PortraitUrl, FriendId, FriendName, State, Source, FromAppId, Sex,
				SourceName, CreateTime, InviteInfo, PortraitStatus, FromAppName };
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof InviteFriendData)) {
			return false;
		}
		// Compares element by element with null-safe equals, with Sex and PortraitStatus boxed. So
		// two invites that differ only in CreateTime are unequal.
		return Arrays.equals(values(), ((InviteFriendData) o).values());
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values());
	}
}
