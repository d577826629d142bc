/*
 * Fetches JSON text over HTTP and keeps a copy on external storage. The main method either reads
 * the cached copy or fetches by GET or POST and writes the result to the cache. Both request
 * methods go through readResponse, which also accepts error bodies, and readStream, which decodes
 * the collected bytes as UTF-8. I/O failures come back as an empty string.
 */
package com.zalmevik.news.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import android.content.Context;
import android.os.Environment;

import com.zalmevik.news.R;

public class JsonUtil {

	/**
	 * fromCache为true时只读SD卡上为该url保存的副本；为false时联网获取（params不为null时POST表单），
	 * 保存到SD卡并返回。失败返回""。
	 */
	public String checkNetAndgetHttpJsonAndSaveSD(Context context, String url,
			Map<String, String> params, boolean fromCache) {
		// The cache read and the cache write use this same path under the app_name folder, named
		// by the DigestPass value for the url.
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.app_name)
				+ "/JsonCache/", new DigestPass().getDigestPassWord(url));
		if (fromCache) {
			try {
				return readStream(new FileInputStream(file));
			} catch (IOException e) {
				return "";
			}
		}
		// Any non-null params map, even an empty one, makes the request a POST.
		String result = params == null ? getServerGetResult(url)
				: getServerPostResult(url, params);
		// An empty result is not written, so a failed fetch leaves an earlier cached copy in
		// place; a failed write is only logged, and the fetched text is still returned.
		if (!result.equals("")) {
			try {
				// Creating the JsonCache folder first lets the FileOutputStream open when the
				// folder does not exist yet.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(result.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** GET请求，返回内容，失败返回"" */
	public String getServerGetResult(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			return readResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** POST表单（UTF-8编码），params可为null，失败返回"" */
	public String getServerPostResult(String url, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (body.length() > 0) {
						body.append('&');
					}
					// A null value is sent as an empty one; e.g. {q: "a b"} becomes q=a+b.
					String value = entry.getValue() == null ? "" : entry.getValue();
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			return readResponse(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	// 出错的回复（如新浪的{"error":...}）也返回其内容，由调用者判断
	private String readResponse(HttpURLConnection conn) throws IOException {
		// For codes of 400 and up getInputStream throws, so the error stream is read instead; it
		// can be null, which gives an empty result.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream()
				: conn.getInputStream();
		if (in == null) {
			return "";
		}
		return readStream(in);
	}

	private String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Decoding once at the end keeps multi-byte characters that span two reads intact.
		return out.toString("UTF-8");
	}
}
