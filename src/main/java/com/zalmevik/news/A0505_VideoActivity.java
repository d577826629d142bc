/*
 * Lists the files in a fixed video folder on external storage. When launched with a non-empty
 * "videourl" extra, it also downloads that URL into the same folder on a background thread,
 * showing a progress bar and a percentage. The download thread reports sizes through the handler,
 * which updates the bar. Once progress equals the maximum, the handler hides the progress panel,
 * reloads the list and clears isDown. While isDown is true, both the back button and the back key
 * go through showIsDown instead of finishing directly.
 */
package com.zalmevik.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.news.videos.DownloadProgressListener;
import com.zalmevik.news.videos.Downloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class A0505_VideoActivity extends Activity{
	private ProgressBar downloadbar;
	private TextView resultView;
	private Button back;
	private ListView lv ;
	private LinearLayout pro_ll;
	/**
	 * File names shown in the list, in the same order as dataList, so one list position indexes
	 * both.
	 */
	private List<String> videoStr;
	private List<HashMap<String, String>> dataList=new ArrayList<HashMap<String,String>>();
	/**
	 * True from the start of a download until the handler sees it complete; while true, leaving
	 * the screen needs the confirmation dialog.
	 */
	private boolean isDown=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a0505_videos);
		initUI();
	}
	private void initUI() {
		pro_ll=(LinearLayout)findViewById(R.id.pro_ll);
		lv=(ListView)findViewById(R.id.file_list);
		
		videoStr = getFileList();
		initLVListener();
		// Each name becomes a one-entry map under the key "videoName", which the SimpleAdapter
		// binds to the title view of each row.
		for (int i = 0; i < videoStr.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("videoName", videoStr.get(i));
			dataList.add(hashMap);
		}
		lv.setAdapter(new SimpleAdapter(this, dataList, R.layout.viedeo_item,
				new String[] { "videoName" },
				new int[] { R.id.video_title }));
		downloadbar = (ProgressBar)findViewById(R.id.downloadbar);
		resultView = (TextView)findViewById(R.id.result);
		String videoUrl=getIntent().getStringExtra("videourl");

		// Only a non-empty URL starts a download; otherwise the progress panel is hidden and
		// isDown stays false.
		if(videoUrl!=null && !videoUrl.equals("")){
			File dir = new File("/sdcard/PalmitHisense/video/");		
			download(videoUrl, dir);
			isDown=true;
		}else{
			pro_ll.setVisibility(View.GONE);
		}
		back=(Button)findViewById(R.id.btn_videos);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isDown){
					showIsDown();
				}else{
					finish();
				}
			}
		});
	}
	private void initLVListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position,
					long arg3) {
				Intent it=new Intent(Intent.ACTION_VIEW);
				String type="video/mp4";
				// The URI is the folder path plus the name at the tapped position, so it relies on
				// videoStr still matching the rows on screen.
				Uri uri =Uri.parse("file:///sdcard/PalmitHisense/video/"+videoStr.get(position));
				it.setDataAndType(uri, type);
			    startActivity(it); 				
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View vuew,final int position,
					long arg3) {
				AlertDialog deleteItem = new AlertDialog.Builder(A0505_VideoActivity.this)
						.create();
				deleteItem.setTitle("\u7cfb\u7edf\u63d0\u793a");
				deleteItem.setMessage("\u786e\u5b9a\u8981\u5220\u9664\u6b64\u89c6\u9891\uff1f");
				// Confirming deletes the file at the long-pressed position and rebuilds the list
				// from the folder; the other button only closes the dialog.
				deleteItem.setButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialog, int which) {
                        //删除所选视频并刷新列表
						String path="/sdcard/PalmitHisense/video/"+videoStr.get(position);
						File file=new File(path);
						deleteFile(file);
						refreshList();
                     }
                });
				deleteItem.setButton2("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					@Override
	                public void onClick(DialogInterface dialog, int which) {
	                    //移除AlertDialog
	                }
	            });
				deleteItem.show();
				return true;
			}
		});
	}
	/**
	 * Rereads the folder and refills dataList in place, then sets a fresh adapter instead of
	 * notifying the old one.
	 */
	private void refreshList() {
		videoStr = getFileList();
		dataList.clear();
		for (int i = 0; i < videoStr.size(); i++) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("videoName", videoStr.get(i));
			dataList.add(hashMap);
		}
		lv.setAdapter(new SimpleAdapter(this, dataList, R.layout.viedeo_item,
				new String[] { "videoName" },
				new int[] { R.id.video_title }));
	}
	//列出文件信息---------------------------------------------
		private List<String> getFileList() {
			String path = "/sdcard/PalmitHisense/video/";
			List<String> filenames=new ArrayList<String>();;
			try {
				// 检测文件
				File f = new File(path);
				if (f.isDirectory()) {
					File[] files = f.listFiles();
					if (files == null || files.length == 0) {
						return filenames;
					} else {
						for (int i = 0; i < files.length; i++) {
							String filename = files[i].getAbsolutePath();
							// Only the last path segment is kept, e.g.
							// "/sdcard/PalmitHisense/video/a.mp4" gives "a.mp4". A missing folder
							// gives an empty list; null comes back only when an exception is
							// caught.
							String[] s = filename.split("/");
							filenames.add(s[s.length - 1]);
						}
					}
				}
				return filenames;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	private void download(final String videoUrl, final File dir) {

		new Thread(new Runnable() {
			public void run() {
				try {
					// 实例化一个下载对象
					final Downloader loader = new Downloader(A0505_VideoActivity.this, videoUrl, dir, 5);
					// 获得文件长度
					int maxprogress = loader.getFileSize();
					downloadbar.setMax(maxprogress);
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size) {
							// The user left through the exit prompt: the download is cancelled.
							if (isFinishing()) {
								loader.stop();
							}
							// Progress reaches the UI thread as message what=1 carrying the size;
							// a thrown exception posts what=-1 instead.
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "\u4e0b\u8f7d\u5931\u8d25");
					handler.sendMessage(msg);
				}
			
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int size = msg.getData().getInt("size");
				downloadbar.setProgress(size);
				// The percentage is progress over max, truncated to an int, e.g. 512 of 2048 gives
				// 0.25 and shows 25%.
				float res = (float) downloadbar.getProgress()
						/ (float) downloadbar.getMax();
				int progress = (int) (res * 100);
				resultView.setText(progress+"%");
				// Completion is detected only when progress exactly equals the maximum taken from
				// getFileSize.
				if(downloadbar.getProgress()==downloadbar.getMax()){
					Toast.makeText(A0505_VideoActivity.this, "\u4e0b\u8f7d\u5b8c\u6210", Toast.LENGTH_LONG)
					.show();
					pro_ll.setVisibility(View.GONE);
					refreshList();
					isDown=false;
				}
				break;
			case -1:
				Toast.makeText(A0505_VideoActivity.this, "\u9519\u8bef", Toast.LENGTH_LONG)
						.show();
				break;
			}
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 按下的如果是BACK，同时正在下载
		if (keyCode == KeyEvent.KEYCODE_BACK && isDown) {
			// Consumes the back key during a download, so the activity stays open until the user
			// answers the dialog.
			showIsDown();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void showIsDown() {
		AlertDialog m_Dialog = new AlertDialog.Builder(this)
		.setTitle("\u7cfb\u7edf\u63d0\u793a")
		.setMessage("\u89c6\u9891\u6b63\u5728\u4e0b\u8f7d\uff0c\u9000\u51fa\u5c06\u53d6\u6d88\u4e0b\u8f7d\uff0c\u662f\u5426\u9000\u51fa\uff1f")
		.setPositiveButton("\u76f4\u63a5\u9000\u51fa",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file name is the last "/" segment of the same videourl extra, e.g. a
						// URL ending in "/clip.mp4" deletes ".../video/clip.mp4". The activity
						// then finishes, and the download thread sees isFinishing and stops the
						// loader.
						String s = getIntent().getStringExtra("videourl");
						String path="/sdcard/PalmitHisense/video/"+s.split("/")[(s
			.split("/")).length - 1];
						File file1=new File(path);
						deleteFile(file1);
						finish();
					}
				})
		.setNegativeButton("\u53d6\u6d88",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		m_Dialog.show();
	}
	/**
	 * Removes the file if it exists; the result of delete is not checked, so a failed deletion
	 * goes unreported.
	 */
	public void deleteFile(File file) {
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			}
			file.delete(); // 删除文件或目录本身
		}
	}
}
