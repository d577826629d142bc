// A stand-in of the ShareSDK share SDK, only the members this app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static boolean started;

	public static void initSDK(Context context) {
		started = true;
	}

	public static void stopSDK(Context context) {
		started = false;
	}
}
