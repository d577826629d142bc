/*
 * One video category as parsed from JSON: id, name, summary and the picture address, all held as
 * strings.
 */
package com.zalmevik.news.pojo;

/**
 * 视频分类
 */
public class ShiPin_info {
	private String Id;
	private String Name;
	private String Summary;
	private String VideoPic;
	public String getId()
	{
		return Id;
	}
	public String getName()
	{
		return Name;
	}
	public String getSummary()
	{
		return Summary;
	}
	public String getVideoPic()
	{
		return VideoPic;
	}
}
