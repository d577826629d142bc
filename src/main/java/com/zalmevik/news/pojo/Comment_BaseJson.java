/*
 * Wraps the ReviewList array of a comments response as a list of Comment_info entries.
 */
package com.zalmevik.news.pojo;

import java.util.List;

/**
 * 评论列表 {"ReviewList":[...]}
 */
public class Comment_BaseJson {
	private List<Comment_info> ReviewList;
	public List<Comment_info> getReviewList()
	{
		return ReviewList;
	}
}
