/*
 * Shows a paged list of video items that are fetched as JSON from the server's getHiccItems.do,
 * ten per page, and parsed with Gson into ShiPin_BaseJson. onCreate shows the loading layout, and
 * initData builds a UI-thread handler before it loads the first page. Loads post INIT, REF, ADD or
 * ERROR messages, and the handler then replaces or extends listViewList, refreshes the adapter and
 * sets the list's footer state. The worker thread and the handler share pageIndex, jsonBase and
 * isGoingAdd. Pull-to-refresh triggers REF, the last-item listener triggers ADD, and tapping a row
 * opens A03_HaiXinShiPinList with the item's id and title.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevik.news.pojo.ShiPin_BaseJson;
import com.zalmevik.news.pojo.ShiPin_info;
import com.zalmevik.news.util.CommonUtils;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.AsyncImageViewBac;
import com.zalmevik.news.views.MyListViewCom;

import java.util.List;

public class A03_HaiXinShiPinActivity extends A00_MyExitActivity {
	
	/**
	 * These are message codes for the handler. INIT, REF and ADD also name the kind of load passed
	 * to getDate, and CACHE only selects the synchronous load, which itself posts INIT.
	 */
	private static final int INIT = 0;
	private static final int REF = 1;
	private static final int ADD = 2;
	private static final int ERROR = 3;
	private static final int CACHE = 4;
	private Handler handler = null;
    /**
     * This is the page requested from the server, starting at 1. ADD raises it before fetching,
     * and REF resets it to 1.
     */
    private int pageIndex = 1;
    private ShiPin_BaseJson jsonBase;
	/**
	 * True when the last page held 10 or more items, meaning another page may follow. It decides
	 * whether the list keeps its load-more row or hides it.
	 */
	private boolean isGoingAdd = true;
	private List<ShiPin_info>listViewList;
	private MyListViewCom listView = null;
	private MyListViewAdapter listAdapter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a03_haixinshipin);
		setProgressBarShow(true);
		Button btnReturn=(Button)findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener ( new View.OnClickListener(){
		    public void onClick(View arg0) {
		          finish();   
		      }
		} );
		initUi();
		initData();
	}
	private void initUi(){
	}

	/**
	 * Shows either the content layout or the loading layout, never both: true hides the body and
	 * shows the loading layout.
	 */
	private void setProgressBarShow(boolean isShow){
		RelativeLayout rl_body = (RelativeLayout)findViewById(R.id.llbg);
		RelativeLayout rl_load = (RelativeLayout)findViewById(R.id.llloading);
		rl_body.setVisibility(isShow ? View.GONE : View.VISIBLE);
		rl_load.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	private void initData(){
		// The handler is created here on the UI thread before any load. Messages posted from the
		// worker thread are therefore handled on the UI thread, and the CACHE load, which posts at
		// once, already has a target.
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case INIT:
					listViewList = (List<ShiPin_info>) msg.obj;
					// An empty first page only shows a toast, made with this activity, which is
					// started on its own. The loading layout stays visible and no list is built.
					if(listViewList.size() < 1){
						Toast.makeText(A03_HaiXinShiPinActivity.this, "暂无信息", 2000).show();
						break;
					}
					// This can run twice, once for the cached page and once for the network page,
					// and initListView reuses the adapter the second time.
					initListView();
					if(isGoingAdd){
						listView.onFenyeComplete();
					}else{
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
				case REF:
					// Only the field changes, but the adapter reads listViewList on every call, so
					// notifyDataSetChanged is enough to show the new page. The footer is reset
					// before the completion calls.
					listViewList = (List<ShiPin_info>) msg.obj;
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
					// Appends in place to the list the adapter reads, so a page of 10 added after
					// a page of 10 gives 20 rows.
					listViewList.addAll((List<ShiPin_info>) msg.obj);
					if(listAdapter != null){
						listAdapter.notifyDataSetChanged();
					}
					if(isGoingAdd){
						listView.onFenyeComplete();
					}else{
						listView.fenYeGone();
					}
					break;
				case ERROR:
					   Toast.makeText(A03_HaiXinShiPinActivity.this, A03_HaiXinShiPinActivity.this.getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
					// The failed load ends its spinners too: the refresh head, the "more" row's
					// progress and the loading layout.
					if(listView != null){
						listView.onRefreshComplete();
						if(isGoingAdd){
							listView.onFenyeComplete();
						}else{
							listView.fenYeGone();
						}
					}
					setProgressBarShow(false);
					break;
				}
			}
		};
		// The cached load runs first, on the UI thread, and the network load follows on a worker
		// thread. Both post INIT, so the list may be drawn twice.
		getDate(CACHE);
		getDate(INIT);
	}
	private void getDate(final int type){
		// This branch blocks the calling thread and passes true as the last argument, unlike the
		// threaded loads. Any exception is dropped, so the network INIT load still runs
		// afterwards.
		if(type == CACHE){
			try{
				JsonUtil jsonUtil = new JsonUtil();
				String jsonResult = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
						A03_HaiXinShiPinActivity.this,
						getResources().getString(R.string.serverPath)+"getHiccItems.do?"+
						"PageSize=10&PageIndex="+pageIndex, null, true);
				Gson g = new Gson();
				jsonBase = g.fromJson(jsonResult,ShiPin_BaseJson.class);
				listViewList = jsonBase.getList();
				// For example, 10 items give true and keep the load-more row, while 7 give false
				// and hide it.
				isGoingAdd = jsonBase.getList().size() >= 10 ? true : false;
				handler.obtainMessage(INIT, listViewList).sendToTarget();
			}catch(Exception e){
				
			}
			
		}else{
			if(type == REF){
				// Refresh starts from page 1 again, so later ADD loads continue from page 2.
				pageIndex = 1;
			}
			// The worker thread writes jsonBase, pageIndex and isGoingAdd, which the UI thread
			// also reads. The list itself is handed over only through the message.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JsonUtil jsonUtil = new JsonUtil();
						String jsonResult = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
								A03_HaiXinShiPinActivity.this,
								getResources().getString(R.string.serverPath)+"getHiccItems.do?"+
								"PageSize=10&PageIndex="+pageIndex, null, false);
						Gson g = new Gson();
						jsonBase = g.fromJson(jsonResult,ShiPin_BaseJson.class);					
						// ADD fetches the following page, which the handler appends to the current
						// list, while INIT and REF replace the list there, on the UI thread.
						if(type == ADD){
							// With pageIndex 1, this requests page 2. The fetch of the current
							// page made just before is parsed and then replaced by this one.
							pageIndex++;
							jsonResult = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(
									A03_HaiXinShiPinActivity.this,
									getResources().getString(R.string.serverPath)+"getHiccItems.do?"+
									"PageSize=10&PageIndex="+pageIndex, null, false);
								 jsonBase = g.fromJson(jsonResult,ShiPin_BaseJson.class);								 
						}
						isGoingAdd = jsonBase.getList().size() >= 10 ? true : false;
						handler.obtainMessage(type, jsonBase.getList()).sendToTarget();
					} catch (Exception e) {
						// A failure anywhere above, in the network call or in parsing, sends ERROR
						// with no list.
						handler.sendEmptyMessage(ERROR);
					}
					
				}
			}).start();
		}		
	}
	/**
	 * Listeners are attached on every call: a refresh triggers a REF load, and the last-item click
	 * triggers an ADD load.
	 */
	private void initListView(){
		listView = (MyListViewCom)findViewById(R.id.listview);
		
		if(listAdapter != null){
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
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				// Positions are offset by one from listViewList, so position 1 opens item 0. The
				// last position, count minus one, opens nothing.
				if(arg2 != listView.getCount()-1){
					Intent intent = new Intent();
					intent.setClass(A03_HaiXinShiPinActivity.this, A03_HaiXinShiPinList.class);
					intent.putExtra("id", listViewList.get(arg2-1).getId());
					intent.putExtra("title", listViewList.get(arg2-1).getName());
					
					startActivity(intent);
				 
				}
			}
		});

	}
	/**
	 * The adapter reads listViewList afresh on every call, and getItem and getItemId both return
	 * the position.
	 */
	class MyListViewAdapter extends BaseAdapter{
		@Override
		public int getCount(){
			return listViewList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			// A row is inflated only when no recycled view comes in. Its child views are kept in a
			// ViewHolder tag, so recycled rows skip the lookups.
			if(convertView==null){
				holder = new ViewHolder();				
				convertView = getLayoutInflater().inflate(R.layout.a03_haixinshipin_listviewitem,null);
				holder.imageview1 = (AsyncImageViewBac)convertView.findViewById(R.id.imageview1);
				holder.imageview2=(ImageView)convertView.findViewById(R.id.imageview2);
				holder.textView1=(TextView)convertView.findViewById(R.id.textview1);
				holder.textView2=(TextView)convertView.findViewById(R.id.textview2);
				holder.imageview=(ImageView)convertView.findViewById(R.id.imageview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Each cached image file is named by a digest of the picture URL and stored in a Cache
			// folder named after the app on external storage.
			String str_pathCache = Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/Cache/";
			// Resetting to the placeholder before the async load keeps a recycled row from showing
			// the previous item's picture while the new one loads.
			holder.imageview1.setBackgroundResource(R.drawable.movie_default);
			holder.imageview1.asyncLoadBitmapFromUrl(CommonUtils.getPicture(listViewList.get(position).getVideoPic(),"300"), str_pathCache+new DigestPass().getDigestPassWord(listViewList.get(position).getVideoPic()));		
			holder.textView1.setText(listViewList.get(position).getName());
			// Concatenating an empty string turns a null summary into the text "null" instead of
			// passing null to setText.
			holder.textView2.setText(listViewList.get(position).getSummary()+"");
			holder.imageview2.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
		           Toast.makeText(A03_HaiXinShiPinActivity.this, "1000", Toast.LENGTH_SHORT).show();
				}
			});
			
			return convertView;
		}	
	    public final class ViewHolder{
	    	public AsyncImageViewBac imageview1;
			public ImageView imageview2;
			public TextView textView1;
			public TextView textView2;
			public ImageView imageview;
	    }		
	}
	  
}
