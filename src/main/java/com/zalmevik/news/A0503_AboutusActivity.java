/*
 * About screen that shows the installed version name and checks the server for a newer one. The
 * update button shows a spinner and starts a thread that downloads a JSON text, reads the new
 * version, download URL, feature text and size, and compares the versions. The thread posts
 * HAVEUPDATE, NOHAVEUPDATE or ERROR to a main-thread handler. The handler dismisses the spinner
 * and shows an update dialog, an up-to-date dialog or a toast.
 */
package com.zalmevik.news;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.news.util.CommonUtils;
import com.zalmevik.news.util.JsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class A0503_AboutusActivity extends A00_MyExitActivity{

	/**
	 * SELECTUPDATE and NOSELECTUPDATE are sent from the update dialog's buttons, but the handler
	 * has no case for them, so they only reach super.handleMessage.
	 */
	private static final int UPDATEVIEW = 100;
	private static final int HAVEUPDATE = 101;
	private static final int NOHAVEUPDATE = 102;
	private static final int SELECTUPDATE = 103;
	private static final int NOSELECTUPDATE = 104;
	private static final int ERROR = 105;
	/**
	 * Installed version name from the package manager, compared against the server's version. It
	 * stays null if the lookup fails.
	 */
	private String currentVersion;
	/**
	 * Placeholder text that the fetch thread overwrites; it is shown in the update dialog title.
	 */
	private String serviceVersion = "正在获取...";
	/**
	 * appUrl, newFeatureStr and sizeStr are written on the fetch thread before HAVEUPDATE is
	 * posted, and read later on the main thread by showDialog.
	 */
	private String appUrl;
	private String newFeatureStr;
	private String sizeStr;
	private Button backBtn;
	private TextView versionTxt;
	private Button updateBtn;
	private Handler handler;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0503_aboutus);
		initUI();
		initData();
		// Clicks are dispatched only after onCreate returns, so the handler exists before
		// initVersion can ever run, even though it is created last.
		initHandler();
	}

	private void initUI(){
		backBtn = (Button) findViewById(R.id.btnReturn);
		backBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		versionTxt = (TextView) findViewById(R.id.versionTxt);
		updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				initVersion();
			}
		});
	}
	
	private void initData() {
		try {
			//获取本地版本名称
			currentVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTxt.setText(currentVersion + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// A check that ends after the user left the screen shows nothing: a dialog needs a
				// live window.
				if(isFinishing()){
					return;
				}
				switch(msg.what){
				case HAVEUPDATE:
					// dialog is the spinner created by showProgressDialog; it is closed before the
					// result dialog or toast appears.
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					showDialog();
					break;
				case NOHAVEUPDATE:
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					showNoDialog();
					break;
				case ERROR:
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					Toast.makeText(A0503_AboutusActivity.this, A0503_AboutusActivity.this.getResources().getString(R.string.netWorkError), 2000).show();
					break;
				}
				super.handleMessage(msg);
			}	
		};
	}
	
	@SuppressWarnings("deprecation")
	private void initVersion(){
		// The spinner is created and shown on the main thread before the thread starts, so the
		// dialog field is set by the time the thread or the handler reads it.
		showProgressDialog();
		new Thread(){
			public void run(){
				try {
					String urlpath = "https://appserver.example/appupdate/hisensenews/android.txt";
					HashMap<String,String> map = new HashMap<String, String>(); 
					String strJson = new JsonUtil().getServerGetResult(urlpath);
					if (strJson!= null && strJson.startsWith("\uFEFF")) {//去bom头
						strJson = strJson.substring(1);
					}
					// Without stripping the BOM first, the parse fails. A missing key makes
					// getString throw, and any such exception posts ERROR.
					JSONObject jo = new JSONObject(strJson);
					String serVersion = jo.getString("NewVersion");
					serviceVersion = jo.getString("NewVersion");
					appUrl = jo.getString("DownloadUrl");
					newFeatureStr = jo.getString("NewFeature");
					sizeStr = jo.getString("FileSize");
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					// A positive compareVersion result leads to the update dialog; zero or a
					// negative result leads to the up-to-date message.
					if (CommonUtils.compareVersion(serVersion, currentVersion) > 0) {//可以更新
						handler.sendEmptyMessage(HAVEUPDATE);
					}else {
						handler.sendEmptyMessage(NOHAVEUPDATE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(ERROR);
				}
			}
		}.start();
	}
	
	private void showDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("新版本" + serviceVersion + "已经发布，请更新！")
		.setMessage(newFeatureStr)
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				// Hands the download URL to whichever app handles ACTION_VIEW for it, usually a
				// browser.
				Uri uri = Uri.parse(appUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
				handler.sendEmptyMessage(SELECTUPDATE);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(NOSELECTUPDATE);
			}
		}).create();
		dialog.show();
	}
	
	private void showNoDialog(){
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage("当前版本为最新版本！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
	
	private void showProgressDialog(){
		// Each check creates a fresh spinner and replaces the field, so the handler always
		// dismisses the most recent one.
		dialog = new ProgressDialog(A0503_AboutusActivity.this);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage("加载中...");
		dialog.show();
	}
}
