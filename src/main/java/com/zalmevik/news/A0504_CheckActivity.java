/*
 * Shows the installed version and fetches update details from a remote JSON text file on a
 * background thread, then reports back to the main thread through a Handler using integer message
 * codes. The worker thread stores the remote version, download URL, feature text and size in
 * fields, and the handler reads those fields when it redraws. When the server version ranks
 * higher, a download panel is shown whose button opens the URL in an external viewer. Otherwise
 * the panel is hidden and the "isRemind" preference is set to "0".
 */
package com.zalmevik.news;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.news.util.CommonUtils;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.util.PreferencesService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class A0504_CheckActivity extends A00_MyExitActivity {
	private PreferencesService mPreferencesService;
	private LinearLayout down_ll;
	private Handler handler;
	/**
	 * This placeholder is shown until the worker thread overwrites it, and initData reads it again
	 * when UPDATEVIEW arrives.
	 */
	private String serviceVersion = "正在获取...";
	/**
	 * This holds versionName parsed as a double; it stays 0.0 if the package lookup fails.
	 */
	private double currentVersion;
	private String appUrl;
	private String newFeatureStr;
	private String sizeStr;
	private TextView oldversion, newversion, versionSize, new_content;
	private Button down_btn, down_zbsj;
	private static final int ERROR = 105;

	/** activity创建时被调用 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The later steps depend on this order: views are looked up before the handler can touch
		// them, and the handler exists before initVersion's thread sends to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0504_check);
		mPreferencesService = new PreferencesService(this);
		Button btnReturn = (Button) findViewById(R.id.btnReturn);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// 初始化ui
		initUi();
		// 初始化handler
		initHandler();
		// 渲染版本信息
		initData();
		// 获取版本信息,从服务器上
		initVersion();

		
	}

	// 初始化ui
	private void initUi() {
		down_ll = (LinearLayout) findViewById(R.id.dow_ll);
		oldversion = (TextView) findViewById(R.id.oldversion);
		newversion = (TextView) findViewById(R.id.newversion);
		versionSize = (TextView) findViewById(R.id.version_size);
		new_content = (TextView) findViewById(R.id.new_content);
		down_btn = (Button) findViewById(R.id.down_sj);
		// The worker thread sets appUrl before it sends HAVEUPDATE, and HAVEUPDATE is what makes
		// this panel visible.
		down_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uri = Uri.parse(appUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		down_zbsj = (Button) findViewById(R.id.down_zbsj);
		down_zbsj.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This only hides the panel and saves nothing, so every new onCreate fetches and
				// compares again.
				down_ll.setVisibility(View.GONE);
			}
		});

	}

	// 初始化handler
	private static final int UPDATEVIEW = 100;
	private static final int HAVEUPDATE = 101;
	private static final int NOHAVEUPDATE = 102;
	private static final int SELECTUPDATE = 103;
	private static final int NOSELECTUPDATE = 104;

	private void initHandler() {
		// This Handler is created on the UI thread during onCreate, so handleMessage runs there.
		// All view changes happen in this switch, while the worker thread only sends codes.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATEVIEW:
					initData();
					break;
				case HAVEUPDATE:
					// newFeatureStr and sizeStr were written by the worker thread before it sent
					// this message.
					new_content.setText("新版本特性：\n" + newFeatureStr);
					versionSize.setText("大小：" + sizeStr);
					versionSize.setVisibility(View.VISIBLE);
					down_ll.setVisibility(View.VISIBLE);
					break;
				case NOHAVEUPDATE:
					down_ll.setVisibility(View.GONE);
					// 当当前为最新版本，设置remind为false，意思是不用提醒
					mPreferencesService.saveValueByKey("isRemind", "0");

					Toast.makeText(A0504_CheckActivity.this, "当前为最新版本", 2000)
							.show();
					break;
				// These two codes come only from the dialog buttons and change nothing here.
				case SELECTUPDATE:
					break;
				case NOSELECTUPDATE:
					break;
				case ERROR:
					Toast.makeText(A0504_CheckActivity.this,
							getResources().getString(R.string.netWorkError),
							2000).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	// 获取当前的versionname，并且渲染
	private void initData() {
		try {
			// For example, versionName "3.2" becomes 3.2 and is shown as "当前版本号为：3.2".
			currentVersion = Double
					.valueOf(getPackageManager().getPackageInfo(
							getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// This runs twice: first from onCreate with the placeholder, then after UPDATEVIEW with
		// the fetched server version.
		oldversion.setText("当前版本号为：" + currentVersion);
		newversion.setText("最新版本号为：" + serviceVersion);
	}

	// 获取版本信息
	private void initVersion() {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "https://update-server.example/appupdate/hisensenews/android.txt";
					String result = "";
					Map<String, String> params = new HashMap<String, String>();
					JsonUtil jt = new JsonUtil();
					result = jt.getServerGetResult(url);
					// Stripping a leading byte-order mark lets JSONObject start parsing at the
					// opening brace.
					if (result != null && result.startsWith("\ufeff")) {
						result = result.substring(1);
					}
					System.out.println(result);
					// getString throws JSONException when a key is missing. Such a failure skips
					// every later step and ends in the catch block, which sends ERROR.
					JSONObject o = new JSONObject(result);
					serviceVersion = o.getString("NewVersion");
					appUrl = o.getString("DownloadUrl");
					newFeatureStr = o.getString("NewFeature");
					// UPDATEVIEW is sent before the comparison, so the server version is displayed
					// either way. The comparison uses the raw versionName string, not
					// currentVersion; a result above zero selects HAVEUPDATE, and anything else
					// selects NOHAVEUPDATE.
					sizeStr = o.getString("FileSize");
					// 更新版本号
					handler.sendEmptyMessage(UPDATEVIEW);
					// 判断服务器版本号和现在版本号的关系
					if (CommonUtils.compareVersion(serviceVersion, getPackageManager().getPackageInfo(getPackageName(), 0).versionName) > 0) {
						// 有更新
						handler.sendEmptyMessage(HAVEUPDATE);
					} else {
						// 无更新
						handler.sendEmptyMessage(NOHAVEUPDATE);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any network, JSON or package-lookup failure reaches this point. Fields that
					// were set before the failure keep their new values.
					handler.sendEmptyMessage(ERROR);
				}

			}
		}.start();

	}

	// 设置对话框
	private void showDialog() {
		// Confirming opens appUrl the same way the download button does and then sends
		// SELECTUPDATE. Cancelling sends NOSELECTUPDATE.
		AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
				"检测到有新版本可更新，是否更新").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(appUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						handler.sendEmptyMessage(SELECTUPDATE);
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(NOSELECTUPDATE);
					}
				}).create();
		dialog.show();
	}
}
