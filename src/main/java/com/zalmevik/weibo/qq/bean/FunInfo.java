/*
 * One user in a followed or fan list: nickname and avatar address.
 */
package com.zalmevik.weibo.qq.bean;

/**
 * 关注或粉丝列表中的一个用户
 */
public class FunInfo {
	private String nick;
	private String head;

	public String getNick() {
		return nick;
	}

	public String getHead() {
		return head;
	}
}
