/*
 * Shows, in a grid, the pictures from a named account's Tencent Weibo posts. A worker thread
 * started in onCreate signs an OAuth1 timeline request that asks only for posts with pictures. It
 * gathers every image address into a new list and swaps it into images, then posts INIT. On the
 * main thread the handler answers INIT by attaching a GridAdapter over that list, and answers
 * ERROR with a toast. Each cell loads its picture asynchronously into a file cache keyed by a
 * digest of the address.
 */
package com.zalmevik.weibo.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevik.news.R;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.weibo.qq.bean.Constants;
import com.zalmevik.weibo.qq.bean.Info;
import com.zalmevik.weibo.qq.bean.JsonBase;
import com.zalmevik.weibo.qq.bean.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

/**
 * 腾讯微博相册：帐号微博中的图片
 */
public class QQAlbum extends Activity {
	private static final int INIT = 0;
	private static final int ERROR = 3;
	private String name;
	/**
	 * The worker replaces this list whole rather than changing it in place. The adapter is created
	 * only after INIT, which follows the swap, so the grid never reads the initial empty list.
	 */
	private List<String> images = new ArrayList<String>();
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		name = getIntent().getStringExtra("name");
		((Button) findViewById(R.id.btnReturn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == INIT) {
					((GridView) findViewById(R.id.gridView)).setAdapter(new GridAdapter());
				} else {
					Toast.makeText(QQAlbum.this, getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 与QQWeibo相同，用OAuth1签名读取帐号的微博，只要带图片的（contenttype=4）
					CommonsHttpOAuthConsumer consumer = new CommonsHttpOAuthConsumer(Constants.CONSUMER_KEY[0], Constants.CONSUMER_SECRET[0]);
					consumer.setTokenWithSecret("YOUR_OAUTH_TOKEN", "YOUR_OAUTH_TOKEN_SECRET");
					Map<String, String> map = new HashMap<String, String>();
					map.put("format", "json");
					map.put("pageflag", "0");
					map.put("pagetime", "0");
					// One request for up to 70 posts, and no further pages are fetched, so the
					// grid shows pictures from that batch only.
					map.put("reqnum", "70");
					map.put("lastid", "0");
					map.put("name", name);
					map.put("type", "3");
					map.put("contenttype", "4");
					String jsonStr = new JsonUtil().getServerGetResult(consumer.sign(
							UrlUtils.buildUrlByQueryStringMapAndBaseUrl("http://open.t.qq.com/api/statuses/user_timeline", map)));
					JsonBase jsonBase = new Gson().fromJson(jsonStr, JsonBase.class);
					List<String> list = new ArrayList<String>();
					for (Info info : jsonBase.getData().getInfo()) {
						// Posts whose image list is null are skipped. A post with several pictures
						// adds all of them in order.
						if (info.getImage() != null) {
							list.addAll(info.getImage());
						}
					}
					images = list;
					handler.sendEmptyMessage(INIT);
				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}

	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AsyncImageView imageView = (AsyncImageView) convertView;
			// A new cell is built only when the grid has no view to recycle. The fixed 200 px
			// height and the centre crop keep all rows the same size.
			if (imageView == null) {
				imageView = new AsyncImageView(QQAlbum.this, null);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 200));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// The address used for both the download and the cache key is the stored one with "/0"
			// appended.
			String url = images.get(position) + "/0";
			String str_pathCache = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Cache/";
			// Setting the loading image first stops a recycled cell from showing its old picture
			// while the new one loads.
			imageView.setImageResource(R.drawable.jiazai);
			imageView.asyncLoadBitmapFromUrl(url, str_pathCache + new DigestPass().getDigestPassWord(url));
			return imageView;
		}
	}
}
