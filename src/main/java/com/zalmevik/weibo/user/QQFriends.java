/*
 * Shows a paged list of accounts fetched as JSON from a remote friends API for the user named in
 * the "name" intent extra. onCreate shows the loading panel and calls initData, which builds a
 * UI-thread Handler and starts the first fetch. getDate runs the HTTP request and Gson parsing on
 * a background thread, sets isGoingAdd, and posts the page under its request state. The handler
 * then replaces or extends info, updates the list footer and hides the loading panel. info,
 * pageIndex and isGoingAdd are shared between the worker threads and the handler.
 */
package com.zalmevik.weibo.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.news.views.MyListView;
import com.zalmevik.weibo.qq.bean.FunInfo;
import com.zalmevik.weibo.qq.bean.FunJsonBase;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.List;

/**
 * 腾讯关注列表
 *
 */
public class QQFriends extends Activity {

	private Handler handler = null;
	/**
	 * Number of extra pages appended by load-more. Refresh resets it to 0, and the ADD handler
	 * increments it.
	 */
	private int pageIndex = 0; 
	/**
	 * Written by the worker thread before it posts a page. Each handler branch reads it to keep or
	 * hide the list's load-more footer.
	 */
	private boolean isGoingAdd = true;// 是否还有更多数据可加载
	private static final int INIT = 0; // 数据初始化
	private static final int REF = 1; // 刷新
	private static final int ADD = 2;// 点击事件，触发异步任务继续加载更多
	private static final int ERROR = 3;// 数据读取出错
	private MyListView listView = null;
	private MyListViewAdapter listAdapter = null;
	private Context context;
	private String name;
	private FunJsonBase jsonBase;
	private List<FunInfo> info;
	/** 列表接口：关注列表，QQFollowers 换成粉丝列表 */
	protected String list = "user_idollist";

	
	// 切换加载进度与内容的显示
	private void setProgressBarShow(boolean isShow) {
		// isShow true shows the loading panel and hides the content panel; false does the reverse.
		RelativeLayout body = (RelativeLayout) findViewById(R.id.llbg);
		RelativeLayout loading = (RelativeLayout) findViewById(R.id.llloading);
		body.setVisibility(isShow ? View.GONE : View.VISIBLE);
		loading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	private void initData() {
		// Created on the main thread, so handleMessage runs there and may touch views that the
		// worker threads must not.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The list and its adapter are built only here. The adapter reads info for its
				// count, so info is assigned before initListView runs.
				case INIT:					
					info = (List<FunInfo>) msg.obj;
					initListView();
					if(isGoingAdd){
						listView.onFenyeComplete();
					}else{
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
		
				// The adapter reads the info field on each call, so assigning the new page and
				// calling notifyDataSetChanged is enough to show it.
				case REF:
					info = (List<FunInfo>) msg.obj;
					listView.fenYeReset();
					listView.onRefreshComplete();
					listAdapter.notifyDataSetChanged();
					if(isGoingAdd){
						listView.onFenyeComplete();
					}else{
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
				// Load-more leaves the loading panel alone, since the list stays visible while the
				// next page loads.
				case ADD:
					pageIndex++;
					info.addAll((List<FunInfo>) msg.obj);
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					if(isGoingAdd){
						listView.onFenyeComplete();
					}else{
						listView.fenYeGone();
					}
					break;
				// Only a toast is shown. The loading panel and footer keep their current state, so
				// a failed first load stays on the loading panel.
				case ERROR:
					Toast.makeText(QQFriends.this,getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// The handler must exist before this call, because the worker thread posts to it.
		getDate(INIT);
	}
	
	
	/**
	 * 获取关注列表数据
	 * 
	 * @param state
	 *            数据请求类型-刷新、添加
	 */
	private void getDate(final int state) {
		// A refresh starts paging again, so the next load-more asks for the second page.
		if(state==REF){
			pageIndex = 0;
		}

		new Thread(new Runnable() {
			public void run() {
				try {						
					  JsonUtil jsonUtil = new JsonUtil();
					  // Asks for 20 entries from index 0 for the user in name. Token, client id
					  // and open id come from the shared persistent store through the application
					  // context.
					  String jsonString = jsonUtil.getServerGetResult("https://open.t.qq.com/api/friends/"+list+"?reqnum="+20+"&startindex="+0+"&name="+name+"&fopenid=&install=0&mode=0&format=json&access_token="+Util.getSharePersistent(context, "ACCESS_TOKEN")+"&oauth_consumer_key="+ Util.getSharePersistent(context, "CLIENT_ID")+"&openid="+ Util.getSharePersistent(context, "OPEN_ID")+"&oauth_version=2.a&clientip="+ Util.getLocalIPAddress(context)+"&scope=all&appfrom=php-sdk2.0beta&seqid=1371125440&serverip=183.60.10.172");
					  Log.v("腾讯关注列表数据", jsonString);
					  
					  
					  Gson gson = new Gson();
					  Log.v("测试type", String.valueOf(state));
				
					  
					  // For load-more, the first reply is discarded and replaced by the page at
					  // startindex (pageIndex+1)*20.
					  if(state==ADD){
					       // pageIndex counts the pages added after the first: 0 gives startindex 20,
					       // 1 gives 40. The handler counts this page in when it appends it.
						  jsonString = jsonUtil.getServerGetResult("https://open.t.qq.com/api/friends/"+list+"?reqnum="+20+"&startindex="+ (pageIndex+1)*20 +"&name="+name+"&fopenid=&install=0&mode=0&format=json&access_token="+Util.getSharePersistent(context, "ACCESS_TOKEN")+"&oauth_consumer_key="+ Util.getSharePersistent(context, "CLIENT_ID")+"&openid="+ Util.getSharePersistent(context, "OPEN_ID")+"&oauth_version=2.a&clientip="+ Util.getLocalIPAddress(context)+"&scope=all&appfrom=php-sdk2.0beta&seqid=1371125440&serverip=183.60.10.172");
					      jsonBase = gson.fromJson(jsonString, FunJsonBase.class);
					  }else{						
						jsonBase = gson.fromJson(jsonString, FunJsonBase.class);
					  }
					  // A full page may have more behind it. For example, 20 entries keeps the
					  // footer, while 13 entries makes the handler call fenYeGone.
					  isGoingAdd = jsonBase.getData().getInfo().size()>=20?true:false;
				      // The message code is the request state and the page its object: on the UI
				      // thread, load-more appends the page and every other state replaces the list
				      // with it. Any exception, including a parse failure or missing data, posts
				      // ERROR instead.
				      handler.obtainMessage(state, jsonBase.getData().getInfo()).sendToTarget();	
				} catch (Exception e) {					
					// Network errors, parse errors and null data all end here.
					handler.sendEmptyMessage(ERROR);
				}
			}

		}).start();
	}
	
	
	/**
	 * Pull-to-refresh calls getDate(REF), and clicking the last list item calls getDate(ADD).
	 */
	private void initListView() {
		listView = (MyListView) findViewById(R.id.listview);
		listAdapter = new MyListViewAdapter();
		listView.setAdapter(listAdapter);

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDate(REF);
			}
		});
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
		// The application context is stored so the worker threads can read persistent values
		// without holding the activity.
		context = getApplicationContext();
		name = getIntent().getStringExtra("name");
		initData();
		
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * getCount reads info.size(), so this adapter is only attached after the INIT page has set
	 * info.
	 */
	class MyListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return info.size();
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
			ViewHolder holder;
			if (convertView == null) {
				holder = new  ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.comment_listview_item, null);

				holder.textView_name = (TextView) convertView.findViewById(R.id.textView_name);
				holder.textView_content = (TextView) convertView.findViewById(R.id.textView_statuses_content);
				holder.textView_creattime = (TextView) convertView.findViewById(R.id.textView_time);
				holder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageview_item);
				
				convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder)convertView.getTag();
			}
			
			
			// Each avatar is cached under the external storage directory, in app_name/Cache/,
			// followed by the avatar URL plus "/0". The same URL is also the download address.
			String str_pathCache = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name)+"/Cache/";
			holder.textView_name.setText(info.get(position).getNick());
			// The placeholder is set first so a recycled row does not keep the previous person's
			// avatar while the new one loads.
			holder.imageView.setImageResource(R.drawable.jiazai);
			holder.imageView.asyncLoadBitmapFromUrl(info.get(position).getHead()+"/0", str_pathCache + info.get(position).getHead()+"/0");
			
			
			return convertView;
		}
		/**
		 * Holds the row's child views as the row's tag, so recycled rows skip the findViewById
		 * lookups.
		 */
		public final class  ViewHolder{
			public AsyncImageView imageView;
			public TextView textView_creattime;
			public TextView textView_name;
			public TextView textView_source;
			public TextView textView_content;
		}
	}
	
}
