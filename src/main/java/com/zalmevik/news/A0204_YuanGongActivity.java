/*
 * Shows one news channel, channelId 5419, as a paged list of ten items per page. initData creates
 * the UI-thread Handler and then runs getDate for CACHE on the calling thread and for INIT on a
 * worker thread. Each request posts its parsed item list under a message code equal to its type.
 * The Handler then sets or extends listViewList, which the adapter reads, builds the list view on
 * INIT, and uses isGoingAdd to show or hide the "more" row. The worker threads and the Handler
 * share pageIndex and isGoingAdd.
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

public class A0204_YuanGongActivity extends A00_MyExitActivity{
	/**
	 * The same constants name getDate's request types and the Handler's message codes, so a result
	 * arrives under the code of its request; ERROR is only a message code and CACHE only a request
	 * type.
	 */
	private static final int INIT = 0;
	private static final int REF = 1;
	private static final int ADD= 2;
	private static final int ERROR = 3;
	private static final int CACHE=4;
	
	
	/**
	 * Must exist before getDate runs, because every branch of getDate posts to it.
	 */
	private Handler handler = null;
	
	/**
	 * One-based page count of listViewList; REF sets it back to 1, and the ADD case moves it up by
	 * one.
	 */
	private int pageIndex=1;
	/**
	 * True when the page just fetched was full, with ten or more items.
	 */
	private boolean isGoingAdd=true;
	
	private List<Index_info> listViewList;
	private MyListViewCom listView=null;
	private MyListViewAdapter listAdapter=null;
	/**
	 * Set only by the CACHE request; the worker threads parse into a local variable.
	 */
	private Index_BaseJson jsonBase;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0201_xinwen);
		this.setProgressBarShow(true);
		initUi();
		initData();
		
	}
	
	private void initUi(){
		
	}
	/**
	 * The argument true shows the loading panel and hides the content; false restores the content.
	 */
	private void setProgressBarShow(boolean b){
		RelativeLayout llbg=(RelativeLayout)this.findViewById(R.id.llbg);
		RelativeLayout llloading=(RelativeLayout)this.findViewById(R.id.llloading);
		
		
		llbg.setVisibility(b?RelativeLayout.GONE:RelativeLayout.VISIBLE);
		llloading.setVisibility(b?RelativeLayout.VISIBLE:RelativeLayout.GONE);
	}
	
	/**
	 * 解析json字符串
	 * 分三种：初始化、刷新和新添
	 */
	private void initData(){
		// Created on the UI thread from onCreate and bound to that thread's looper, so the cases
		// below may change views.
		handler = new Handler()  {  
			@Override
			public void handleMessage(Message msg) {  
				switch(msg.what)  {  
					case INIT:  
						listViewList=(List<Index_info>)msg.obj;
						// An empty first result shows a toast, and the empty list, to be pulled
						// to refresh.
						if(listViewList.size() < 1){
							Toast.makeText(getParent(), "暂无信息", 2000).show();
						}
						// Called for each INIT message. The second of the CACHE and INIT results
						// reuses the existing adapter and sets the listeners again.
						initListView();
						if(isGoingAdd){
							listView.onFenyeComplete();
						}else{
							listView.fenYeGone();
						}
						setProgressBarShow(false);
						break;
					case REF:
						listViewList=(List<Index_info>)msg.obj;
						// Only the pull listener set in initListView sends REF, so listView and
						// listAdapter exist by now.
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
						// The page reached is counted only once it is appended, so a failed
						// load-more asks for the same page again.
						pageIndex++;
						listViewList.addAll((List<Index_info>)msg.obj);
						if(listAdapter!=null){
							listAdapter.notifyDataSetChanged();
						}
						
						if(isGoingAdd){
							listView.onFenyeComplete();
						}else{
							listView.fenYeGone();
						}
						break;
					case ERROR:  
						// A failed load gives back the pull head, the "more" row and the screen.
						if(listView!=null){
							listView.onRefreshComplete();
							if(isGoingAdd){
								listView.onFenyeComplete();
							}
						}
						setProgressBarShow(false);
						Toast.makeText(getParent(), getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();  
						break;  
					  
					}  
			}  
			      
		};  
		// CACHE runs to its end before the INIT thread is started, so its message is handled
		// first; any exception it throws is dropped.
		getDate(CACHE);
		getDate(INIT);
	}
	
	/**
	 * 进行网络数据访问，解析json
	 * @param type
	 */
	private void getDate(final int type){
		if(type==CACHE){
			try{
				JsonUtil jsonUtil = new JsonUtil();
				String res = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0204_YuanGongActivity.this, 
						getResources().getString(R.string.serverPath)+"getDocumentListByChannelId.do?channelId=5419&PageSize=10&PageIndex="+pageIndex, null,true);
				
				Gson gson = new Gson();
				jsonBase = gson.fromJson(res, Index_BaseJson.class);
				listViewList=jsonBase.getInfoList();
				
				// With PageSize=10, a shorter page means the end: five items set isGoingAdd to
				// false, and the Handler hides the "more" row.
				isGoingAdd = (jsonBase.getInfoList().size()<10)?false:true;
				
				handler.obtainMessage(INIT, listViewList).sendToTarget();
			}catch (Exception e) {}
		}else{
			
			if(type==REF){
				// Set before the thread reads it, so a refresh asks for page 1.
				pageIndex=1;
			}
			// The network request runs off the UI thread and reports back only through Handler
			// messages.
			new Thread(new Runnable(){
				public void run(){
					try{
						JsonUtil jsonUtil = new JsonUtil();
						String res = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0204_YuanGongActivity.this, 
								getResources().getString(R.string.serverPath)+"getDocumentListByChannelId.do?channelId=5419&PageSize=10&PageIndex="+pageIndex, null,false);
						
						Gson gson = new Gson();
						// Each load keeps its own result: a refresh and a load-more may run at once.
						Index_BaseJson jsonBase = gson.fromJson(res, Index_BaseJson.class);
						
						// For ADD only the second response is used: from pageIndex 1, page 2 is
						// fetched, and the handler appends it and moves pageIndex to 2.
						if(type==ADD){
							res = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A0204_YuanGongActivity.this, 
									getResources().getString(R.string.serverPath)+"getDocumentListByChannelId.do?channelId=5419&PageSize=10&PageIndex="+(pageIndex+1), null,false);
							
							 jsonBase = gson.fromJson(res, Index_BaseJson.class);
						}
						
						// Written before sendToTarget, so the Handler reads the flag for this
						// page.
						isGoingAdd = (jsonBase.getInfoList().size()<10)?false:true;
						
						// The message code equals the request type, so the handler case matches
						// INIT, REF or ADD; it replaces the list with the page or appends it on the
						// UI thread, where the adapter reads it.
						handler.obtainMessage(type, jsonBase.getInfoList()).sendToTarget();
					}catch (Exception e) {  
		                // Every caught exception, a network or parse failure or a null body, turns
		                // into ERROR.
		                handler.sendEmptyMessage(ERROR);  
		            }  
		            
				}
			}).start();
		}
	}
	
	/*init listview*/
	private void initListView(){
		// Called only from the INIT case, so refresh and load-more work only once the first list
		// has arrived.
		listView = (MyListViewCom)this.findViewById(R.id.listview);
		if(listAdapter!=null){
			listAdapter.notifyDataSetChanged();
		}else{
			listAdapter = new MyListViewAdapter(); 
	        listView.setAdapter(listAdapter);
		}
        
        listView.setonRefreshListener(new MyListViewCom.OnRefreshListener() {  
            public void onRefresh() {  
            	getDate(REF);
            }  
        });  
        listView.setLastItemOnclickLinsner(new MyListViewCom.RefreshListViewLastItemOnclickLinsner() {   
            public void onRefresh() {   
            	
            	getDate(ADD);
            }   
        });   
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The last row is skipped. Other positions are one more than their list index:
				// position 3 opens item 2 in A01_IndexDetail, with its id passed as "id".
				if(position != listView.getCount()-1){ 
					//跳转页面
					Intent intent = new Intent();
					intent.setClass(A0204_YuanGongActivity.this, A01_IndexDetail.class);
					intent.putExtra("id", listViewList.get(position-1).getId());
					startActivity(intent);
				}
			}
        	
        });
	}
	
	
	/*listview的适配器*/
	class MyListViewAdapter extends BaseAdapter {  
		  
        /**
         * Reads listViewList live, so the list must not be null while the adapter is attached.
         */
        public int getCount() {  
            return listViewList.size();  
        }  
  
        public Object getItem(int position) {  
            return position;  
        }  
  
        public long getItemId(int position) {  
            return position;  
        }  
  
        /**
         * A recycled row keeps its ViewHolder in its tag. The image is hidden on each bind and
         * shown again only when videoPic is non-empty.
         */
        public View getView(int position, View convertView, ViewGroup parent) {  
        	ViewHolder holder=null; 
        	
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.a02_listview_item, null); 
               
                holder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageView); 
                holder.textView1 = (TextView) convertView.findViewById(R.id.textview1); 
                holder.textView2 = (TextView) convertView.findViewById(R.id.textview2); 
                
                convertView.setTag(holder);  
            } else { 
            	holder = (ViewHolder) convertView.getTag(); 
            }    
            
            // The cache file for an image is this folder plus DigestPass's digest of its URL, so a
            // URL maps to a fixed file name.
            String str_pathCache = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/Cache/";
            
            holder.imageView.setVisibility(View.GONE);
            
            if(!listViewList.get(position).getVideoPic().equals("")){
            	holder.imageView.setVisibility(View.VISIBLE);
            	holder.imageView.asyncLoadBitmapFromUrl(listViewList.get(position).getVideoPic(), str_pathCache+ new DigestPass().getDigestPassWord( listViewList.get(position).getVideoPic()));
            }
            
            holder.textView1.setText(listViewList.get(position).getTitle());
            holder.textView2.setText(listViewList.get(position).getSummary());
            
            
            return convertView;  
        }  
          
        /**
         * Holds the three views of a row, found once when the row is inflated.
         */
        public final class ViewHolder{  
        	public  AsyncImageView imageView;  
            public TextView textView1; 
            public TextView textView2; 
         }  
        
	}
}
