/*
 * Home screen that wires four navigation buttons and loads one page of documents from the server
 * on a worker thread. It shows their titles and pictures in a TextGallery and opens a detail
 * screen with the item's id on tap. Results come back through a Handler on the UI thread as INIT,
 * REF or ERROR messages, and the shared list field carries the data between the two threads. A
 * refresh area appears after a failure and retries the load. On start it checks connectivity and
 * offers to open system settings, and the back key asks before broadcasting "myexit" to close the
 * exit-aware activities.
 */
package com.zalmevik.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.google.gson.Gson;
import com.zalmevik.news.pojo.Index_BaseJson;
import com.zalmevik.news.pojo.Index_info;
import com.zalmevik.news.util.CommonUtils;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.TextGallery;
import com.zalmevik.weibo.user.SinaWeibo;

import java.util.List;

public class A01_IndexActivity extends A00_MyExitActivity {
	
    private Button btn_index1;
    private Button btn_index2;
    private Button btn_index3;
    private Button btn_index4;
    private Button leftButton;
    private Button rightButton;

    private final static int INIT = 0;//初始化
    /**
     * INIT makes the gallery clear before adding and REF only appends; in this class getDate is
     * only called with INIT.
     */
    private final static int REF = 1;//刷新
    private final static int ERROR = 3;
    private Handler handler = null;
    
    private RelativeLayout refresh_lay;
    private TextView ref_show;
    private ProgressBar ref_bar;
    
    private TextGallery flipper = null;
    /**
     * Written by the worker thread before its message is sent, then read by the handler and by the
     * gallery click listener, whose position indexes into it.
     */
    private List<Index_info> list =  null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a01_index);
        initButton();
        
        initData();
        
        checkNetAndOpen();
    }

	private void initButton() {
		// 第一个按钮--海新时代
        btn_index1 = (Button) findViewById(R.id.btn_index1);
        btn_index1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(A01_IndexActivity.this,A02_HaiXinShiDaiActivity.class);
				startActivity(intent);	
			}
		});
        // 第二个按钮--海心视频
        btn_index2 = (Button) findViewById(R.id.btn_index2);
        btn_index2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(A01_IndexActivity.this,A03_HaiXinShiPinActivity.class);
				startActivity(intent);
			}
		});
        // 第三个按钮--微博
        btn_index3 = (Button) findViewById(R.id.btn_index3);
        btn_index3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(A01_IndexActivity.this,SinaWeibo.class);
				startActivity(intent);
			}
		});
        // 第四个按钮--更多
        btn_index4 = (Button) findViewById(R.id.btn_index4);
        btn_index4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(A01_IndexActivity.this,A05_MoreActivity.class);
				startActivity(intent);
			}
		});
        
        leftButton=(Button)findViewById(R.id.banner_left);
		leftButton.setVisibility(Button.GONE);
		rightButton=(Button)findViewById(R.id.banner_right);
		rightButton.setVisibility(Button.GONE);
		
		// A tap retries a full INIT load and swaps the hint text for a spinner until the handler
		// reports success or ERROR; ref_show and ref_bar are looked up below, in time because a
		// tap can only come later.
		refresh_lay = (RelativeLayout)findViewById(R.id.refresh_lay);
		refresh_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getDate(INIT);
				ref_show.setVisibility(View.GONE);
				ref_bar.setVisibility(View.VISIBLE);
			}
		});
		
		ref_show = (TextView)findViewById(R.id.ref_show);
		ref_bar = (ProgressBar)findViewById(R.id.refresh_bar);
		ref_bar.setVisibility(View.GONE); 
	}
	
	private void initData(){
		flipper=(TextGallery) findViewById(R.id.flipper);
		
		/**
		 * 初始化数据
		 */
		flipper.setNullImage(BitmapFactory.decodeResource(getResources(), R.drawable.xinwen_flipper_default));
		// A single empty placeholder with the default image fills the gallery until the first INIT
		// result, whose clear() removes it.
		flipper.addElement("", 0,"");

		// Created on the UI thread, so messages sent from the worker in getDate are handled there.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INIT:
					initflipper(0);
					refresh_lay.setVisibility(View.GONE);
					ref_show.setVisibility(View.VISIBLE);
					ref_bar.setVisibility(View.GONE); 
					break;
				case REF:
					initflipper(1);
					
					break;
				// Any failure, in the request or in parsing, shows a toast and exposes the refresh
				// area so the user can retry.
				case ERROR:
					Toast.makeText(A01_IndexActivity.this, getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
					refresh_lay.setVisibility(View.VISIBLE);
					ref_show.setVisibility(View.VISIBLE);
					ref_bar.setVisibility(View.GONE); 
					break;
				}
			}

		};

		getDate(INIT);
	}
	
	/**
	 * Fetches page 1 of ten documents for a fixed channel on a new thread, parses it with Gson and
	 * posts type on success, or ERROR on any exception, including a null parse result.
	 */
	private void getDate(final int type) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JsonUtil jsonUtil = new JsonUtil();
					String outputStr=jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A01_IndexActivity.this,getResources().getString(R.string.serverPath)+"getDocumentListByChannelId.do?channelId=5751&PageSize=10&PageIndex=1",null,false);
					Gson gson = new Gson();
					Index_BaseJson baseJson = gson.fromJson(outputStr, Index_BaseJson.class);
					list = baseJson.getInfoList();
					handler.sendEmptyMessage(type);

				} catch (Exception e) {
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}
	
	/**
	 * Type 0 clears the gallery first, other types append after the existing items; each element
	 * gets its index i and a picture URL from CommonUtils.getPicture with "600".
	 */
	private void initflipper(int type){
		if(type==0){
			flipper.clear();
		}
		for(int i=0;i<list.size();i++){
			flipper.addElement(
					list.get(i).getTitle(),i,CommonUtils.getPicture(list.get(i).getVideoPic(),"600"));
		}
		// Set again on every call; opens A01_IndexDetail with the id of the list entry at the
		// clicked position.
		flipper.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
                    int position, long rowId){
				
				Intent intent=new Intent();
			    intent.setClass(A01_IndexActivity.this, A01_IndexDetail.class);
			    intent.putExtra("id", list.get(position).getId());
	            startActivity(intent);
			}
		});
	}
	 /**
     * 判断当前网络情况
     */
    private void checkNetAndOpen(){

        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
        // 无可用网络时按非移动网络处理
        int mobile = activeNetInfo == null ? -1 : activeNetInfo.getType();
        // The dialog appears only when wifi is not connected and the active network is not mobile:
        // with wifi off and no connection, mobile is -1 and the dialog shows; with wifi off on
        // mobile data it does not.
        if ((wifi!= NetworkInfo.State.CONNECTED) && (mobile!= ConnectivityManager.TYPE_MOBILE)){
            showNetDialog();
        }
    }
    private void showNetDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您没有打开wifi，是否现在设置？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Above API level 10 the general settings screen opens, otherwise the wireless
                // settings screen.
                if(Build.VERSION.SDK_INT>10){
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }else{
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        alertDialog.show();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back shows a confirm dialog; every key, back included, gets false, so none is reported
    	// as handled here.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		new AlertDialog.Builder(this)
    		.setMessage("确认退出吗？")
    		.setPositiveButton(this.getResources().getString(R.string.messagetrue),
    				new DialogInterface.OnClickListener() {
				// 确定
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShareSDK.stopSDK(getApplicationContext());
					// 发送退出广播，通知其它 activity 一起结束
					Intent intent = new Intent();
					intent.setAction("myexit");
					sendBroadcast(intent);
					finish();
				} 
			}).setNegativeButton(this.getResources().getString(R.string.messagecancel), null).create().show();//取消
    	}
    	return false;
    }
}
