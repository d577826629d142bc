/*
 * Shows a two-level video list for one channel: the channel id and title come from the launching
 * intent, the sub-category list is fetched from the server's getSubVideoList.do endpoint and
 * parsed with Gson, and each sub-category row holds an inner list that lays out its videos two per
 * line. Data reaches the screen only through the handler created in initData. Both the synchronous
 * fetch on the UI thread and the later fetch on a worker thread post an INIT message carrying the
 * list, and handleMessage stores that list in listViewList and binds or refreshes the outer
 * adapter. Both adapters read the activity's listViewList directly, so replacing that field and
 * notifying the adapter is enough to redraw. Tapping a video opens A03_ShiPinDetail with that
 * video as an extra.
 */
package com.zalmevik.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevik.news.pojo.ShiPinList_BaseJson;
import com.zalmevik.news.pojo.ShiPinList_VideoList;
import com.zalmevik.news.pojo.ShiPinList_info;
import com.zalmevik.news.util.CommonUtils;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.AsyncImageViewBac;
import com.zalmevik.news.views.ThisListView;

import java.util.List;

/**
 * Description: 海信视频列表页
 */
public class A03_HaiXinShiPinList extends A00_MyExitActivity {

	/**
	 * Created in initData on the UI thread with no explicit Looper, so it binds to the main looper
	 * and every handleMessage call runs there; it must exist before getDate runs, since both fetch
	 * paths post to it.
	 */
	private Handler handler = null;
	private String id;// 紧接着上一级传过来的id
	private ShiPinList_BaseJson jsonBase;// 解析后的最底层json
	/**
	 * Sub-category rows read by MyListViewAdapter; replaced in the INIT case of handleMessage, or
	 * by the synchronous CACHE fetch, which already runs on the UI thread.
	 */
	private List<ShiPinList_info> listViewList;// 要实现在listview显示的信息
	/**
	 * Overwritten in MyListViewAdapter.getView with the list of the row bound most recently;
	 * VideoAdapter keeps its own list in a field of the same name.
	 */
	private List<ShiPinList_VideoList> videoList;// 实现在gridview中显示的信息
	private ListView listView = null;
	private MyListViewAdapter listAdapter = null;// listview的适配器

	/**
	 * Message codes shared by getDate and handleMessage; CACHE and ADD have no action in the
	 * handler, and the cache fetch reports its result as INIT.
	 */
	private static final int ADD = 2;
	private static final int ERROR = 3;
	private static final int CACHE = 4;
	private static final int INIT = 0;
	private static final int REF = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a03_haixinshipinlist);
		// The loading layout stays shown until the INIT or REF case of handleMessage hides it.
		setProgressBarShow(true);
		Button btnReturn = ((Button) findViewById(R.id.btnReturn));
		btnReturn.setOnClickListener(new Button.OnClickListener() {// 创建监听
					public void onClick(View v) {
						A03_HaiXinShiPinList.this.finish();
					}
				});
		// Read before initData because getDate appends this id to the request URL as channelId; a
		// missing extra gives a null id, which string concatenation turns into the text null.
		this.id = getIntent().getStringExtra("id");
		this.initUi();
		this.initData();
	}

	/**
	 * 初始化UI.
	 */
	private void initUi() {
		String titlename = getIntent().getStringExtra("title");
		TextView title = (TextView) findViewById(R.id.titlename);
		title.setText(titlename);
	}

	/**
	 * loading动画展示函数
	 */
	private void setProgressBarShow(boolean isShow) {
		RelativeLayout body = (RelativeLayout) findViewById(R.id.llbg);
		RelativeLayout loading = (RelativeLayout) findViewById(R.id.llloading);
		// Body and loading layout are toggled as a pair, so exactly one of them is visible at a
		// time.
		body.setVisibility(isShow ? View.GONE : View.VISIBLE);
		loading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 初始化控件数据的函数
	 */
	private void initData() {
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both fetches end here; when the synchronous fetch succeeds, its message is
				// queued before the worker thread starts, so it is handled first and the network
				// list then replaces it.
				case INIT:
					listViewList = (List<ShiPinList_info>) msg.obj;
					if (listViewList.size() < 1) {// 如果没数据就显示暂无信息
						Toast.makeText(A03_HaiXinShiPinList.this,
								"暂无信息", 2000).show();
					} else {
						// 调用视频列表显示函数
						A03_HaiXinShiPinList.this.initListView();
						setProgressBarShow(false);
					}
					break;
				case ADD:
					break;
				case CACHE:
					break;
				case REF:
					setProgressBarShow(false);
					break;
				// Sent only when the worker thread's fetch or parse throws; the cache path
				// swallows its own exceptions instead.
				case ERROR:
					Toast.makeText(A03_HaiXinShiPinList.this,
							getResources().getString(R.string.netWorkError),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}

		};
		// 设置初始化数据//先加载本地再获取最新
		this.getDate(CACHE);// 首先加载本地
		this.getDate(INIT);// 然后获取最新
	}

	/**
	 * 获得数据的管理函数 外部调用方法
	 */
	private void getDate(final int type) {// 根据传来的type判断 改值并且调用子线程
		// Runs the request on the calling UI thread with true as the last argument; the else
		// branch makes the same request on a new thread with false, and that argument is the only
		// difference in the call.
		if (type == CACHE) {
			try {
				JsonUtil jpu = new JsonUtil();
				String data = jpu
						.checkNetAndgetHttpJsonAndSaveSD(
								this,
								this.getResources().getString(
										R.string.serverPath)
										+ "getSubVideoList.do?channelId="
										+ id, null, true);
				// 此时：data是返回的最底层Json 解析最底层Json
				Gson gson = new Gson();
				// The parsed list is stored in listViewList at once and then sent as msg.obj, so
				// handleMessage assigns the same reference again.
				this.jsonBase = gson.fromJson(data, ShiPinList_BaseJson.class);
				// 此时 jsonBase是最底层Json
				// 用上面的最底层json来获取具体的json(实质是listview的子项)
				this.listViewList = jsonBase.getSubCata();
				// 发送消息给handle表示初始化数据完成
				this.handler.obtainMessage(INIT, listViewList).sendToTarget();// =====INIT=0
													// 调用initListView();
			} catch (Exception e) {
			}
		} else {// type==REF type==ADD == INIT
			// Every type other than CACHE goes here, and the type is forwarded unchanged as
			// msg.what: INIT rebinds the list, while REF only hides the loading layout and leaves
			// the fetched list unused.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JsonUtil jpu = new JsonUtil();
						String data = jpu.checkNetAndgetHttpJsonAndSaveSD(
								A03_HaiXinShiPinList.this, getResources()
										.getString(R.string.serverPath)
										+ "getSubVideoList.do?channelId="
										+ id, null, false);
						// 此时：data是返回的最底层Json 解析最底层Json
						Gson gson = new Gson();

						// jsonBase is written on the worker thread. The list goes to the handler
						// with its message and replaces the shown one only on the UI thread.
						jsonBase = gson.fromJson(data,
								ShiPinList_BaseJson.class);
						// 此时 jsonBase是最底层Json
						// 用上面的最底层json来获取具体的json(实质是listview的子项)

						// 发送消息给handle表示初始化数据完成或刷新
						handler.obtainMessage(type, jsonBase.getSubCata()).sendToTarget();
					} catch (Exception e) {// 如果有异常则发送错误显示
						System.out.println("这里有了异常");
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}
	}

	/**
	 * 适配器显示数据函数
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.listview);
		// 如果已经存在就直接更新数据源
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();// 更新数据源
		} else {
			listAdapter = new MyListViewAdapter();
			listView.setAdapter(listAdapter);
		}
	}

	/**
	 * Indexes the activity-level videoList, which holds the videos of whichever outer row was
	 * bound last.
	 */
	public void goAlbum(int positon) {
		Intent intent = new Intent();
		intent.setClass(A03_HaiXinShiPinList.this, A03_ShiPinDetail.class);
		intent.putExtra("video", videoList.get(positon));
		startActivity(intent);
	}

	/**
	 * The video is passed as a single extra named video, so its type must be Serializable or
	 * Parcelable for putExtra to accept it.
	 */
	public void goAlbum(ShiPinList_VideoList video) {
		Intent intent = new Intent();
		intent.setClass(A03_HaiXinShiPinList.this, A03_ShiPinDetail.class);
		intent.putExtra("video", video);
		startActivity(intent);
	}

	/**
	 * One row per sub-category: a name and a nested ThisListView whose own adapter shows that
	 * sub-category's videos.
	 */
	class MyListViewAdapter extends BaseAdapter {
		public final class ViewHolder {
			public TextView textView1;
			public ThisListView videolistview;
		}

		@Override
		public int getCount() {
			return listViewList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the sub-category object.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their holder in the view tag, so the lookups by id happen only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.a03_haixinshipinlist_listviewitem, null);
				holder.textView1 = (TextView) convertView
						.findViewById(R.id.textview1);
				holder.videolistview = (ThisListView) convertView
						.findViewById(R.id.videolistview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView1.setText(listViewList.get(position).getName());

			videoList = null;
			// 获取在gridview中显示的具体信息
			videoList = listViewList.get(position).getVideoList();
			// A fresh VideoAdapter is made on every bind because a recycled row may have shown
			// another sub-category's videos.
			VideoAdapter videoAdapter = new VideoAdapter(videoList);
			holder.videolistview.setAdapter(videoAdapter);
			// Called after setAdapter so it works on the new adapter's rows.
			Utility.setListViewHeightBasedOnChildren(holder.videolistview);
			return convertView;
		}
	}

	/**
	 * Holds the two halves of one video row: the fields ending in 1 are for the left video, those
	 * ending in 2 for the right.
	 */
	public final class MyGridViewHolder {
		public LinearLayout layout1;
		public LinearLayout layout2;
		public AsyncImageViewBac imageView1;
		public AsyncImageViewBac imageView2;
		public TextView textView_name1;
		public TextView textView_name2;
		public ImageView imageviewbb1;
		public ImageView imageviewbb2;
	}

	/**
	 * 每行显示两个视频的适配器
	 */
	class VideoAdapter extends BaseAdapter {
		/**
		 * Shadows the activity's videoList, so the click listeners below read this row's list and
		 * not whichever list was bound last.
		 */
		private List<ShiPinList_VideoList> videoList;

		public VideoAdapter(List<ShiPinList_VideoList> videoList) {
			int odd = videoList.size() % 2;
			this.videoList = videoList;
		}

		@Override
		public int getCount() {

			// Two videos per row, rounded up: 5 videos give 5/2+1 = 3 rows, 4 give 2, and an empty
			// list gives 0.
			return videoList.size() % 2 == 0 ? videoList.size() / 2
					: videoList.size() / 2 + 1;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			MyGridViewHolder holder = null;
			if (convertView == null) {
				holder = new MyGridViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.a02_home_listview_girditem, null);
				holder.layout1 = (LinearLayout) convertView
						.findViewById(R.id.lin1);
				holder.layout2 = (LinearLayout) convertView
						.findViewById(R.id.lin2);

				holder.imageView1 = (AsyncImageViewBac) convertView
						.findViewById(R.id.imageView1);
				holder.imageView2 = (AsyncImageViewBac) convertView
						.findViewById(R.id.imageView2);
				holder.textView_name1 = (TextView) convertView
						.findViewById(R.id.textview1);
				holder.textView_name2 = (TextView) convertView
						.findViewById(R.id.textview2);
				holder.imageviewbb1 = (ImageView) convertView
						.findViewById(R.id.imageviewbbb1);
				holder.imageviewbb2 = (ImageView) convertView
						.findViewById(R.id.imageviewbbb2);
				convertView.setTag(holder);
			} else {
				holder = (MyGridViewHolder) convertView.getTag();
			}

			String str_pathCache;
			// Cache directory under external storage, named after the app; each image's cache file
			// name is the DigestPass digest of its picture URL string, appended to this path.
			str_pathCache = Environment.getExternalStorageDirectory() + "/"
					+ getResources().getString(R.string.app_name) + "/Cache/";
			// True only for the last row of an odd-sized list: with 5 videos, 5/2 is 2, so
			// position 2 passes (3 > 2) and shows only video 4, while positions 0 and 1 go to the
			// two-video branch.
			if (videoList.size() % 2 != 0
					&& position + 1 > videoList.size() / 2) {
				if (videoList.size() % 2 == 1) {
					// A recycled row may have shown a right-hand video, so the right half is
					// hidden here and made visible again in the two-video branch.
					holder.layout2.setVisibility(View.GONE);

					// The default background is set on each bind, before the asynchronous load
					// starts, so a recycled view is reset first.
					holder.imageView1
							.setBackgroundResource(R.drawable.movie_default);

					// The picture URL goes through CommonUtils.getPicture with 300, and the same
					// URL string, digested, names its cache file.
					holder.imageView1.asyncLoadBitmapFromUrl(CommonUtils
							.getPicture(videoList.get(position * 2)
									.getVideoPic(), "300"), str_pathCache
							+ new DigestPass().getDigestPassWord(videoList
									.get(position * 2).getVideoPic()));
					holder.textView_name1.setText(videoList.get(position * 2)
							.getTitle());

					// Listeners are set on every bind because a recycled row keeps the listener of
					// the position it showed before; position is final, so each listener keeps its
					// own row.
					holder.layout1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							goAlbum(videoList.get(position * 2));
						}
					});
				}

				else {
					holder.layout2.setVisibility(View.VISIBLE);
					holder.imageView1
							.setBackgroundResource(R.drawable.movie_default);
					holder.imageView1.asyncLoadBitmapFromUrl(CommonUtils
							.getPicture(videoList.get(position * 2)
									.getVideoPic(), "300"), str_pathCache
							+ new DigestPass().getDigestPassWord(videoList
									.get(position * 2).getVideoPic()));
					holder.textView_name1.setText(videoList.get(position * 2)
							.getTitle());

					holder.imageView2
							.setBackgroundResource(R.drawable.movie_default);
					holder.imageviewbb2.setVisibility(View.INVISIBLE);
					if (!videoList.get(position * 2 + 1).getVideoPic()
							.equals("")) {
						holder.imageviewbb2.setVisibility(View.VISIBLE);
					}
					holder.imageView2.asyncLoadBitmapFromUrl(CommonUtils
							.getPicture(videoList.get(position * 2 + 1)
									.getVideoPic(), "300"), str_pathCache
							+ new DigestPass().getDigestPassWord(videoList.get(
									position * 2 + 1).getVideoPic()));
					holder.textView_name2.setText(videoList.get(position * 2 + 1).getTitle());

					holder.layout1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							goAlbum(videoList.get(position * 2));
						}
					});

					holder.layout2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							goAlbum(videoList.get(position * 2 + 1));
						}
					});

				}
			}

			// 一行两个视频都显示
			else {

				// Row p shows videos 2p and 2p+1, so row 1 shows indices 2 and 3; this branch runs
				// for every row of an even-sized list and for every row but the last of an
				// odd-sized one.
				holder.layout2.setVisibility(View.VISIBLE);
				holder.imageView1.setBackgroundResource(R.drawable.movie_default);
				holder.imageView1.asyncLoadBitmapFromUrl(CommonUtils
						.getPicture(
								videoList.get(position * 2).getVideoPic(),
								"300"), str_pathCache
						+ new DigestPass().getDigestPassWord(videoList.get(
								position * 2).getVideoPic()));
				holder.textView_name1.setText(videoList.get(position * 2).getTitle());

				holder.imageView2.setBackgroundResource(R.drawable.movie_default);
				holder.imageView2.asyncLoadBitmapFromUrl(CommonUtils
						.getPicture(
								videoList.get(position * 2 + 1).getVideoPic(),
								"300"), str_pathCache
						+ new DigestPass().getDigestPassWord(videoList.get(
								position * 2 + 1).getVideoPic()));
				holder.textView_name2.setText(videoList.get(position * 2 + 1)
						.getTitle());

				holder.layout1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						goAlbum(videoList.get(position * 2));
					}
				});

				// The right half gets its listener only in this branch; in the single-video branch
				// it is GONE, so an old listener left on it receives no taps.
				holder.layout2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						goAlbum(videoList.get(position * 2 + 1));
					}
				});
			}

			return convertView;
		}
	}
}
