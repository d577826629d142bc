/*
 * One user entry from a following or follower list, as Gson fills it: the name, the avatar address
 * and the follower count.
 */
package com.zalmevik.weibo.sina.bean;

/**
 * 关注或粉丝列表中的一个用户
 */
public class Follower {
	private String name;
	private String profile_image_url;
	private int followers_count;

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public int getFollowers_count() {
		return followers_count;
	}
}
