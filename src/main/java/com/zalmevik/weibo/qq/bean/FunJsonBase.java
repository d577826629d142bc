/*
 * Response of the two user-list calls: data wraps the info array, so the users are
 * getData().getInfo().
 */
package com.zalmevik.weibo.qq.bean;

import java.util.List;

/**
 * friends/user_idollist、friends/user_fanslist 的返回
 */
public class FunJsonBase {
	private FunData data;

	public FunData getData() {
		return data;
	}

	public static class FunData {
		private List<FunInfo> info;

		public List<FunInfo> getInfo() {
			return info;
		}
	}
}
