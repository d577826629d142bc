/*
 * One sub-category of a video album: its name and the ShiPinList_VideoList entries listed under
 * it.
 */
package com.zalmevik.news.pojo;

import java.util.List;

/**
 * 专辑中的一个子分类及其视频
 */
public class ShiPinList_info {
	private String Name;
	private List<ShiPinList_VideoList> VideoList;
	public String getName()
	{
		return Name;
	}
	public List<ShiPinList_VideoList> getVideoList()
	{
		return VideoList;
	}
}
