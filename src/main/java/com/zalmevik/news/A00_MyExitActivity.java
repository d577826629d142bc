/*
 * Base activity group that finishes itself when a broadcast with action "myexit" arrives. The
 * receiver is registered on each resume and unregistered on destroy, and any exception from either
 * step is swallowed.
 */
package com.zalmevik.news;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 收到 "myexit" 广播时结束自身的基类
 */
public class A00_MyExitActivity extends ActivityGroup{
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("myexit");
			registerReceiver(brc, intentFilter);
		} catch (Exception e) {
			
		}
	}
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			unregisterReceiver(brc);
		} catch (Exception e) {
			
		}
	}
	BroadcastReceiver brc=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
}
