// A stand-in of the Tencent Weibo SDK's Authorize sign-in activity, only what this app uses.
// It asks the token endpoint for a token in a background thread, stores it through
// Util.saveSharePersistent under the keys the app reads, and finishes.
package com.tencent.weibo.sdk.android.component;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.api.util.Util;

/**
 * Shows no sign-in page: the posted form carries the key, secret and grant type but no
 * authorization code.
 */
public class Authorize extends Activity {
	private static final String TOKEN_URL = "https://open.t.qq.com/cgi-bin/oauth2/access_token";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread(new Runnable() {
			public void run() {
				try {
					Properties config = Util.getConfig();
					String appKey = config.getProperty("APP_KEY");
					HttpURLConnection conn = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					String form = "client_id=" + URLEncoder.encode(appKey, "UTF-8")
							+ "&client_secret=" + URLEncoder.encode(config.getProperty("APP_KEY_SEC"), "UTF-8")
							+ "&grant_type=authorization_code";
					OutputStream out = conn.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
					}
					JSONObject json = new JSONObject(read(conn.getInputStream()));
					Util.saveSharePersistent(Authorize.this, "ACCESS_TOKEN", json.getString("access_token"));
					Util.saveSharePersistent(Authorize.this, "EXPIRES_IN", json.getString("expires_in"));
					Util.saveSharePersistent(Authorize.this, "OPEN_ID", json.getString("openid"));
					Util.saveSharePersistent(Authorize.this, "NAME", json.getString("name"));
					Util.saveSharePersistent(Authorize.this, "CLIENT_ID", appKey);
					// Stored in seconds, not milliseconds.
					Util.saveSharePersistent(Authorize.this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
					runOnUiThread(new Runnable() {
						public void run() {
							setResult(RESULT_OK);
							finish();
						}
					});
				} catch (final IOException | JSONException e) {
					// Non-200 replies and missing JSON fields both end here; any keys saved before
					// the failure stay saved, and with no setResult the caller sees
					// RESULT_CANCELED.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Authorize.this, "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
							finish();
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
