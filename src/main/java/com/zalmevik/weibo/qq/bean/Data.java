/*
 * Middle layer of a post-list response, holding the info array of Info posts.
 */
package com.zalmevik.weibo.qq.bean;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Info> info;

	public List<Info> getInfo() {
		return info;
	}
}
