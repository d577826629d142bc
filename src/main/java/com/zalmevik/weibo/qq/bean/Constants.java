package com.zalmevik.weibo.qq.bean;

/**
 * 腾讯微博 OAuth1 签名用的应用 key 和 secret
 */
public class Constants {
	public static final String[] CONSUMER_KEY = { "801000001" };
	public static final String[] CONSUMER_SECRET = { "stubsecret0000000000000000000001" };
}
