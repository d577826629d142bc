/*
 * Carries one pushed message's fields as strings, each with a plain getter and setter and no
 * validation.
 */
package com.zalmevik.news.pojo;

public class PushMsg_Info {

	private String Id;
	private String Title;
	/**
	 * PushDate and ExpireDate are raw strings; nothing here compares them, so deciding whether a
	 * message has expired is up to the caller.
	 */
	private String PushDate;
	private String ExpireDate;
	/**
	 * InfoType, InfoId and InfoMemo are stored side by side and never checked against each other.
	 */
	private String InfoType;
	private String InfoId;
	private String InfoMemo;
	private String Baoliu1;
	private String Baoliu2;
	public String getId()
	{
		return Id;
	}
	public void setId(String id)
	{
		Id = id;
	}
	public String getTitle()
	{
		return Title;
	}
	public void setTitle(String title)
	{
		Title = title;
	}
	public String getPushDate()
	{
		return PushDate;
	}
	public void setPushDate(String pushDate)
	{
		PushDate = pushDate;
	}
	public String getExpireDate()
	{
		return ExpireDate;
	}
	public void setExpireDate(String expireDate)
	{
		ExpireDate = expireDate;
	}
	public String getInfoType()
	{
		return InfoType;
	}
	public void setInfoType(String infoType)
	{
		InfoType = infoType;
	}
	public String getInfoId()
	{
		return InfoId;
	}
	public void setInfoId(String infoId)
	{
		InfoId = infoId;
	}
	public String getInfoMemo()
	{
		return InfoMemo;
	}
	public void setInfoMemo(String infoMemo)
	{
		InfoMemo = infoMemo;
	}
	public String getBaoliu1()
	{
		return Baoliu1;
	}
	public void setBaoliu1(String baoliu1)
	{
		Baoliu1 = baoliu1;
	}
	public String getBaoliu2()
	{
		return Baoliu2;
	}
	public void setBaoliu2(String baoliu2)
	{
		Baoliu2 = baoliu2;
	}
	
	
}
