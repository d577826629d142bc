/*
 * Top level of a user profile response; its data object carries the DetialData fields.
 */
package com.zalmevik.weibo.qq.bean;

import java.io.Serializable;

/**
 * user/other_info 的返回
 */
public class DetialJsonBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private DetialData data;

	public DetialData getData() {
		return data;
	}
}
