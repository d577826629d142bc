/*
 * Builds a GET URL by appending the map's entries as URL-encoded key=value pairs, in the map's
 * iteration order.
 */
package com.zalmevik.weibo.qq.bean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

	/**
	 * 把参数拼成查询串接在 baseUrl 后：baseUrl?k1=v1&k2=v2
	 */
	public static String buildUrlByQueryStringMapAndBaseUrl(String baseUrl, Map<String, String> params)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder(baseUrl).append("?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// '&' goes before every pair but the first, detected by the trailing '?'. An empty map
			// leaves baseUrl followed by a lone '?'.
			if (sb.charAt(sb.length() - 1) != '?') {
				sb.append("&");
			}
			sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
