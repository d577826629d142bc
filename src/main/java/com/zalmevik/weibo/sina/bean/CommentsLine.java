/*
 * Holds the list of comments that Gson fills from a comments/show.json response.
 */
package com.zalmevik.weibo.sina.bean;

import java.util.List;

/**
 * comments/show.json 的返回
 */
public class CommentsLine {
	private List<PingLun> comments;

	public List<PingLun> getComments() {
		return comments;
	}
}
