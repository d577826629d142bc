/*
 * Shows one video's details, passed in as a serializable extra, and lets the user play, share or
 * comment on it. onCreate reads the video, fills the text views and a cached thumbnail, and wires
 * the buttons. It then starts a background thread that fetches the video's document by id and
 * parses it into `info`. Once parsing succeeds, the thread posts INIT to a main-thread handler; if
 * anything throws, it posts ERROR, which shows a toast. Tapping the thumbnail opens a dialog whose
 * buttons start VideoActivity with the original URL or a rewritten one.
 */
package com.zalmevik.news;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.zalmevik.news.pojo.Index_info;
import com.zalmevik.news.pojo.ShiPinList_VideoList;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.videos.DownManager;
import com.zalmevik.news.views.AsyncImageViewBac;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class A03_ShiPinDetail extends A00_MyExitActivity{

    // Message codes posted by getDate's thread; INIT is also the type getDate is asked to post
    // when it succeeds.
    private static final int INIT = 0;
	private static final int ERROR = 3;
	private ShiPinList_VideoList video;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;
	private AsyncImageViewBac videoimage;
	private VideoView videoView;
	// Document id taken from the video, used both in the server query and as the "id" extra for
	// both comment screens.
	private String id;
	
	private Handler handler = null;
	// Written by the background thread once the document parses, and null until then; the share
	// button reads it and does nothing while it is still null.
	private Index_info info = null;
	private Button btnPinglun;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	
	private DownManager downManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a03_shipindetail);
		
		// The "video" extra must be present: a null here throws at the next line's getId call.
		video = (ShiPinList_VideoList) this.getIntent().getSerializableExtra("video");
		System.out.println(video.getId()+"---"+video.getVideoUrl());
		id = video.getId();
		Button back = (Button)findViewById(R.id.btnReturn);
		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				A03_ShiPinDetail.this.finish();
			}
		});
		// initUI must run before initVideo, because initVideo attaches its listener to videoimage,
		// which initUI looks up.
		initUI();
		initButton();
		initVideo();
		initData();
	}

	@SuppressWarnings("static-access")
	private void initUI(){
		textview1 = (TextView) findViewById(R.id.textview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		textview3 = (TextView) findViewById(R.id.textview3);
		textview4 = (TextView) findViewById(R.id.textview4);
		videoimage = (AsyncImageViewBac) findViewById(R.id.videoImage);
		textview1.setText(video.getTitle());
		// Uses the first ten characters of the publish date, followed by the play count; a date
		// shorter than ten characters throws StringIndexOutOfBoundsException.
		textview2.setText(video.getPublishDate().substring(0, 10)+"    浏览量："+video.getPlayCount()+"次");
		textview3.setText(video.getUpCount());
		textview4.setText((video.getDownCount()));
		
		
		// The cache file name is a digest of the picture URL, so the same picture always maps to
		// the same file; the share button rebuilds this exact path to attach that image.
		String str_pathCache = Environment.getExternalStorageDirectory()+"/" + getResources().getString(R.string.app_name) + "/Cache/";
		videoimage.asyncLoadBitmapFromUrl(video.getVideoPic(), str_pathCache+new DigestPass().getDigestPassWord(video.getVideoPic()));
		
	}
	/**
	 * 初始化Button
	 */
	private void initButton(){
		
		btnPinglun = (Button) findViewById(R.id.btnPinglun);
		btnPinglun.setText(video.getReviewCount()+"评论");
		btnPinglun.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(A03_ShiPinDetail.this,A01_IndexComment.class).putExtra("id", id));
			}
		});
		btn1 = (Button) findViewById(R.id.btn1);
		btn1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				startActivity(new Intent(A03_ShiPinDetail.this,A01_IndexNewComment.class).putExtra("id", id));
			}
		});
		btn2 = (Button) findViewById(R.id.btn2);
		btn2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// The share carries the video's web address, known only once its document has loaded.
				if(info == null){
					return;
				}
				String str_pathCache = Environment.getExternalStorageDirectory()+"/" + getResources().getString(R.string.app_name) + "/Cache/";
				File file = new File(str_pathCache+new DigestPass().getDigestPassWord(video.getVideoPic()));
				
				OnekeyShare oks = new OnekeyShare();
				 //指定分享的标题
		         oks.setTitle(video.getTitle());
		         //指定分享的图片
		         oks.setImagePath(file.getAbsolutePath());
		         // text是分享文本
		         oks.setText(video.getTitle()+"\r\n"+info.getWebUrl());
		         //指定分享的链接
		         oks.setUrl(info.getWebUrl());
		         // 启动分享GUI
                 oks.show(getApplicationContext());
				 
			}
		});
		btn3 = (Button) findViewById(R.id.btn3);
		btn3.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Toast.makeText(A03_ShiPinDetail.this, "我顶", 2000).show();
			}
		});
		btn4 = (Button) findViewById(R.id.btn4);
		btn4.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Toast.makeText(A03_ShiPinDetail.this, "我踩", 2000).show();
			}
		});
	}
	
	private void initVideo(){
		videoimage.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
					showChoiceDialog();
			}
		});
	}
	
	private void initData(){
		// The no-argument Handler binds to the calling thread's looper, so messages from the fetch
		// thread run on the UI thread; it is assigned before getDate starts that thread.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case INIT:
					//视频初始化时加载
					initVideoView();
					break;
				case ERROR:
					Toast.makeText(A03_ShiPinDetail.this, A03_ShiPinDetail.this.getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		getDate(INIT);
	}
	
	private void getDate(final int type){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					JsonUtil jsonUtil = new JsonUtil();
					// The id is appended to the query string as is, without encoding. Any
					// exception from the network call or from Gson jumps to the catch, so info
					// keeps its previous value.
					String res = jsonUtil.checkNetAndgetHttpJsonAndSaveSD(A03_ShiPinDetail.this, A03_ShiPinDetail.this.getResources().getString(R.string.serverPath)+"getDocumentById.do?InfoId="+id,null,false);
					Gson gson = new Gson();
					// info is assigned on the worker thread before the message is sent, so the
					// handler sees it when INIT arrives.
					info = gson.fromJson(res, Index_info.class);
					handler.sendEmptyMessage(type);
				}catch(Exception e){
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}
	
	private void initVideoView(){
	}
	
	@SuppressLint("SdCardPath")
	private void showChooseDialog(){
			// Item indices 0, 1 and 2 select the matching switch cases below.
			final CharSequence[] items = { "高清", "流畅", "标清" };
			
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("视频播放")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only URLs containing "800" get a quality choice. Index 0 keeps the
							// URL, and 1 and 2 replace every "800" with "400" or "200"; for
							// example, "clip_800.mp4" becomes "clip_400.mp4".
							if(video.getVideoUrl().indexOf("800") != -1){
								switch(which){
								case 0:
									Intent it0 = new Intent(A03_ShiPinDetail.this,VideoActivity.class);
									it0.putExtra("videoUrl", video.getVideoUrl());
									startActivity(it0);
									break;
								case 1:
									Intent it1 = new Intent(A03_ShiPinDetail.this,VideoActivity.class);
									it1.putExtra("videoUrl", video.getVideoUrl().replace("800", "400"));
									startActivity(it1);
									break;
								case 2:
									Intent it2 = new Intent(A03_ShiPinDetail.this,VideoActivity.class);
									it2.putExtra("videoUrl", video.getVideoUrl().replace("800", "200"));
									startActivity(it2);
									break;
								}
							}else{
						         // Without "800", whichever item is picked, the URL goes to any
						         // app that can view it as video/mp4.
						         Intent it = new Intent(Intent.ACTION_VIEW);  
						         Uri uri = Uri.parse(video.getVideoUrl());
						         it.setDataAndType(uri , "video/mp4");
						         startActivity(it);  
							}
							  }
					}).create();
			dialog.show();
		
	
	}	
	
	@SuppressWarnings("static-access")
	private void showChoiceDialog(){
		// The positive button plays the URL unchanged. The negative one replaces every "800" with
		// "200", so for a URL without "800" both buttons play the same address.
		AlertDialog choiceDialog = new AlertDialog.Builder(this)
		.setMessage("播放视频")
	    .setPositiveButton("高清版", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int which) {
				Intent it0 = new Intent(A03_ShiPinDetail.this,VideoActivity.class);
				it0.putExtra("videoUrl", video.getVideoUrl());
				startActivity(it0);
			}
	    })
	    .setNegativeButton("流畅版", new DialogInterface.OnClickListener(){
	    	public void onClick(DialogInterface dialog, int which) {
				Intent it2 = new Intent(A03_ShiPinDetail.this,VideoActivity.class);
				it2.putExtra("videoUrl", video.getVideoUrl().replace("800", "200"));
				startActivity(it2);
			}
	    })
	    .create();
	    choiceDialog.show();
	}
	
	 public void downFile(){     
	    }
	
	 // Compares only the text after the last '/', with an exact, case-sensitive match; for
	 // example, "x/y/clip.mp4" is checked as "clip.mp4".
	 private boolean isFileExit(String filename){
		 String nname = filename.split("/")[filename.split("/").length-1];
		 List<String> list = getFileList();
		 if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (nname.equals(list.get(i))) {
						return true;
					}
				}
		 }
		 return false;
	 }
	
	 // Returns the names of the files and folders in a fixed video directory. The list is empty
	 // when that path is not a directory or has no entries, and null if an exception occurs while
	 // listing.
	 private List<String> getFileList() {

		List<String> list = null;
			try {
				list = new ArrayList<String>();
				File path = new File("/sdcard/PalmitHisense/video/");

				if (path.isDirectory()) {
					File newfiles[] = path.listFiles();// 获得该文件下的所有文件和文件夹
					if ((newfiles != null) && (newfiles.length != 0)) {
						for (int j = 0; j < newfiles.length; j++) {
							String filePatch = newfiles[j].getAbsolutePath();
							String filename =filePatch.split("/")[filePatch.split("/").length-1];// 取出文件名
							list.add(filename);
						} // for 结束
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					list = null;
				} catch (Exception ee) {
					list = null;
				}
			}
			return list;
			
		}
	 
	 
}
