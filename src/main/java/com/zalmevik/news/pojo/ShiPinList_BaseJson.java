/*
 * Wraps the SubCata array of a video album response as ShiPinList_info sub-categories.
 */
package com.zalmevik.news.pojo;

import java.util.List;

/**
 * 视频专辑 {"SubCata":[{"Name":..,"VideoList":[...]}]}
 */
public class ShiPinList_BaseJson {
	private List<ShiPinList_info> SubCata;
	public List<ShiPinList_info> getSubCata()
	{
		return SubCata;
	}
}
