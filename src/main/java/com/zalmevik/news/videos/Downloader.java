/*
 * Downloads one file over HTTP with several threads. The constructor requests the URL once to
 * learn its length. download then sizes the target file, gives each thread a contiguous byte range
 * that it fetches with a Range request and writes at its offset, waits for the threads, and
 * rethrows a stored failure. Progress from all threads is summed under one lock before it reaches
 * the listener. stop sets a flag that the threads check between reads.
 */
package com.zalmevik.news.videos;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：文件按线程数分段，每个线程用 Range 请求取一段，写入 saveDir 下与 URL 最后一段同名的文件
 */
public class Downloader {
	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private int fileSize;
	private int downloadSize = 0;
	/**
	 * volatile so that worker threads see a stop() made on another thread.
	 */
	private volatile boolean stopped = false;

	public Downloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws IOException {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		fileSaveDir.mkdirs();
		// The file takes the text after the last '/', e.g. .../v/clip.mp4 becomes clip.mp4 in
		// fileSaveDir.
		this.saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		// 只读响应头里的文件长度
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		// This network request blocks the calling thread. A non-200 reply ends construction with
		// IOException, and so does a length of zero or less, including -1 when the server sends
		// none.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		this.fileSize = conn.getContentLength();
		conn.disconnect();
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 取消下载：各线程不再写入，download 结束时删除没下完的文件
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * 下载整个文件，每收到一块数据就把累计的字节数报给 listener，返回下载的总字节数
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Sizing the file first lets each thread seek to its own offset and write on its own.
		file.setLength(fileSize);
		file.close();
		// Ceiling division, so threadNum must be at least 1. e.g. fileSize 10 with 3 threads gives
		// block 4 and ranges 0-3, 4-7, 8-9; fileSize 2 with 3 threads gives 0-0, 1-1 and an empty
		// 2-1 that run skips.
		int block = (fileSize + threadNum - 1) / threadNum;
		DownloadThread[] threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			threads[i] = new DownloadThread(i * block, Math.min(fileSize, (i + 1) * block) - 1, listener);
			threads[i].start();
		}
		for (int i = 0; i < threadNum; i++) {
			threads[i].join();
			if (threads[i].error != null) {
				// error is read only after join, so the value the thread stored is visible here.
				throw threads[i].error;
			}
		}
		if (stopped) {
			saveFile.delete();
		}
		// After a stop this counts only the bytes received, which can be less than fileSize.
		return downloadSize;
	}

	/**
	 * Synchronized so that concurrent threads add correctly; the listener runs on the worker
	 * thread, inside the lock, and gets the running total.
	 */
	private synchronized void append(int size, DownloadProgressListener listener) {
		downloadSize += size;
		listener.onDownloadSize(downloadSize);
	}

	private class DownloadThread extends Thread {
		private int start, end;
		private DownloadProgressListener listener;
		private Exception error;

		DownloadThread(int start, int end, DownloadProgressListener listener) {
			this.start = start;
			this.end = end;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (start > end) {
				return;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				// Range ends are inclusive; a server that answers 200 instead of 206 is treated as
				// an error.
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("HTTP " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
				file.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				while (!stopped && (len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					append(len, listener);
				}
				file.close();
				in.close();
			} catch (Exception e) {
				error = e;
			}
		}
	}
}
