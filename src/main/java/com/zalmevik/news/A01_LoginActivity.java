/*
 * Lets the user sign in to Weibo or sign out through one button whose label follows the stored
 * login state. Both the initial label and each tap consult isLogin, which reads the token and
 * expiry saved through PreferencesService. A tap while logged in clears that state with exitLogin.
 * Otherwise it opens the SDK's authorization dialog, and AuthDialogListener saves the returned
 * token with an absolute expiry time and flips the label, or shows a toast on error, cancel or
 * exception.
 */
package com.zalmevik.news;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.zalmevik.news.util.PreferencesService;

import java.util.Map;

/**
 * 新浪微博登录 / 退出登录
 */
public class A01_LoginActivity extends A00_MyExitActivity {
	private static final String CONSUMER_KEY = "YOUR_APP_KEY";// 替换为开发者的appkey
	private static final String REDIRECT_URL = "http://www.app-callback.example";
	private PreferencesService service;
	private Button btn_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a01_login);
		service = new PreferencesService(this);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setText(isLogin() ? "退出登录" : "登录");
		btn_login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isLogin()) {
					service.exitLogin();
					btn_login.setText("登录");
				} else {
					// The dialog result arrives later in AuthDialogListener; the label changes
					// only when onComplete runs.
					Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL).authorize(A01_LoginActivity.this, new AuthDialogListener());
				}
			}
		});
	}

	// 有 token 且未过期（expires_in 保存的是过期时刻）
	private boolean isLogin() {
		Map<String, String> params = service.getPreferences();
		String token = params.get("token");
		String expires_in = params.get("expires_in");
		// Expiry is compared in epoch milliseconds; both values come back as strings, and the
		// expiry must parse as a long.
		return !token.equals("") && System.currentTimeMillis() <= Long.parseLong(expires_in);
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// expires_in 为秒数
			Long time = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
			// Stored as a decimal string that isLogin parses back, e.g. expires_in "86400" stores
			// now plus 86,400,000 ms.
			service.save(token, time + "");
			btn_login.setText("退出登录");
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
