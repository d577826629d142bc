/*
 * One microblog post as parsed from JSON: ids and author names, avatar, text, from, a timestamp,
 * the int fields count and mcount, and an image list. For a repost, source holds the reposted
 * post.
 */
package com.zalmevik.weibo.qq.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 一条腾讯微博；source 为转发的原文
 */
public class Info implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String nick;
	private String head;
	private String text;
	private String from;
	private long timestamp;
	private int count;
	private int mcount;
	private List<String> image;
	/**
	 * Same type nested, so a reposted original carries all the fields of a post.
	 */
	private Info source;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNick() {
		return nick;
	}

	public String getHead() {
		return head;
	}

	public String getText() {
		return text;
	}

	public String getFrom() {
		return from;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getCount() {
		return count;
	}

	public int getMcount() {
		return mcount;
	}

	public List<String> getImage() {
		return image;
	}

	public Info getSource() {
		return source;
	}
}
