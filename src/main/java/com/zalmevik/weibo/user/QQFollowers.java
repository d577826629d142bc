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
 * 腾讯粉丝列表
 *
 */
public class QQFollowers extends Activity {

	private Handler handler = null;
	private int pageIndex = 0; 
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

	
	// 切换加载进度与内容的显示
	private void setProgressBarShow(boolean isShow) {
		RelativeLayout body = (RelativeLayout) findViewById(R.id.llbg);
		RelativeLayout loading = (RelativeLayout) findViewById(R.id.llloading);
		body.setVisibility(isShow ? View.GONE : View.VISIBLE);
		loading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	private void initData() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:					
					initListView();
					if(isGoingAdd){
						listView.onFenyeComplete();
					}else{
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
		
				case REF:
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
				case ADD:
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
					if(isGoingAdd){
						listView.onFenyeComplete();
					}else{
						listView.fenYeGone();
					}
					break;
				case ERROR:
					Toast.makeText(QQFollowers.this,getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		getDate(INIT);
	}
	
	
	/**
	 * 获取粉丝列表数据
	 * 
	 * @param state
	 *            数据请求类型-刷新、添加
	 */
	private void getDate(final int state) {
		if(state==REF){
			pageIndex = 0;
		}

		new Thread(new Runnable() {
			public void run() {
				try {						
					  JsonUtil bb = new JsonUtil();
					  String jensonString = bb.getServerGetResult("https://open.t.qq.com/api/friends/user_fanslist?reqnum="+20+"&startindex="+0+"&name="+name+"&fopenid=&install=0&mode=0&format=json&access_token="+Util.getSharePersistent(context, "ACCESS_TOKEN")+"&oauth_consumer_key="+ Util.getSharePersistent(context, "CLIENT_ID")+"&openid="+ Util.getSharePersistent(context, "OPEN_ID")+"&oauth_version=2.a&clientip="+ Util.getLocalIPAddress(context)+"&scope=all&appfrom=php-sdk2.0beta&seqid=1371125440&serverip=183.60.10.172");
					  Log.v("腾讯粉丝列表数据", jensonString);
					  
					  
					  Gson gson = new Gson();
					  Log.v("测试type", new StringBuilder(String.valueOf(state)).toString());
				
					  
					  if(state==ADD){
					       pageIndex++;
						  jensonString = bb.getServerGetResult("https://open.t.qq.com/api/friends/user_fanslist?reqnum="+20+"&startindex="+ pageIndex*20 +"&name="+name+"&fopenid=&install=0&mode=0&format=json&access_token="+Util.getSharePersistent(context, "ACCESS_TOKEN")+"&oauth_consumer_key="+ Util.getSharePersistent(context, "CLIENT_ID")+"&openid="+ Util.getSharePersistent(context, "OPEN_ID")+"&oauth_version=2.a&clientip="+ Util.getLocalIPAddress(context)+"&scope=all&appfrom=php-sdk2.0beta&seqid=1371125440&serverip=183.60.10.172");
					      jsonBase = gson.fromJson(jensonString, FunJsonBase.class);
						  info.addAll(jsonBase.getData().getInfo());
					  }else{						
						jsonBase = gson.fromJson(jensonString, FunJsonBase.class);
						info = jsonBase.getData().getInfo();
					  }
					  isGoingAdd = jsonBase.getData().getInfo().size()>=20?true:false;
				      handler.sendEmptyMessage(state);	
				} catch (Exception e) {					
					handler.sendEmptyMessage(ERROR);
				}
			}

		}).start();
	}
	
	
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
			
			
			String str_pathCache = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name)+"/Cache/";
			holder.textView_name.setText(info.get(position).getNick());
			holder.imageView.setImageResource(R.drawable.jiazai);
			holder.imageView.asyncLoadBitmapFromUrl(info.get(position).getHead()+"/0", str_pathCache + info.get(position).getHead()+"/0");
			
			
			return convertView;
		}
		public final class  ViewHolder{
			public AsyncImageView imageView;
			public TextView textView_creattime;
			public TextView textView_name;
			public TextView textView_source;
			public TextView textView_content;
		}
	}
	
}
