/*
 * Small helpers: a connectivity check, a toast, a width-specific picture address, and numeric
 * version comparison.
 */
package com.zalmevik.news.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class CommonUtils {

	/** 是否联网 */
	public static boolean checkNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void AlertShort(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 指定宽度的图片地址：在扩展名前加"_宽度"，如 .../a.jpg 宽300 为 .../a_300.jpg；
	 * 没有扩展名时加在末尾；空地址仍为空。
	 */
	public static String getPicture(String picUrl, String width) {
		if (picUrl.equals("")) {
			return picUrl;
		}
		int dot = picUrl.lastIndexOf('.');
		if (dot <= picUrl.lastIndexOf('/')) {
			return picUrl + "_" + width;
		}
		return picUrl.substring(0, dot) + "_" + width + picUrl.substring(dot);
	}

	/** 按点分开的各段数字比较版本号（1.10 比 1.9 新），缺的段当 0；返回值同 compareTo */
	public static int compareVersion(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// e.g. "2" vs "2.0.1" is equal up to index 2, then compares 0 with 1 and returns a
			// negative value. Each part must be a decimal integer or parseInt throws
			// NumberFormatException.
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
