/*
 * Holds one item's text, media links, counts and scores with a getter and setter per field. Every
 * value, dates and counts included, is stored as a String, so any parsing or number formatting
 * falls to the caller. Setters assign without checks, and an unset field reads back as null.
 */
package com.zalmevik.news.pojo;

public class Index_info {

	/**
	 * Body text of the item; no length or format is enforced.
	 */
	private String Content;
	
	//视频图片
	private String VideoPic;
	
	//ID
	private String Id;
	
	/**
	 * Kept as a string like Id, so comparisons must use equals rather than ==.
	 */
	private String CatId;
	
	//文章说明
	private String Summary;
	
	private String Title;
	
	/**
	 * Stored exactly as received; no date parsing or time zone handling happens here.
	 */
	private String PublishDate;
	
    /**
     * ReadCount, ReviewCount, UpCount and DownCount are strings, so summing or sorting them needs
     * Integer.parseInt or similar first, where a null or non-numeric value fails.
     */
    private String ReadCount;
	
	private String ReviewCount;
	
	private String OrderId;
	
	private String UpCount;
	
	private String DownCount;
	
	/**
	 * ContentScore and MakeScore are likewise strings with no range check.
	 */
	private String ContentScore;
	
	private String MakeScore;
	
    private String VideoUrl;
	private String WebUrl;
	
	public String getContent()
	{
		return Content;
	}

	public void setContent(String content)
	{
		Content = content;
	}

	public String getVideoPic()
	{
		return VideoPic;
	}

	public void setVideoPic(String videoPic)
	{
		VideoPic = videoPic;
	}

	public String getId()
	{
		return Id;
	}

	public void setId(String id)
	{
		Id = id;
	}

	public String getCatId()
	{
		return CatId;
	}

	public void setCatId(String catId)
	{
		CatId = catId;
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

	public String getPublishDate()
	{
		return PublishDate;
	}

	public void setPublishDate(String publishDate)
	{
		PublishDate = publishDate;
	}

	public String getReadCount()
	{
		return ReadCount;
	}

	public void setReadCount(String readCount)
	{
		ReadCount = readCount;
	}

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

	public String getSummary()
	{
		return Summary;
	}

	public void setSummary(String summary)
	{
		Summary = summary;
	}

	public String getContentScore()
	{
		return ContentScore;
	}

	public void setContentScore(String contentScore)
	{
		ContentScore = contentScore;
	}

	public String getMakeScore()
	{
		return MakeScore;
	}

	public void setMakeScore(String makeScore)
	{
		MakeScore = makeScore;
	}

	public String getVideoUrl()
	{
		return VideoUrl;
	}

	public void setVideoUrl(String videoUrl)
	{
		VideoUrl = videoUrl;
	}

	public String getWebUrl()
	{
		return WebUrl;
	}

	public void setWebUrl(String webUrl)
	{
		WebUrl = webUrl;
	}
	
}
