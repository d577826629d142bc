/*
 * Holds one page of a following or follower list and the next_cursor value that the same response
 * returns with it.
 */
package com.zalmevik.weibo.sina.bean;

import java.util.List;

/**
 * friendships/friends.json、friendships/followers.json 的返回
 */
public class FollowersLine {
	private List<Follower> users;
	private int next_cursor;

	public List<Follower> getUsers() {
		return users;
	}

	public int getNext_cursor() {
		return next_cursor;
	}
}
