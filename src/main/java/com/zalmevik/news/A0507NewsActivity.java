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
import android.widget.Button;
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
 * Paged news list for channel 6029, ten items per page, with pull-to-refresh and a last-row "load
 * more".
 */
public class A0507NewsActivity extends A00_MyExitActivity {
	private Handler handler=null;
	/**
	 * Page number, starting at 1, of the last page fetched. Refresh resets it to 1 and each
	 * load-more advances it.
	 */
	private int pageIndex=1;
	private Button btnReturn;
	/**
	 * True when the last page came back full (10 items), so another page may exist. It decides
	 * whether the load-more footer stays visible.
	 */
	private boolean isGoingAdd=true;
	/**
	 * getDate's type is posted back as the message's what, so each type the fetcher sends must
	 * have a case here.
	 */
	private static final int INIT=0,REF=1,ADD=2,ERROR=3,CACHE=4; 
	private MyListViewCom listView=null;
	private MyListViewAdapter listAdapter=null;
	private Index_BaseJson jsonBase;
	private List<Index_info> listViewList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a0507_news);
		
		initUi();
		setProgressBarShow(true);
		
		initData();			
	}
private void initUi() {
		
		btnReturn = (Button) this.findViewById(R.id.btn_Return);
		btnReturn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	/**
	 * <p>控制用户不可操作进度条</p>
	 */
	private void setProgressBarShow(boolean isShow){
		RelativeLayout llbg = (RelativeLayout)findViewById(R.id.llbg);
		RelativeLayout llloading = (RelativeLayout)findViewById(R.id.llloading);
		llbg.setVisibility(isShow?View.GONE:View.VISIBLE);
		llloading.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	/** 
	 * <p>功能描述: 从网络上分页加载listviw数据</p>
	 */
	private void initData(){
		// The handler is created before the first getDate so the worker threads never post to
		// null.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					listViewList=(List<Index_info>)msg.obj;
					if(listViewList.size()<1)
						Toast.makeText(A0507NewsActivity.this, "\u6682\u65e0\u4fe1\u606f", 2000).show();
					initListView();
					if(isGoingAdd)listView.onFenyeComplete();
					else listView.fenYeGone();
					setProgressBarShow(false);
					break;
				case REF:
					listViewList=(List<Index_info>)msg.obj;
					listView.fenYeReset();//在刷新数据之前 因为 不管怎么着数据都会回到第一页
					listView.onRefreshComplete();
					listAdapter.notifyDataSetChanged();
					if(isGoingAdd)listView.onFenyeComplete();
					else listView.fenYeGone();
					setProgressBarShow(false);
					break;
				case ADD:
					// The page reached is counted only once it is appended, so a failed load-more
					// asks for the same page again.
					pageIndex++;
					listViewList.addAll((List<Index_info>)msg.obj);
					// ADD can arrive before INIT has created the adapter.
					if(listAdapter!=null) listAdapter.notifyDataSetChanged();
					if(isGoingAdd)listView.onFenyeComplete();
					else listView.fenYeGone();
					break;
				case ERROR:
					// A failed refresh or load-more gives back the pull head and the "more" row.
					if(listView!=null){
						listView.onRefreshComplete();
						if(isGoingAdd)listView.onFenyeComplete();
					}
					setProgressBarShow(false);
					Toast.makeText(A0507NewsActivity.this, getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
					break;
				case CACHE:
					break;
				default:
					break;
				}
			};
		};
		// The cache is read on this thread first, so its INIT comes before the network's. CACHE
		// passes true as the last argument and also posts INIT on success, so INIT may be handled
		// twice. initListView reuses an existing adapter for that
		// case. CACHE failures are dropped silently, while an INIT failure posts ERROR.
		getDate(CACHE);
    	getDate(INIT);		
	}
	/**
	 * <p>在线程里从网络里获取数据</p>
	 */
	private void getDate(final int type){
		if(type==CACHE){
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String tempjson=null;
						JsonUtil jsonUtil=new JsonUtil();
						tempjson=jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0507NewsActivity.this,
												getResources().getString(R.string.serverPath)
												+"getDocumentListByChannelId.do?channelId=6029&PageSize=10&PageIndex="+pageIndex, null, true);
						Gson gs = new Gson();
						jsonBase=gs.fromJson(tempjson, Index_BaseJson.class);
						// Ten items means a full page, matching PageSize=10 in the URL.
						isGoingAdd=jsonBase.getInfoList().size()>=10?true:false;
						handler.obtainMessage(INIT, jsonBase.getInfoList()).sendToTarget();
					} catch (Exception e) {
					}
				}
			}).run();
		}else{
			// A refresh always starts again from page 1.
			if(type==REF)pageIndex=1;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						JsonUtil jsonUtil=new JsonUtil();
						String tempjson=jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0507NewsActivity.this,
												getResources().getString(R.string.serverPath)
												+"getDocumentListByChannelId.do?channelId=6029&PageSize=10&PageIndex="+pageIndex, null, false);
						Gson gs = new Gson();
						// Each load keeps its own result: a refresh and a load-more may run at once.
						Index_BaseJson jsonBase=gs.fromJson(tempjson, Index_BaseJson.class);
						// For ADD the current page is fetched first and only parsed. The next page
						// is then fetched, and the handler appends it. E.g. from pageIndex 1, page 2
						// is appended and pageIndex becomes 2.
						if(type==ADD){
							tempjson=jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0507NewsActivity.this,
									getResources().getString(R.string.serverPath)
									+"getDocumentListByChannelId.do?channelId=6029&PageSize=10&PageIndex="+(pageIndex+1), null, false);
							jsonBase=gs.fromJson(tempjson, Index_BaseJson.class);
						}
						isGoingAdd=jsonBase.getInfoList().size()>=10?true:false;
						// The handler appends the page (ADD) or replaces the list with it (INIT, REF) on
						// the UI thread, where the ListView reads it.
						handler.obtainMessage(type, jsonBase.getInfoList()).sendToTarget();
					} catch (Exception e) {
						handler.sendEmptyMessage(ERROR);
					}
				}
			}).start();
		}
		
	}
   	/**
   	 * <p>控制list的一些页面表现以及其点击事件</p>
   	 */
	private void initListView() {
		listView = (MyListViewCom) findViewById(R.id.listview);
		if (listAdapter!=null) {//如果listView已经装载了之前的数据，就直接更新数据
			listAdapter.notifyDataSetChanged();
		} else {
			listAdapter = new MyListViewAdapter();
			listView.setAdapter(listAdapter);
		}
		listView.setonRefreshListener(new MyListViewCom.OnRefreshListener() {//定制下拉刷新监听器
			public void onRefresh() {
				getDate(REF);
			}
		});
		listView.setLastItemOnclickLinsner(new MyListViewCom.RefreshListViewLastItemOnclickLinsner() {
			@Override
			public void onRefresh() {
				getDate(ADD);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//设置listItem的点击监听器
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The last row is the load-more footer. Data rows are shifted by one, so position
				// 1 opens item 0.
				if(position==listView.getCount()-1)	return;
				Intent it = new Intent();
    			it.setClass(A0507NewsActivity.this, A01_IndexDetail.class);
    			it.putExtra("id", listViewList.get(position-1).getId());
    			startActivity(it);
			}
		});
	}
		/** 
		 * <p>ListView展现的样式</p> 
		 */
		class MyListViewAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return listViewList.size();
			}
			@Override
			public Object getItem(int position) {
				// Returns the position, not the record.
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
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.a0705_listview_item, null);
					holder.imageView = (AsyncImageView)convertView.findViewById(R.id.imageView);
					holder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Each picture caches to app-name/Cache/ plus a digest of its URL, so one URL maps
				// to one cache file.
				String str_pathCache = Environment.getExternalStorageDirectory()
				+ "/"+getResources().getString(R.string.app_name)+"/Cache/";
				// Reset for every row because recycled views may carry a previous row's state.
				holder.imageView.setVisibility(View.GONE);
				// An empty picture URL gives a plain title. Otherwise the title gets a suffix and
				// the image loads asynchronously.
				if(!listViewList.get(position).getVideoPic().equals("")){
					holder.imageView.asyncLoadBitmapFromUrl(listViewList.get(position).getVideoPic(),str_pathCache+new DigestPass().getDigestPassWord(listViewList.get(position).getVideoPic()));
					holder.textView1.setText(listViewList.get(position).getTitle()+"(\u56fe)");
				}else {
					holder.textView1.setText(listViewList.get(position).getTitle());
				}
				
				return convertView;
			}
			/** 
			 * <p>功能描述: 这个内部类是每一个listItem对象的所有空间</p>
			 */
			public final class ViewHolder {
				public AsyncImageView imageView;
				public TextView textView1;
			}
		}
		
	
}
