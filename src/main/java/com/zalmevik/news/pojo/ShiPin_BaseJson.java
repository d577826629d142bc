/*
 * Wraps one paged response: a PagerInfo plus a list of ShiPin_info entries.
 */
package com.zalmevik.news.pojo;

import java.util.List;

public class ShiPin_BaseJson {
	private PagerInfo Pager;
	/**
	 * The field name List does not clash with the List type.
	 */
	private List<ShiPin_info> List;
	public PagerInfo getPager()
	{
		return Pager;
	}
	public void setPager(PagerInfo pager)
	{
		Pager = pager;
	}
	public List<ShiPin_info> getList()
	{
		return List;
	}
	public void setList(List<ShiPin_info> list)
	{
		List = list;
	}	
}
