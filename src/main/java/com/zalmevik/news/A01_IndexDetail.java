/*
 * Shows one news article. onCreate takes the article id from the launching intent, shows the
 * loading panel, wires the buttons and starts a background fetch. The worker thread downloads the
 * article JSON for that id and parses it with Gson into the shared info field. It then posts INIT
 * or ERROR to a handler made on the main thread. INIT fills the views from info. ERROR loads the
 * same server address into a WebView. The comment buttons pass the same id to the comment screens,
 * and the share button builds its text and local image path from info.
 */
package com.zalmevik.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.zalmevik.news.pojo.Index_info;
import com.zalmevik.news.util.CommonUtils;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.AsyncImageView;

import java.io.File;

/**
 * 新闻详细浏览
 */
public class A01_IndexDetail extends A00_MyExitActivity {

	/**
	 * error_view is loaded with the raw server address by showErrorView when fetching or parsing
	 * fails.
	 */
	private WebView webView, error_view;
	private ScrollView scroll;

	private TextView linear_title, linear_time, linear_content; // 标题，发布时间，内容
	private AsyncImageView linear_image;
	private Button btn1; // 写评论
	private Button btn2; // 分享
	private Button btnPinglun; // 查看评论

	/**
	 * Set once in onCreate, then reused in the fetch address, the error page address and both
	 * comment intents.
	 */
	private String id = null; // 从列表传递过来的id
	private Handler handler = null;
	/**
	 * Written by the worker thread before INIT is sent, then read on the main thread by
	 * initWebView and the share button.
	 */
	private Index_info info = null;

	// 数据加载完成
	private static final int INIT = 0;
	// 网络错误
	private static final int ERROR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a01_indexdetail);
		// 获取从列表传递过来的id
		id = getIntent().getStringExtra("id");
		// Starts with the loading panel visible and the content panel llbg hidden until the INIT
		// message arrives.
		setProgressBarShow(true);
		Button returnBtn = (Button) findViewById(R.id.btnReturn);
		returnBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				A01_IndexDetail.this.finish();
			}
		});
		// initUI must run before any handler message, because initWebView and showErrorView use
		// the views it looks up.
		initUI();
		initButton();
		initData();
	}

	/**
	 * true hides llbg and shows llloading; false does the reverse.
	 */
	private void setProgressBarShow(boolean isShow) {
		LinearLayout llbg = (LinearLayout) findViewById(R.id.llbg);
		RelativeLayout llloading = (RelativeLayout) findViewById(R.id.llloading);
		llbg.setVisibility(isShow ? View.GONE : View.VISIBLE);
		llloading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void initUI() {
		linear_title = (TextView) findViewById(R.id.linear_title);
		linear_time = (TextView) findViewById(R.id.linear_time);
		linear_image = (AsyncImageView) findViewById(R.id.linear_image);
		linear_content = (TextView) findViewById(R.id.linear_content);
		scroll = (ScrollView) findViewById(R.id.scroll);
		error_view = (WebView) findViewById(R.id.error_view);
	}

	private void initButton() {
		btnPinglun = (Button) findViewById(R.id.btnPinglun);
		btnPinglun.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 查看评论
				startActivity(new Intent(A01_IndexDetail.this,
						A01_IndexComment.class).putExtra("id", id));
			}
		});
		btn1 = (Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 写评论
				startActivity(new Intent(A01_IndexDetail.this,
						A01_IndexNewComment.class).putExtra("id", id));
			}
		});
		btn2 = (Button) findViewById(R.id.btn2);
		btn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Built the same way as the cache path in initWebView, so the shared image is the
				// file that the article view already cached.
				String str_pathCache = Environment.getExternalStorageDirectory()
						+ "/"
						+ getResources().getString(R.string.app_name)
						+ "/Cache/";
				// The file name is the DigestPass digest of the size-300 picture URL, the same key
				// that initWebView passes to asyncLoadBitmapFromUrl.
				File imagePath = new File(str_pathCache
						+ new DigestPass().getDigestPassWord(CommonUtils
								.getPicture(info.getVideoPic(), "300")));
				final OnekeyShare oks = new OnekeyShare();
				// 标题
				oks.setTitle(info.getTitle());
				// 分享文本
				oks.setText(info.getTitle() + "\r\n" + info.getSummary() + "\r\n"
						+ info.getWebUrl());
				// The share text holds title, summary and web URL on separate lines; the URL is
				// also set as the share link.
				oks.setUrl(info.getWebUrl());
				// 本地缓存的图片路径
				oks.setImagePath(imagePath.getAbsolutePath());
				oks.show(getApplicationContext());
			}
		});
	}

	private void initData() {

		// The no-argument Handler binds to the looper of the thread that creates it, here the main
		// thread, so handleMessage may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					setProgressBarShow(false);
					initWebView();
					break;
				case ERROR:
					// 显示web
					showErrorView();
					break;
				}
			};
		};
		getDate(0);
	}

	private void getDate(final int index) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 获取新闻详情
				try {
					// 执行联接获取数据等相关操作
					JsonUtil jsonUtil = new JsonUtil();
					// The request asks getDocumentById.do for this id; any exception from the
					// request or from parsing ends in the catch and sends ERROR.
					String jnf = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A01_IndexDetail.this,
							getResources().getString(R.string.serverPath)
									+ "getDocumentById.do?InfoId=" + id, null, false);
					Gson gson = new Gson();
					// info is assigned before INIT is sent, so the main thread reads the parsed
					// article when it handles INIT.
					info = gson.fromJson(jnf, Index_info.class);
					handler.sendEmptyMessage(INIT);

				} catch (Exception e) {

					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}

	// 初始化显示的数据
	private void initWebView() {
		String str_pathCache = Environment.getExternalStorageDirectory() + "/"
				+ getResources().getString(R.string.app_name) + "/Cache/";

		// 获取数据
		linear_title.setText(info.getTitle());
		try {
			// Keeps the first ten characters of the publish date, e.g. "yyyy-MM-dd HH:mm" becomes
			// "yyyy-MM-dd"; a shorter string throws, which is logged, and the time line keeps its
			// layout text.
			linear_time.setText("发布时间：" + info.getPublishDate().substring(0, 10)
					+ "        浏览量：" + info.getReadCount() + "次");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("test", "格式错误");
		}
		// Each backslash in the content becomes a line break, and the leading spaces indent the
		// first paragraph.
		linear_content.setText("        "
				+ info.getContent().replace("\\", "\r\n"));
		btnPinglun.setText(info.getReviewCount() + "评论");

		// An empty picture name hides the image view; otherwise the size-300 picture is loaded and
		// cached under its digest name.
		if (info.getVideoPic().equals("")) {
			linear_image.setVisibility(View.GONE);
		} else {
			linear_image.asyncLoadBitmapFromUrl(// 加载网络图片
					CommonUtils.getPicture(info.getVideoPic(), "300"),
					str_pathCache
							+ new DigestPass().getDigestPassWord(CommonUtils
									.getPicture(info.getVideoPic(), "300")));
		}
	}

	// 显示错误页面
	private void showErrorView() {
		// Hides only the loading panel; llbg stays hidden from setProgressBarShow(true), so the
		// scroll view with the error page is what shows.
		findViewById(R.id.llloading).setVisibility(View.GONE);
		scroll.setVisibility(View.VISIBLE);
		error_view.loadUrl(getResources().getString(R.string.serverPath)
				+ "getDocumentById.do?InfoId=" + id);
	}
}
