/*
 * Starts Sina Weibo authorization as soon as the activity is created and, once it succeeds, opens
 * ShareActivity. onCreate calls init, which gets the Weibo instance for the app key and redirect
 * page and calls authorize with a listener that carries the class to open. Only onComplete starts
 * another screen; the error, cancel and exception callbacks each show a long toast and print a
 * line to standard output.
 */
package com.zalmevik.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class ShareToSinaActivity extends Activity
{
	// 应用从新浪微博官方网站申请的APPKEY
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	// 应用回调页
	private static final String REDIRECT_URL = "http://www.sina.com";
	private Weibo mWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		init();
	}

	private void init()
	{
		// 对Weibo类进行初始化
		mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		// The listener is built with ShareActivity.class here, so the screen opened after a
		// successful login is chosen by this argument alone.
		mWeibo.authorize(this, new AuthDialogListener1(ShareActivity.class));
	}

	class AuthDialogListener1 implements WeiboAuthListener
	{
		/**
		 * Target activity class handed in by the constructor; onComplete builds an explicit intent
		 * to it.
		 */
		private Class cls;

		public AuthDialogListener1(Class<?> cls)
		{
			this.cls = cls;
		}

		public void onComplete(Bundle values)
		{
			values.getString("access_token");
			values.getString("expires_in");
			Intent intent = new Intent();
			intent.setClass(ShareToSinaActivity.this, cls);
		    startActivity(intent);
		}

		public void onError(WeiboDialogError e)
		{
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			System.out.println("Auth error : ");
		}

		public void onCancel()
		{
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
			System.out.println("Auth cancel");
		}

		public void onWeiboException(WeiboException e)
		{
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
			System.out.println("Auth exception : ");
		}
	}

	public void dop(final String acc_token)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
			}

		}).start();

	}
}
