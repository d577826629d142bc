/*
 * Holds update-check data with plain accessors. Versions, file size, release date and NeedUpdate
 * are all strings, so comparing versions, showing a size or testing whether an update is needed
 * means parsing or comparing text in the caller.
 */
package com.zalmevik.news.pojo;

public class Update_info {

	private String AppType;
	private String NewVersion;
	private String LastVersion;
	private String NewFeature;
    private String DownloadUrl;
	private String FileSize;
	private String ReleaseDate;
	/**
	 * Not a boolean: callers must compare the string value, and an unset field reads back as null.
	 */
	private String NeedUpdate;
	
	
	public String getAppType()
	{
		return AppType;
	}
	public void setAppType(String appType)
	{
		AppType = appType;
	}
	public String getNewVersion()
	{
		return NewVersion;
	}
	public void setNewVersion(String newVersion)
	{
		NewVersion = newVersion;
	}
	public String getLastVersion()
	{
		return LastVersion;
	}
	public void setLastVersion(String lastVersion)
	{
		LastVersion = lastVersion;
	}
	public String getDownloadUrl()
	{
		return DownloadUrl;
	}
	public void setDownloadUrl(String downloadUrl)
	{
		DownloadUrl = downloadUrl;
	}
	public String getNewFeature()
	{
		return NewFeature;
	}
	public void setNewFeature(String newFeature)
	{
		NewFeature = newFeature;
	}
	public String getFileSize()
	{
		return FileSize;
	}
	public void setFileSize(String fileSize)
	{
		FileSize = fileSize;
	}
	public String getReleaseDate()
	{
		return ReleaseDate;
	}
	public void setReleaseDate(String releaseDate)
	{
		ReleaseDate = releaseDate;
	}
	public String getNeedUpdate()
	{
		return NeedUpdate;
	}
	public void setNeedUpdate(String needUpdate)
	{
		NeedUpdate = needUpdate;
	}
	
	
}
