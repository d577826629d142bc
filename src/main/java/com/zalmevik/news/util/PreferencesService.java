/*
 * Wraps one private SharedPreferences file named "key" that holds arbitrary strings, a token with
 * its expiry and an integer version. Each method reopens the file through the stored Context, and
 * writes use commit(), which is synchronous. Missing strings read back as "" and a missing version
 * as 0. Logging out overwrites token and expiry with "", so afterwards they read the same as if
 * never saved.
 */
package com.zalmevik.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;

public class PreferencesService {
	private Context context;
	public PreferencesService(Context context){
		this.context=context; 
	}
	
	/**
	 * Returns "" when the key was never saved.
	 */
	public String getValueByKey(String key){
		SharedPreferences preferences = context.getSharedPreferences("key",Context.MODE_PRIVATE);
		String value=preferences.getString(key, "");
		return value;
	}
	
	/**
	 * Shares the file with "token" and "expires_in", so saving under those names replaces the
	 * stored token values.
	 */
	public void saveValueByKey(String key,String value){
		SharedPreferences preferences = context.getSharedPreferences("key",Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 保存token
	 */
	public void save(String token, String expiresIn) {
		SharedPreferences preferences = context.getSharedPreferences("key",
				Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString("token", token);
		editor.putString("expires_in", expiresIn);
		editor.commit();
	}
	
	/**
	 * 获取token
	 */
	public Map<String, String> getPreferences() {
		// The map always has both keys, with "" for any value not yet saved.
		Map<String, String> params = new HashMap<String, String>();
		SharedPreferences preferences = context.getSharedPreferences("key",Context.MODE_PRIVATE);
		params.put("token", preferences.getString("token", ""));
		params.put("expires_in", preferences.getString("expires_in", ""));
		return params;
	}
	
	public int getVersion()
	{
		SharedPreferences preferences = context.getSharedPreferences("key",Context.MODE_PRIVATE);
		// Returns 0 until saveVersion has been called.
		int version = preferences.getInt("version", 0);
		return version;
	}
	
	public void saveVersion(int version)
	{
		SharedPreferences preferences = context.getSharedPreferences("key",Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt("version", version);
		editor.commit();
	}
	
	/**
	 * 退出登录，清空token
	 */
	public void exitLogin() {
		// Stores empty strings rather than removing the keys.
		save("", "");
	}
}
