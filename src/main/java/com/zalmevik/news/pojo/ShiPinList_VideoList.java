/*
 * Describes one video list entry with string fields and plain accessors, and implements
 * Serializable so an instance can travel as a serializable extra in an Intent or Bundle. Every
 * field is a String, which keeps the whole object serializable without extra work.
 */
package com.zalmevik.news.pojo;

import java.io.Serializable;

public class ShiPinList_VideoList implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after recompiling as
	 * long as field changes stay compatible; changing this number makes old serialized data fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -8991757696690729683L;
	private String Id;
	private String OrderId;
	private String Title;
	private String VideoPic;
	private String PublishDate;
	private String VideoUrl;
	/**
	 * A second video address kept alongside VideoUrl; nothing here chooses between them.
	 */
	private String VideoUrl_Low;
	private String Summary;
	private String WebUrl;
	private String ReadCount;
	/**
	 * PlayCount is separate from ReadCount; both are strings and must be parsed before any
	 * arithmetic.
	 */
	private String PlayCount;
	
	private String ReviewCount;
	
	private String UpCount;
	
	private String DownCount;
	
	public String getReviewCount()
	{
		return ReviewCount;
	}
	public void setReviewCount(String reviewCount)
	{
		ReviewCount = reviewCount;
	}
	public String getUpCount()
	{
		return UpCount;
	}
	public void setUpCount(String upCount)
	{
		UpCount = upCount;
	}
	public String getDownCount()
	{
		return DownCount;
	}
	public void setDownCount(String downCount)
	{
		DownCount = downCount;
	}
	public String getId()
	{
		return Id;
	}
	public void setId(String id)
	{
		Id = id;
	}
	public String getOrderId()
	{
		return OrderId;
	}
	public void setOrderId(String orderId)
	{
		OrderId = orderId;
	}
	public String getTitle()
	{
		return Title;
	}
	public void setTitle(String title)
	{
		Title = title;
	}
	public String getVideoPic()
	{
		return VideoPic;
	}
	public void setVideoPic(String videoPic)
	{
		VideoPic = videoPic;
	}
	public String getPublishDate()
	{
		return PublishDate;
	}
	public void setPublishDate(String publishDate)
	{
		PublishDate = publishDate;
	}
	public String getVideoUrl()
	{
		return VideoUrl;
	}
	public void setVideoUrl(String videoUrl)
	{
		VideoUrl = videoUrl;
	}
	public String getVideoUrl_Low() {
		return VideoUrl_Low;
	}
	public void setVideoUrl_Low(String videoUrl_Low) {
		VideoUrl_Low = videoUrl_Low;
	}
	public String getSummary()
	{
		return Summary;
	}
	public void setSummary(String summary)
	{
		Summary = summary;
	}
	public String getWebUrl()
	{
		return WebUrl;
	}
	public void setWebUrl(String webUrl)
	{
		WebUrl = webUrl;
	}
	public String getReadCount()
	{
		return ReadCount;
	}
	public void setReadCount(String readCount)
	{
		ReadCount = readCount;
	}
	public String getPlayCount()
	{
		return PlayCount;
	}
	public void setPlayCount(String playCount)
	{
		PlayCount = playCount;
	}
	
}
