// A stand-in of the Tencent Weibo SDK's AuthHelper (sign-in through the Tencent Weibo app),
// only the members this app calls. That app is never installed here, so auth() reports it
// missing, and the callers fall back to the Authorize screen.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {
	private static OnAuthListener listener;

	public static void register(Context context, long appid, String appSecret, OnAuthListener listener) {
		AuthHelper.listener = listener;
	}

	public static boolean auth(Context context, String extra) {
		listener.onWeiBoNotInstalled();
		return false;
	}
}
