/*
 * Single-method callback for reporting a download size as an int.
 */
package com.zalmevik.news.videos;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
