/*
 * Lists the followers of the Weibo user whose screen name arrives in the intent extra "follower",
 * paging through the followers endpoint on worker threads. onCreate shows the loading panel, sets
 * up the preferences service and name, then initData builds the Handler and starts the INIT fetch.
 * Each fetch parses a FollowersLine, records in isGoingAdd whether another page exists and posts
 * the page's users to the Handler. The Handler replaces the list (INIT, REF) or extends it (ADD),
 * then updates the adapter and the "load more" footer. Pull-to-refresh sends REF, and the
 * last-item footer sends ADD.
 */
package com.zalmevik.weibo.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevik.news.R;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.util.PreferencesService;
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.news.views.MyListView;
import com.zalmevik.weibo.sina.bean.Follower;
import com.zalmevik.weibo.sina.bean.FollowersLine;
import com.zalmevik.weibo.sina.bean.User;

import java.util.List;

public class SinaFollowers extends Activity{
	/**
	 * Last parsed response; its next_cursor selects the page requested by the next ADD. Written on
	 * the worker thread.
	 */
	private FollowersLine followersLine;
	/**
	 * Rows shown by the adapter: set to the posted page on INIT and REF, appended to on ADD,
	 * always on the UI thread.
	 */
	private List<Follower> follower;
	 /**
	  * Source of the access token, read under the key "token" on every fetch.
	  */
	 private PreferencesService service;
	 /**
	  * Screen name sent as the screen_name query parameter.
	  */
	 private String name;
	User user;
	private Handler handler = null;
	/**
	 * Message codes: INIT, REF and ADD double as getDate types and are posted back unchanged on
	 * success.
	 */
	private final static int INIT = 0;
	private final static int REF = 1;
	private final static int ADD = 2;
	private final static int ERROR = 3;

	private int pageIndex = 0;
	/**
	 * Starts true; each fetch sets it before posting, and the Handler reads it to show or hide the
	 * footer.
	 */
	private boolean isGoingAdd = true;
	
	private MyListView listView = null;
	private MyListViewAdapter listAdapter = null;

 
	
	/**
	 * Exactly one of the content panel (llbg) and the loading panel (llloading) is visible.
	 */
	private void setProgressBarShow(boolean isShow) {
		RelativeLayout llbg = (RelativeLayout) findViewById(R.id.llbg);
		RelativeLayout llloading = (RelativeLayout) findViewById(R.id.llloading);

		llbg.setVisibility(isShow ? View.GONE : View.VISIBLE);
		llloading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	private void initData() {
		// Created on the UI thread inside onCreate, so handleMessage runs there and worker threads
		// touch the views only through it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The adapter is made only here, after the first fetch, because getCount reads
				// follower, which that fetch's page sets.
				case INIT:  
					follower = (List<Follower>) msg.obj;
					initListView();
					if (isGoingAdd) {
						listView.onFenyeComplete(); 
					} else {
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
				// fenYeReset restores the footer and onRefreshComplete closes the pull header. REF
				// comes only from a listener set in initListView, so listAdapter exists by then.
				case REF:
					follower = (List<Follower>) msg.obj;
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
					// This appends to the list object that INIT or REF stored.
					follower.addAll((List<Follower>) msg.obj);
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					break; 
				case ERROR:
					// Only a toast: the list, footer and panels stay as they were, so a failed
					// INIT leaves the loading panel showing.
					Toast.makeText(SinaFollowers.this,
							getResources().getString(R.string.netWorkError),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Starts only after handler is assigned, because the worker posts its result to it.
		getDate(INIT);
	}
	
	/** 分页，多线程获取数据 */
	private void getDate(final int type) {
		if (type == REF)
			pageIndex = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Gson gson = new Gson();
					JsonUtil jsonUtil = new JsonUtil();
					String token = service.getPreferences().get(
							"token");
					String json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
							SinaFollowers.this,
							"https://api.weibo.com/2/friendships/followers.json?access_token=" + token + "&screen_name=" + name , null, false);
					// ADD asks for the page after the previous response's next_cursor; the handler
					// appends it. INIT and REF replace the whole list.
					if (type == ADD) {
						json = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
								SinaFollowers.this,
								"https://api.weibo.com/2/friendships/followers.json?access_token=" + token  + "&screen_name=" + name +"&cursor=" +followersLine.getNext_cursor() , null, false);
						 followersLine= gson.fromJson(json,
								 FollowersLine.class);
					} else {
						  followersLine = gson.fromJson(json,
								  FollowersLine.class);
					}
					// A next_cursor of 0 marks the last page and hides the "load more" footer.
					isGoingAdd = followersLine.getNext_cursor() != 0;
					// The page goes with the message: the list changes only on the UI thread. A
					// reply without users (an error) posts ERROR.
					handler.obtainMessage(followersLine.getUsers() == null ? ERROR : type, followersLine.getUsers()).sendToTarget();
				} catch (Exception e) {
					// Network failures, bad JSON, and a null followersLine before any page has
					// loaded all end here as ERROR.
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}
	
	/**
	 * Binds the adapter and registers the refresh (REF) and load-more (ADD) callbacks. The INIT
	 * handler calls it once.
	 */
	private void initListView(){
		listView = (MyListView) findViewById(R.id.listview);
		listAdapter = new MyListViewAdapter();
		listView.setAdapter(listAdapter);
		// 下拉刷新功能
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			// 下拉刷新时调用此方法
			@Override
			public void onRefresh() {
				getDate(REF);
			}
		});
		// 加载更多功能
		listView.setLastItemOnclickLinsner(new MyListView.RefreshListViewLastItemOnclickLinsner() {
			@Override
			public void onRefresh() { 
				getDate(ADD);
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_followes_count);	
		setProgressBarShow(true);
		 // service and name must be set before initData, because the worker thread it starts reads
		 // both.
		 service = new PreferencesService(this);
		 name= this.getIntent().getStringExtra("follower"); 
		 initData(); 
		 ((Button) findViewById(R.id.btnReturn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SinaFollowers.this.finish();
			}
		});
	}
	
	class MyListViewAdapter extends BaseAdapter { 
		@Override
		public int getCount() {
			// Safe only after INIT has set follower, which is why the adapter is created there.
			return follower.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Follower; rows read follower directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder; 
			// A new row is inflated once and its views are cached in a ViewHolder tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_listview_item, null);
				holder = new ViewHolder();
				holder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
				holder.textView_content =(TextView) convertView.findViewById(R.id.textView_statuses_content);
				holder.textView_creattime = (TextView) convertView .findViewById(R.id.textView_time); 
				holder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageview_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			} 
			
			holder.textView_name.setText(follower.get(position).getName());
			// The time view is reused to show the follower's own follower count.
			holder.textView_creattime.setText("粉丝数 "+follower.get(position).getFollowers_count()); 
			// The placeholder is set on every bind, so a reused row does not keep the previous
			// user's picture while the new one loads.
			holder.imageView.setImageResource(R.drawable.jiazai);	
			holder.imageView.asyncLoadBitmapFromUrl(follower.get(position).getProfile_image_url(), "");
			return convertView;
		}

		public final class ViewHolder {
			public AsyncImageView imageView;
			public TextView textView_name;
			public TextView textView_source;
			public TextView textView_creattime;
			public TextView textView_content;
		}
	} 
 
}
