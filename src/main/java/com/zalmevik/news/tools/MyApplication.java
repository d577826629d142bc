/*
 * Application that holds a replaceable Context: it starts as the application itself in onCreate,
 * and getContext returns whichever value setContext stored last.
 */
package com.zalmevik.news.tools;

import android.app.Application;
import android.content.Context;

/**
 * 保存闹钟界面使用的 Context，未设置时为应用本身
 */
public class MyApplication extends Application {

	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
