/*
 * Reads one application-level meta-data string from the manifest, returning null if the package
 * lookup fails.
 */
package com.zalmevik.news.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class Utils {

	/** 读取AndroidManifest.xml中application的meta-data */
	public static String getMetaValue(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// getString yields null when the key is absent or its value is not a string, such as a
			// number given as android:value.
			return info.metaData.getString(name);
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
