/*
 * Plain holder for a possible contact's mobile number, user id and user name, with a toString for
 * debugging.
 */
package com.ixletra.singlepim;

/**
 * 潜在好友信息（姓名，电话，id）
 */
public class MaybePeopleInfo {
	public String mobile;// 手机号码
	public String userId;// 用户id
	public String userName;// 用户名
	
	
	@Override
	public String toString() {
		return "FriendsInfo [mobile=" + mobile + ", userId=" + userId
				+ ", userName=" + userName + "]";
	}

}
