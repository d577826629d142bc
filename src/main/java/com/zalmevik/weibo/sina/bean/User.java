/*
 * A user profile that Gson fills from JSON. The fields keep the API's snake_case keys as their
 * names because Gson matches keys to field names by default. It is Serializable so that it can
 * travel as an Intent extra, which SinaWeibo does when it opens the profile screen.
 */
package com.zalmevik.weibo.sina.bean;

import java.io.Serializable;

/**
 * 新浪微博用户（users/show.json，微博和评论里的 user）
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String location;
	private String description;
	private String created_at;
	private String profile_image_url;
	private int followers_count;
	private int friends_count;
	private int statuses_count;

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public int getFollowers_count() {
		return followers_count;
	}

	public int getFriends_count() {
		return friends_count;
	}

	public int getStatuses_count() {
		return statuses_count;
	}
}
