/*
 * Comment list for one news item whose id arrives as the "id" intent extra. Pages of ten reviews
 * are fetched from the server and parsed with Gson, and each result is posted to a Handler on the
 * UI thread, which sets, replaces or appends the listViewList field that the inner adapter reads.
 * initData first makes a synchronous CACHE request posted as INIT, then starts a threaded INIT
 * request, so the list can be set up twice. Pull-to-refresh triggers REF from page 1, the
 * last-item click triggers ADD for the next page, and isGoingAdd decides whether the paging footer
 * stays.
 */
package com.zalmevik.news;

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
import com.zalmevik.news.pojo.Comment_BaseJson;
import com.zalmevik.news.pojo.Comment_info;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.MyListViewCom;

import java.util.List;

/**
 * 资讯评论页面
 */
public class A01_IndexComment extends A00_MyExitActivity {
		
	private static final int INIT = 0;//初始化
    private static final int REF = 1;//刷新
    private static final int ADD = 2;//加载
    private static final int ERROR = 3;//错误
    private static final int CACHE = 4;//加载缓存
    
    private List<Comment_info> listViewList;
    private Handler handler = null;
    private Comment_BaseJson jsonBase;
    private String id = "";//资讯Id
    /**
     * Page number of the last request; REF resets it to 1 and ADD advances it by one.
     */
    private int pageIndex = 1;
    /**
     * True when the last fetched page held at least 10 reviews, the page size; for example 7
     * reviews make it false and the footer is hidden.
     */
    private boolean isGoingAdd = true;
    
    private MyListViewCom listView = null;// 资讯下拉列表
    private MyListViewAdapter listAdapter = null;// 列表适配器
    
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.a01_indexcomment);
	        id = getIntent().getStringExtra("id");
	        
	        ((Button)findViewById(R.id.btnReturn)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        
	        initUi();
	        initData();
	        
	    }
	 
	 private void initUi(){
	 }
	
		private void setProgressBarShow(boolean isShow) {
			((RelativeLayout) findViewById(R.id.llbg))
					.setVisibility(isShow ? View.GONE : View.VISIBLE);
			((RelativeLayout) findViewById(R.id.llloading))
					.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
		
		private void initData(){
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case INIT:
						// An empty first page only shows a toast and skips initListView, so no
						// adapter is attached.
						listViewList = (List<Comment_info>) msg.obj;
						if (listViewList.size() < 1) {
							Toast.makeText(A01_IndexComment.this, "暂无信息", 2000).show();
						} else {
							initListView();
							if(isGoingAdd){
								listView.onFenyeComplete();
							}
							else{
								listView.fenYeGone();
							}
							setProgressBarShow(false);
						}
						break;
					// getDate posts cache results under INIT, so this case has nothing to do.
					case CACHE:
						break;
					case REF:
						listViewList = (List<Comment_info>) msg.obj;
						listView.fenYeReset();
						listView.onRefreshComplete();
						listAdapter.notifyDataSetChanged();
						if(isGoingAdd){
							listView.onFenyeComplete();
						}
						else{
							listView.fenYeGone();
						}
						setProgressBarShow(false);
						break;
					case ADD:
						listViewList.addAll((List<Comment_info>) msg.obj);
						if(listAdapter!=null){
							listAdapter.notifyDataSetChanged();
						}
						if(isGoingAdd)
							listView.onFenyeComplete();
						else{
							listView.fenYeGone();
						}
						break;
					case ERROR:
						Toast.makeText(A01_IndexComment.this, getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
						break;
					}
				}

			};
			getDate(CACHE);
			getDate(INIT);
		}
		private void getDate(final int action) {
			// Runs on the calling thread, here the UI thread, passing true as the last argument
			// unlike the threaded requests; any failure is ignored.
			if(action==CACHE){
				try {
					JsonUtil jsonUtil = new JsonUtil();
					String outputStr=jsonUtil.checkNetAndgetHttpJsonAndSaveSD(this,
							getResources().getString(R.string.serverPath)+"getReviewListByDocid.do?InfoId="+id+"&PageSize=10&PageIndex="+pageIndex
							,null,true);
					Gson gson = new Gson();
					jsonBase = gson.fromJson(outputStr, Comment_BaseJson.class);
					listViewList = jsonBase.getReviewList();
					isGoingAdd = jsonBase.getReviewList().size() >= 10 ? true : false;
					handler.obtainMessage(INIT, listViewList).sendToTarget();
				} catch (Exception e) {
				}
			}
			else{
				// Resetting before the thread starts makes the request below ask for page 1.
				if(action == REF){
					pageIndex = 1;
				}
				new Thread(new Runnable() {
					public void run() {
						try {
							JsonUtil jsonUtil = new JsonUtil();
							String outputStr=jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A01_IndexComment.this,
									getResources().getString(R.string.serverPath)+"getReviewListByDocid.do?InfoId="+id+"&PageSize=10&PageIndex="+pageIndex
									,null,false);
							Gson gson = new Gson();
							jsonBase = gson.fromJson(outputStr, Comment_BaseJson.class);
							// The current page is fetched first, then pageIndex is incremented and
							// the next page fetched, and only the second response is used: from
							// pageIndex 1 this requests page 1 then page 2, and pageIndex stays 2
							// even if the second request fails.
							if(action==ADD){
								pageIndex++;
								outputStr=jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A01_IndexComment.this,
										getResources().getString(R.string.serverPath)+"getReviewListByDocid.do?InfoId="+id+"&PageSize=10&PageIndex="+pageIndex
										,null,false);
								jsonBase = gson.fromJson(outputStr, Comment_BaseJson.class);
							}
							isGoingAdd = jsonBase.getReviewList().size() >= 10 ? true : false;
							// The page goes to the handler: the list only changes on the UI
							// thread, where INIT and REF replace it and ADD appends to it.
							handler.obtainMessage(action, jsonBase.getReviewList()).sendToTarget();
						} catch (Exception e) {
							handler.sendEmptyMessage(ERROR);
						}
					}
				}).start();
			}
			
		}
		
		/**
		 * Reuses an existing adapter, so a second INIT only refreshes it; the refresh and
		 * last-item listeners are set again on each call.
		 */
		private void initListView(){
			listView = (MyListViewCom)findViewById(R.id.listview);
			if(listAdapter!=null){
				listAdapter.notifyDataSetChanged();
			}else{
				listAdapter = new MyListViewAdapter();
				listView.setAdapter(listAdapter);
			}
			
			listView.setonRefreshListener(new MyListViewCom.OnRefreshListener() {
				
				@Override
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
		
		}
		    
		
			
	class MyListViewAdapter extends BaseAdapter {
			
			@Override
			public int getCount() {
				// Reads the field on every call, so the list replaced in REF shows after
				// notifyDataSetChanged.
				return listViewList.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns the position itself, not the comment.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;

				// Rows are inflated once and afterwards reuse the ViewHolder kept in their tag.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.a01_indexcomment_listviewitem, null);
					holder.textView1 = (TextView) convertView.findViewById(R.id.textview1);
					holder.textView2 = (TextView) convertView.findViewById(R.id.textview2);
					holder.textView3 = (TextView) convertView.findViewById(R.id.textview3);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				
				holder.textView1.setText(listViewList.get(position).getSource());
				holder.textView2.setText(listViewList.get(position).getContent());
				holder.textView3.setText(listViewList.get(position).getPublishDate());
				return convertView;
			}
			public final class ViewHolder {
				public TextView textView1;
				public TextView textView2;
				public TextView textView3;
			}
		}


}
