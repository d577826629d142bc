// A stand-in of the Sina Weibo SDK's WeiboDialogError, only the members this app calls.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
