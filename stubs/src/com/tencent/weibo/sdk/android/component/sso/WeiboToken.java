// A stand-in of the Tencent Weibo SDK's WeiboToken, only the members this app calls.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
}
