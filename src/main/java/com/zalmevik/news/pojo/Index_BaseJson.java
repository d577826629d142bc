/*
 * Wraps the InfoList array of an article list as Index_info entries.
 */
package com.zalmevik.news.pojo;

import java.util.List;

/**
 * 文章列表 {"InfoList":[...]}
 */
public class Index_BaseJson {
	private List<Index_info> InfoList;
	public List<Index_info> getInfoList()
	{
		return InfoList;
	}
}
