/*
 * One comment as Gson parses it from JSON: its creation-time string, its text and its author.
 */
package com.zalmevik.weibo.sina.bean;

/**
 * 一条评论
 */
public class PingLun {
	private String created_at;
	private String text;
	private User user;

	public String getCreated_at() {
		return created_at;
	}

	public String getText() {
		return text;
	}

	public User getUser() {
		return user;
	}
}
