/*
 * Reuses QQFriends unchanged except for its inherited list field, which the constructor sets to
 * user_fanslist.
 */
package com.zalmevik.weibo.user;

/**
 * 腾讯粉丝列表：与关注列表（QQFriends）相同，读取粉丝列表接口
 */
public class QQFollowers extends QQFriends {
	public QQFollowers() {
		list = "user_fanslist";
	}
}
