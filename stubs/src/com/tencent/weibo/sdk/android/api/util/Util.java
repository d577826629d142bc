// A stand-in of the Tencent Weibo SDK's Util class, only the members this app calls.
// The config is the file config.properties next to this class on the class path.
package com.tencent.weibo.sdk.android.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Properties;

import android.content.Context;

/**
 * Settings live in the private preferences file ANDROID_SDK, where an absent key reads as empty;
 * getLocalIPAddress gives the first non-loopback IPv4 address, else 127.0.0.1.
 */
public class Util {
	private static final String PREFERENCES = "ANDROID_SDK";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static Properties getConfig() {
		Properties config = new Properties();
		try {
			InputStream in = Util.class.getResourceAsStream("config.properties");
			config.load(in);
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return config;
	}

	public static String getLocalIPAddress(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		return "127.0.0.1";
	}
}
