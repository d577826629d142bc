/*
 * One post as Gson parses it. When a JSON key is missing, its string field stays null and its
 * count stays zero. SinaWeibo's adapter checks thumbnail_pic for null to decide whether to show a
 * picture. Serializable lets a whole post, including the nested objects, go into an Intent extra.
 */
package com.zalmevik.weibo.sina.bean;

import java.io.Serializable;

/**
 * 一条新浪微博（statuses/user_timeline.json 中的 statuses）
 */
public class WeiBoGet implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mid;
	private String text;
	private String created_at;
	private String source;
	private String thumbnail_pic;
	private String original_pic;
	private int reposts_count;
	private int comments_count;
	private User user;
	/**
	 * For a repost, this holds the reposted post with the same shape. For an ordinary post it is
	 * null, and the list hides the quoted block.
	 */
	private WeiBoGet retweeted_status;

	public String getMid() {
		return mid;
	}

	public String getText() {
		return text;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getSource() {
		return source;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getOriginal_pic() {
		return original_pic;
	}

	public int getReposts_count() {
		return reposts_count;
	}

	public int getComments_count() {
		return comments_count;
	}

	public User getUser() {
		return user;
	}

	public WeiBoGet getRetweeted_status() {
		return retweeted_status;
	}
}
