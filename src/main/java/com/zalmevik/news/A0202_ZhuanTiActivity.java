/*
 * Shows a topic list for channel 6076 with the same loading scheme as the news list, but without a
 * picture flipper. onCreate shows a loading panel, and a synchronous first load posts INIT. A
 * worker thread then loads from the network and posts INIT, REF, ADD or ERROR to a Handler on the
 * main thread. listView, the adapter and the refresh, load-more and click listeners are set up
 * only when INIT is handled, so the list responds only after the first load that reaches INIT.
 * pageIndex, isGoingAdd and listViewList are shared by all loads and the adapter.
 */
package com.zalmevik.news;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevik.news.pojo.Index_BaseJson;
import com.zalmevik.news.pojo.Index_info;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.news.views.MyListViewCom;

import java.util.List;

/**
 * A0202_ZhuanTiActivity 加载数据 关于专题列表
 */
public class A0202_ZhuanTiActivity extends A00_MyExitActivity {
	/**
	 * The parsed page of the synchronous first load.
	 */
	private Index_BaseJson jsonBase;
	/**
	 * The adapter reads this on every call, so replacing it or appending to it and then notifying
	 * updates the rows.
	 */
	private List<Index_info> listViewList;
	private Handler handler = null;
	private MyListViewCom listView = null;
	private MyListViewAdapter listAdapter = null;
	// 当前页数
	private int pageIndex = 1;
	// 是否可以加载更多
	private boolean isGoingAdd = true;

	// handler状态
	private static final int INIT = 0;
	/**
	 * Load types double as message codes; CACHE has no handler work since the synchronous load
	 * posts INIT itself.
	 */
	private static final int REF = 1;
	private static final int ADD = 2;
	private static final int ERROR = 3;
	private static final int CACHE = 4;

	/**
	 * Uses the same layout as the news list. initUi does nothing here, so listView stays null
	 * until the first INIT is handled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0201_xinwen);
		setProgressBarShow(true);
		initUi();
		initData();
	}
	/**
	 * 初始化界面
	 */
	private void initUi(){
	}
	/**
	 * 设置等待进度条
	 * @param show boolean
	 */
	private void setProgressBarShow(boolean show) {
		// Shows llloading when show is true and llbg otherwise.
		RelativeLayout ll_bg = (RelativeLayout) findViewById(R.id.llbg);
		RelativeLayout ll_loading = (RelativeLayout) findViewById(R.id.llloading);
		ll_bg.setVisibility(show ? View.GONE : View.VISIBLE);
		ll_loading.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created on the main thread, so messages from the synchronous load and from workers are
		// all handled there.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					listViewList = (List<Index_info>) msg.obj;
					// With no items a toast says so, and the empty list is shown, to be pulled
					// to refresh.
					if (listViewList.size() < 1) {
						Toast.makeText(A0202_ZhuanTiActivity.this.getParent(),
								"暂无信息", 2000).show();
					}
					// Finds listView and sets the adapter and listeners; this must precede the
					// paging calls below, which use listView.
					initListView();
					// isGoingAdd comes from the load that posted this message: 10 items keep the
					// load-more row, fewer hide it.
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
				case CACHE:
					break;
				case REF:
					// Only the field is swapped; the adapter reads it on each call, so the notify
					// below shows the new page.
					listViewList = (List<Index_info>) msg.obj;
					listView.fenYeReset();
					listView.onRefreshComplete();
					listAdapter.notifyDataSetChanged();
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
				case ADD:
					// The page reached is counted only once it is appended, so a failed
					// load-more asks for the same page again.
					pageIndex += 1;
					listViewList.addAll((List<Index_info>) msg.obj);
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					break;
				case ERROR:
					// A failed load gives back the pull head, the "more" row and the screen.
					if (listView != null) {
						listView.onRefreshComplete();
						if (isGoingAdd) {
							listView.onFenyeComplete();
						}
					}
					setProgressBarShow(false);
					Toast.makeText(A0202_ZhuanTiActivity.this.getParent(),
							getResources().getString(R.string.netWorkError),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// 先尝试获取缓存并初始化
		getDate(CACHE);
		getDate(INIT);
		
	}

	/**
	 * CACHE runs inline with the last argument true and posts INIT, ignoring any failure. Other
	 * types fetch on a new thread with the flag false and post their own type, or ERROR if
	 * anything throws.
	 */
	private void getDate(final int loadType) {
		if (loadType == CACHE) {
			try {
				JsonUtil jsonUtil = new JsonUtil();
				String jsonContent = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0202_ZhuanTiActivity.this,getResources().getString(R.string.serverPath)+ "getDocumentListByChannelId.do?channelId=6076&PageSize=10&PageIndex="+ pageIndex,null, true);
				Gson gson = new Gson();
				jsonBase = gson.fromJson(jsonContent, Index_BaseJson.class);
				listViewList = jsonBase.getInfoList();
				
				// 如果读取的数据不足10条，不可加载更多
				if (jsonBase.getInfoList().size() < 10) {
					isGoingAdd = false;
				} else {
					isGoingAdd = true;
				}

				handler.obtainMessage(INIT, listViewList).sendToTarget();
			} catch (Exception e) {

			}
		} else {
			// 如果是刷新，则把页数置1
			if (loadType == REF) {
				// Set before the worker starts, so its first request asks for page 1.
				pageIndex = 1;
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						JsonUtil jsonUtil = new JsonUtil();
						// 加载数据
						String jsonContent = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0202_ZhuanTiActivity.this,getResources().getString(R.string.serverPath)+ "getDocumentListByChannelId.do?channelId=6076&PageSize=10&PageIndex="+ pageIndex, null,false);
						Gson gson = new Gson();
						// Each load keeps its own result: a refresh and a load-more may run at once.
						Index_BaseJson jsonBase = gson.fromJson(jsonContent, Index_BaseJson.class);
						// 如果是加载更多，页数加一
						if (loadType == ADD) {
							// ADD asks for the next page; the handler appends it to the list.
							jsonContent = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0202_ZhuanTiActivity.this,getResources().getString(R.string.serverPath)+ "getDocumentListByChannelId.do?channelId=6076&PageSize=10&PageIndex="+ (pageIndex + 1), null,false);
							// For ADD the page read above is replaced by page pageIndex + 1: with
							// pageIndex 1, page 2 is fetched, and pageIndex becomes 2 only once
							// the handler appends it.
							jsonBase = gson.fromJson(jsonContent,Index_BaseJson.class);
						}
						// 如果读取的数据不足10条，不可加载更多
						if (jsonBase.getInfoList().size() < 10) {
							isGoingAdd = false;
						} else {
							isGoingAdd = true;
						}
						// Message codes equal the load types, so the handler runs the matching
						// branch on the main thread, where INIT and REF replace the list with the
						// page and ADD appends it.
						handler.obtainMessage(loadType, jsonBase.getInfoList()).sendToTarget();
					} catch (Exception e) {
						// ERROR carries no data, so the list keeps its earlier rows.
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}
	}

	/**
	 * 初始化mListView下拉加载
	 */
	private void initListView() {
		// 初始化listview
		listView = (MyListViewCom) findViewById(R.id.listview);

		// INIT can be handled twice, after the synchronous load and after the worker; the second
		// time only notifies, so the adapter is set once. The listeners below are set again on
		// each INIT.
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		} else {
			listAdapter = new MyListViewAdapter();
			listView.setAdapter(listAdapter);
		}

		// 设置刷新监听
		listView.setonRefreshListener(new MyListViewCom.OnRefreshListener() {
			public void onRefresh() {
				getDate(REF);
			}
		});

		// 设置加载更多监听
		listView.setLastItemOnclickLinsner(new MyListViewCom.RefreshListViewLastItemOnclickLinsner() {
			public void onRefresh() {
				getDate(ADD);
			}
		});

		// listview item click
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 最后一项为加载更多，不跳转
				if (arg2 == (listView.getCount() - 1)) {
				} else {
					// The rows follow one header position, so position 1 opens listViewList item
					// 0.
					Intent intent = new Intent();
					intent.setClass(A0202_ZhuanTiActivity.this,
							A01_IndexDetail.class);
					intent.putExtra("id", listViewList.get(arg2 - 1).getId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 自定义适配器
	 */
	class MyListViewAdapter extends BaseAdapter {
		/**
		 * Rows come from the current listViewList.
		 */
		public int getCount() {
			return listViewList.size();
		}

		/**
		 * Returns the position, not the item; row data is read from listViewList by position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none is recycled, and its views are cached in a
			// ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.a02_listview_item, null);
				holder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageView);
				holder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
				holder.textView2 = (TextView) convertView.findViewById(R.id.textview2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The image cache file lies under external storage, in the app_name folder's Cache/
			// directory, named by DigestPass from the picture URL.
			String str_pathCache =Environment.getExternalStorageDirectory() + "/"
					+ getResources().getString(R.string.app_name)+ "/Cache/";
			// 加载图片
			holder.imageView.setVisibility(View.GONE);
			// Any non-empty picture URL is loaded; the image was hidden first so a recycled row
			// does not keep the previous picture.
			if(!listViewList.get(position).getVideoPic().equals("")){
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.asyncLoadBitmapFromUrl(
						listViewList.get(position).getVideoPic(),
						str_pathCache
								+ new DigestPass().getDigestPassWord(listViewList
										.get(position).getVideoPic()));
			}
			holder.textView1.setText(listViewList.get(position).getTitle());
			holder.textView2.setText(listViewList.get(position).getSummary());
			return convertView;
		}

		public final class ViewHolder {
			public AsyncImageView imageView;
			public TextView textView1;
			public TextView textView2;
		}
	}
	
}
