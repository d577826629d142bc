package com.zalmevik.news.videos;

/**
 * 视频下载管理（A03_ShiPinDetail 只持有它的引用，下载由 Downloader 完成）
 */
public class DownManager {
}
