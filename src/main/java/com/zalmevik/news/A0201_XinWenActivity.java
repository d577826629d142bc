/*
 * Shows a news list for channel 6075, with a picture flipper added as an extra list header.
 * onCreate shows a loading panel and wires the list listeners, then getDate parses a first page on
 * the main thread and starts a network load on a worker thread. Every load ends in a Handler
 * message whose code equals its load type, so list changes, paging-row state and toasts all run on
 * the main thread. listViewList, titleList, pageIndex and isGoingAdd are shared by the loads and
 * the adapter, which reads listViewList live. A pull refresh goes back to page 1, and each
 * load-more appends the next 10-item page.
 */
package com.zalmevik.news;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.zalmevik.news.util.CommonUtils;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.news.views.MyListViewCom;
import com.zalmevik.news.views.TextGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * A0201_XinWenActivity 加载数据 关于新闻列表
 */
public class A0201_XinWenActivity extends A00_MyExitActivity {
	/**
	 * Parsed responses of the synchronous first load: the 10-item list page and the 5-item page
	 * used for flipper slides.
	 */
	private Index_BaseJson jsonBase,jsonBaseTitle;
	/**
	 * The adapter reads listViewList on every call, so replacing it or appending to it and then
	 * notifying changes the rows; titleList feeds the flipper slides.
	 */
	private List<Index_info> listViewList,titleList;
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
	 * Load types double as message codes. CACHE has no handler work because the synchronous load
	 * posts INIT itself, and ERROR is sent only by a failed worker load.
	 */
	private static final int REF = 1;
	private static final int ADD = 2;
	private static final int ERROR = 3;
	private static final int CACHE = 4;

	/**
	 * initUi must run before initData because the first INIT message uses listView; that message
	 * is queued on the main thread, so it is handled only after onCreate returns.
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
		// 初始化listview
		listView = (MyListViewCom) findViewById(R.id.listview);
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
					// Positions include two header rows (the one the list starts with and the
					// flipper), so position 2 opens listViewList item 0.
					Intent intent = new Intent();
					intent.setClass(A0201_XinWenActivity.this,
							A01_IndexDetail.class);
					intent.putExtra("id", listViewList.get(arg2 - 2).getId());
					startActivity(intent);
				}
			}
		});
	}
	/**
	 * 设置等待进度条
	 * @param show boolean
	 */
	private void setProgressBarShow(boolean show) {
		// Shows llloading when show is true and llbg otherwise, never both at once.
		RelativeLayout ll_bg = (RelativeLayout) findViewById(R.id.llbg);
		RelativeLayout ll_loading = (RelativeLayout) findViewById(R.id.llloading);
		ll_bg.setVisibility(show ? View.GONE : View.VISIBLE);
		ll_loading.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Created on the main thread with its looper, so both the synchronous load and worker
		// threads post here and every view change happens on the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					listViewList = (List<Index_info>) msg.obj;
					// With no items a toast says so, and the empty list is shown, to be pulled
					// to refresh.
					if (listViewList.size() < 1) {
						Toast.makeText(A0201_XinWenActivity.this.getParent(), "暂无信息",
								2000).show();
					}
					// The flipper must exist before initListView adds flipperview as a header.
					// INIT can arrive twice, first from the synchronous load and then from the
					// worker, and the second pass only refills and refreshes.
					initflipper(INIT);
					initListView();
					// isGoingAdd was set by the load that posted this message: a page of 10 items
					// keeps the load-more row, a page of 7 hides it.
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
					// Only the field is swapped; since the adapter reads listViewList on each
					// call, the notify below shows the new page.
					listViewList = (List<Index_info>) msg.obj;
					initflipper(REF);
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
					// A failed refresh or load-more gives back the pull head and the "more" row.
					listView.onRefreshComplete();
					if (isGoingAdd) {
						listView.onFenyeComplete();
					}
					Toast.makeText(A0201_XinWenActivity.this.getParent(),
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
	 * CACHE runs inline on the calling thread with the last argument true, then posts INIT; any
	 * failure there is ignored, so the screen waits for the worker's INIT. Every other type
	 * fetches on a new thread with the flag false and posts its own type, or ERROR if anything
	 * throws.
	 */
	private void getDate(final int loadType) {
		if (loadType == CACHE) {
			try {
				JsonUtil jsonUtil = new JsonUtil();
				String jsonContent = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0201_XinWenActivity.this,getResources().getString(R.string.serverPath)+ "getDocumentListByChannelId.do?channelId=6075&PageSize=10&PageIndex="+ pageIndex,null, true);
				Gson gson = new Gson();
				jsonBase = gson.fromJson(jsonContent, Index_BaseJson.class);
				listViewList = jsonBase.getInfoList();
				
				//flipper
				jsonContent = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0201_XinWenActivity.this,getResources().getString(R.string.serverPath)+ "getDocumentListByChannelId.do?channelId=6075&PageSize=5&PageIndex="+ pageIndex, null, true);
				jsonBaseTitle = gson.fromJson(jsonContent, Index_BaseJson.class);
				titleList = jsonBaseTitle.getInfoList();
				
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
				// Set on the main thread before the worker starts, so the worker's first request
				// asks for page 1.
				pageIndex = 1;
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						JsonUtil jsonUtil = new JsonUtil();
						// 加载数据
						String jsonContent = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0201_XinWenActivity.this,getResources().getString(R.string.serverPath)+ "getDocumentListByChannelId.do?channelId=6075&PageSize=10&PageIndex="+ pageIndex, null,false);
						Gson gson = new Gson();
						// Each load keeps its own result: a refresh and a load-more may run at once.
						Index_BaseJson jsonBase = gson.fromJson(jsonContent, Index_BaseJson.class);
						// 加载titles
						jsonContent = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0201_XinWenActivity.this,getResources().getString(R.string.serverPath)+ "getDocumentListByChannelId.do?channelId=6075&PageSize=5&PageIndex=1", null,false);
						// titleList is replaced on every load, but only INIT and REF rebuild the
						// flipper from it.
						Index_BaseJson jsonBaseTitle = gson.fromJson(jsonContent,Index_BaseJson.class);
						titleList = jsonBaseTitle.getInfoList();
						// 如果是加载更多，页数加一
						if (loadType == ADD) {
							// ADD asks for the next page; the handler appends it, so listViewList
							// grows by up to 10 items per call.
							jsonContent = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0201_XinWenActivity.this,getResources().getString(R.string.serverPath)+ "getDocumentListByChannelId.do?channelId=6075&PageSize=10&PageIndex="+ (pageIndex + 1) + "&pageSize=10", null,false);
							// For ADD the page read above is replaced by page pageIndex + 1: with
							// pageIndex 2, page 3 is fetched, and pageIndex becomes 3 only when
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
						// ERROR carries no data, so the list keeps what it showed before.
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}
	}

	/**
	 * 自定义适配器
	 */
	class MyListViewAdapter extends BaseAdapter {
		/**
		 * Rows come from the current listViewList; headers added with addHeaderView are not
		 * counted here.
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
			// ViewHolder tag that later reuses read back.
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
			// The image was hidden first so a recycled row does not keep the previous item's
			// picture; only URLs starting with http are loaded.
			if(!listViewList.get(position).getVideoPic().equals("") && listViewList.get(position).getVideoPic().substring(0, 4).equals("http")){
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
	
	//flipper
	private View flipperview=null;
	/**
	 * flipperview is inflated once and added as a list header; flipper is the gallery inside it
	 * and stays null until the first INIT.
	 */
	private TextGallery flipper=null;
	/**
	 * 初始化顶部图片轮播
	 * @param loadType
	 *            INIT时创建轮播，REF时清空后重新填充
	 */
	private void initflipper(final int loadType) {
		// The first INIT inflates and configures the flipper; a second INIT (network after cache)
		// and REF reuse the one on screen.
		if(loadType==INIT && flipper==null){
		flipperview = getLayoutInflater().inflate(
				R.layout.a02_imageviewflipper_head, null);
		flipper = (TextGallery) flipperview
				.findViewById(R.id.a02_home_imageviewflipper_head);
		flipper.setNullImage(BitmapFactory.decodeResource(getResources(),
				R.drawable.xinwen_flipper_default));
		flipper.setSwitchDelat(4000);
		// Alpha 128 of 255 gives a half-transparent black behind the slide text.
		flipper.setTextBGColor(Color.argb(128, 0, 0, 0));
		flipper.setTextBGLineColor(Color.GRAY);
		flipper.setTextColor(Color.WHITE);
		flipper.setTextSize(12);
		flipper.setTextPadding(12);
		flipper.startSwitch();
		}
		else{
			// The slides are emptied before they are refilled from the new titleList.
			flipper.clear();
		}
		// 轮播位置对应titleList中的下标
		List<Integer> titleIndexes=new ArrayList<Integer>();
		// k numbers the slides. Titles without an http picture get no slide, so slide and title
		// indexes can differ: if title 1 has no picture, slides 0 to 3 map to titles 0, 2, 3 and 4
		// through titleIndexes.
		int k=0;
		for(int i=0;i<titleList.size();i++){
			if(!titleList.get(i).getVideoPic().equals("") && titleList.get(i).getVideoPic().substring(0, 4).equals("http")){
				flipper.addElement(titleList.get(i).getTitle(),
						k,
						CommonUtils.getPicture(titleList.get(i).getVideoPic(),"600"));
			   titleIndexes.add(i);
			   k++;
			}
		}
		// Set again on each call so clicks use the titleIndexes just built.
		flipper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				intent.setClass(A0201_XinWenActivity.this, A01_IndexDetail.class);
				intent.putExtra("id", titleList.get(titleIndexes.get(arg2)).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化mListView下拉加载
	 */
	private void initListView() {
		// Two headers mean an earlier INIT already added the flipper, so only a refresh is needed
		// and neither the header nor the adapter is added twice.
		if (listView.getHeaderViewsCount() == 2) {
			listAdapter.notifyDataSetChanged();
		} else {
			listView.addHeaderView(flipperview);
			listAdapter = new MyListViewAdapter();
			listView.setAdapter(listAdapter);
		}
	}
}
