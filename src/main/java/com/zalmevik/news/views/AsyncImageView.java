/*
 * An ImageView that loads an image from a URL. It uses the cache file when one exists; otherwise
 * it downloads on a new thread, writes the cache and posts the bitmap back through a Handler. The
 * url field holds the latest request, so a reused view ignores results for older ones. Subclasses
 * change how the bitmap is shown by overriding showBitmap.
 */
package com.zalmevik.news.views;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 异步加载网络图片的ImageView，图片缓存在cacheFile
 */
public class AsyncImageView extends ImageView {

	/**
	 * Created with the view, so posted work runs on the thread that built it, normally the UI
	 * thread.
	 */
	private Handler handler = new Handler();
	// 当前要显示的地址，列表中复用的控件只显示最后一次请求的图片
	private String url;

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void asyncLoadBitmapFromUrl(final String url, final String cacheFile) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		this.url = url;
		if (new File(cacheFile).exists()) {
			// A cache hit decodes the file synchronously on the calling thread.
			showBitmap(BitmapFactory.decodeFile(cacheFile));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = download(url, cacheFile);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						// e.g. a recycled row asked for image A and then B shows only B, even if A
						// finishes last.
						if (url.equals(AsyncImageView.this.url)) {
							showBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	/** 显示加载到的图片 */
	protected void showBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	/** 下载图片并写入缓存文件（路径为空或无法写入时只显示不缓存） */
	private Bitmap download(String url, String cacheFile) {
		byte[] data;
		try {
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		if (!cacheFile.equals("")) {
			try {
				File file = new File(cacheFile);
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Decoding the bytes already in memory still yields the image after a failed cache write;
		// bytes that are not an image decode to null and are never shown.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
