// A stand-in of the Sina Weibo SDK's Weibo class, only the members this app calls.
// authorize() asks the token endpoint for a token in a background thread and answers the
// listener on the main thread with the values the SDK's redirect carries.
package com.weibo.sdk.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * A single shared instance whose key and redirect URL every getInstance call overwrites; the form
 * carries no code or secret, and the context is ignored.
 */
public class Weibo {
	private static final String TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
	private static Weibo instance;
	private String appKey;
	private String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					String form = "client_id=" + URLEncoder.encode(appKey, "UTF-8")
							+ "&redirect_uri=" + URLEncoder.encode(redirectUrl, "UTF-8")
							+ "&grant_type=authorization_code";
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					final int code = conn.getResponseCode();
					// A non-200 reply goes to onError with the code and the error body, or the
					// status message when there is no body.
					if (code != HttpURLConnection.HTTP_OK) {
						InputStream err = conn.getErrorStream();
						final String message = err == null ? conn.getResponseMessage() : read(err);
						handler.post(new Runnable() {
							public void run() {
								listener.onError(new WeiboDialogError(code + " " + message));
							}
						});
						return;
					}
					JSONObject json = new JSONObject(read(conn.getInputStream()));
					final Bundle values = new Bundle();
					values.putString("access_token", json.getString("access_token"));
					values.putString("expires_in", json.getString("expires_in"));
					values.putString("uid", json.getString("uid"));
					handler.post(new Runnable() {
						public void run() {
							listener.onComplete(values);
						}
					});
				} catch (final IOException | JSONException e) {
					handler.post(new Runnable() {
						public void run() {
							listener.onWeiboException(new WeiboException(e.toString()));
						}
					});
				}
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
