// A stand-in of the Sina Weibo SDK's WeiboException, only the members this app calls.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
