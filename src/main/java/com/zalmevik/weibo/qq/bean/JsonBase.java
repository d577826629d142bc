/*
 * Top level of a post-list response; its data object holds the Data wrapper of posts.
 */
package com.zalmevik.weibo.qq.bean;

import java.io.Serializable;

/**
 * 腾讯微博列表接口的返回（statuses/user_timeline、t/re_list）
 */
public class JsonBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private Data data;

	public Data getData() {
		return data;
	}
}
