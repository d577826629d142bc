/*
 * Holds page index, page size and record count as strings, with no accessors.
 */
package com.zalmevik.news.pojo;

/**
 * 分页信息 {"Pager":{"PageIndex":..,"PageSize":..,"RecordCount":..}}
 */
public class PagerInfo {
	private String PageIndex;
	private String PageSize;
	private String RecordCount;
}
