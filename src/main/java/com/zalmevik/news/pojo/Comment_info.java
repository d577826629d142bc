/*
 * One comment with commenter, text and publish date, each kept as a string from the JSON.
 */
package com.zalmevik.news.pojo;

/**
 * 一条评论
 */
public class Comment_info {
	//评论人
	private String Source;
	private String Content;
	private String PublishDate;
	public String getSource()
	{
		return Source;
	}
	public String getContent()
	{
		return Content;
	}
	public String getPublishDate()
	{
		return PublishDate;
	}
}
