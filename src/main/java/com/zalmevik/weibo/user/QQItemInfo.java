/*
 * Shows one post, passed in as a serialized Info extra along with its author's avatar URL, as the
 * header of a list, then fetches the post's replies on a background thread. The handler parses the
 * raw reply held in jsonStr on the UI thread and attaches a fresh adapter over list. The toolbar
 * scrolls to the top, opens the send screen for comment or forward, or shares the text through a
 * chooser. Comment and forward first check for a stored access token; if it is empty, auth starts
 * the SDK sign-in, whose success callback saves the token fields that later requests read.
 */
package com.zalmevik.weibo.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevik.news.R;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.news.views.ToolButton;
import com.zalmevik.weibo.qq.bean.Info;
import com.zalmevik.weibo.qq.bean.JsonBase;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 评论列表
 * 
 */
public class QQItemInfo extends Activity {
	private Handler handler;
	/**
	 * Parsed reply page; only its data's info list is used.
	 */
	private JsonBase comments;
	/**
	 * Replies shown by the adapter. It stays null until a reply parses, which the empty-hint check
	 * allows for.
	 */
	private List<Info> list;
	private ListView listView;
	private Info info; // 微博数据
	private String head_url; // 作者头像的Url
    private Context context;
    private ToolButton cao1;
    private ToolButton cao2;
    private ToolButton cao3;
    private ToolButton cao4;
    private AsyncImageView imageView;
    private TextView textView_name;
    /**
     * Raw reply text, written by the worker thread and read by the handler.
     */
    private String jsonStr;
    private LinearLayout item_info_head;
  
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_iteminfo);
	
		Intent intent = getIntent();
		// Every header field and both send actions read this post, so the extra must be present.
		info = (Info)intent.getSerializableExtra("info");
		head_url = intent.getStringExtra("head_url");
		listView = (ListView) findViewById(R.id.listview);
		context = getApplicationContext();
		
		
		 cao1 = (ToolButton)findViewById(R.id.cao1);
		 cao2 = (ToolButton)findViewById(R.id.cao2);
		 cao3 = (ToolButton)findViewById(R.id.cao3);
		 cao4 = (ToolButton)findViewById(R.id.cao4);
		 
		 // Each button gets the same two colours, a label and a pair of icons.
		 cao1.setToolButton(this, "#4e555e", "#ffffff", "刷新", R.drawable.toolbar_refresh_icon_nor, R.drawable.toolbar_refresh_icon_res);
		 cao2.setToolButton(this, "#4e555e", "#ffffff", "评论", R.drawable.toolbar_comment_icon_nor, R.drawable.toolbar_comment_icon_res);
		 cao3.setToolButton(this, "#4e555e", "#ffffff", "转发", R.drawable.toolbar_forward_icon_nor, R.drawable.toolbar_forward_icon_res);
		 cao4.setToolButton(this, "#4e555e", "#ffffff", "更多", R.drawable.toolbar_more_icon_nor, R.drawable.toolbar_more_highlighted);
		 
		 //刷新，将listview选中最上面一项
		 cao1.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 // Position 0 is the header row, so this scrolls back to the post itself.
				 listView.setSelection(0);
			}
		});
		 cao2.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 // An empty stored token means no account is bound. Sign-in starts instead of the
				 // send screen, and the user has to tap again after it succeeds.
				 if("".equals(Util.getSharePersistent(context, "ACCESS_TOKEN"))){
						// Long.valueOf throws NumberFormatException if the configured APP_KEY is
						// not numeric.
						long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
						String app_secket =  Util.getConfig().getProperty("APP_KEY_SEC");
						auth(appid,app_secket);
						Toast.makeText(QQItemInfo.this,"请先绑定QQ号", 2000).show();
					}
					else {
						Intent intent = new Intent();
						// The comment and forward buttons differ only in the type extra: "QQ1"
						// here and "QQ2" for forward.
						intent.setClass(QQItemInfo.this,WeiboCommonSendActivity.class);
						intent.putExtra("id",info.getId());
						intent.putExtra("type","QQ1");
						startActivity(intent);
					}
			}
		});
		 cao3.setOnClickListener(new View.OnClickListener() {
			 @Override
			public void onClick(View v) {
				 if("".equals(Util.getSharePersistent(context, "ACCESS_TOKEN"))){
						long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
						String app_secket =  Util.getConfig().getProperty("APP_KEY_SEC");
						auth(appid,app_secket);
						Toast.makeText(QQItemInfo.this,"请先绑定QQ号", 2000).show();
					}
					else {
						Intent intent = new Intent();
						intent.setClass(QQItemInfo.this,WeiboCommonSendActivity.class);
						intent.putExtra("id",info.getId());
						intent.putExtra("type","QQ2");
						startActivity(intent);
					}
			}
		});
		 cao4.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {					
					StringBuffer bb = new StringBuffer();
					// Sends the post text as plain text; the chooser lets the user pick the
					// receiving app.
					Intent it = new Intent(Intent.ACTION_SEND);
					it.putExtra(Intent.EXTRA_TEXT, info.getText());
					it.setType("text/plain");
					startActivity(Intent.createChooser(it, "请选择分享方式"));
				}
			});
		 
		// 页头
			item_info_head =(LinearLayout)getLayoutInflater().inflate(R.layout.sina_weibo_iteminfohead, null);
			// The header is inflated on its own and added to the list, so it scrolls with the
			// replies.
			imageView = (AsyncImageView) item_info_head.findViewById(R.id.imageView);
			textView_name = (TextView)item_info_head.findViewById(R.id.textView_name);
			String str_pathCache = Environment.getExternalStorageDirectory() + "/"
					+ getResources().getString(R.string.app_name) + "/Cache/";
			imageView.asyncLoadBitmapFromUrl(head_url, str_pathCache + head_url); // 头像
			TextView textView = (TextView) item_info_head.findViewById(R.id.textView_content); // 文本内容
			TextView textView_content = (TextView) item_info_head.findViewById(R.id.textView_statuses_content); //转发内容
			TextView textView_creattime = (TextView) item_info_head.findViewById(R.id.textView_creattime); // 发表时间
			TextView textView_source = (TextView) item_info_head.findViewById(R.id.textView_source);//信息来源
			AsyncImageView imageView = (AsyncImageView) item_info_head.findViewById(R.id.imageview_item); // 文本内容中的图片
			LinearLayout linearLayout = (LinearLayout) item_info_head.findViewById(R.id.linearlayout_textitem);//文本内容加图片
			AsyncImageView imageView_or= (AsyncImageView) item_info_head.findViewById(R.id.imageview_item_or); // 转发微博内容中的图片
			
			
			Calendar calendar = Calendar.getInstance();
			// The timestamp is in seconds. Multiplying by 1000L gives milliseconds in long
			// arithmetic, so a value like 1,400,000,000 does not overflow even if getTimestamp
			// returns an int.
			calendar.setTimeInMillis(info.getTimestamp()*1000L);
			// Produces strings such as "06-13 14:05", with no year.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");       
			SimpleDateFormat sDateFormat2 = new SimpleDateFormat("HH:mm");       
			String time = sDateFormat.format(calendar.getTime()); 
			String source = "来自"+info.getFrom();
			
			
			textView_name.setText(info.getNick());
			textView.setText(info.getText());
			// Only the first image is shown. The thumbnail uses the URL plus "/0", and tapping it
			// opens the URL plus "/460" in a zoomable WebView inside a dialog.
			if(info.getImage()!=null){//判断是否有图片
				imageView.asyncLoadBitmapFromUrl(info.getImage().get(0)+"/0", "");
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						View view = getLayoutInflater().inflate(R.layout.webview_item2,null);
						WebView wv = (WebView)view.findViewById(R.id.web);
						wv.getSettings().setJavaScriptEnabled(true);
						wv.getSettings().setSupportZoom(true);
						wv.getSettings().setBuiltInZoomControls(true);
						wv.loadUrl(info.getImage().get(0)+"/460");
						AlertDialog.Builder bb = new AlertDialog.Builder(QQItemInfo.this);
						bb.setView(view).create().show();
					}
				});
			} else {
				imageView.setVisibility(View.GONE);
			}
			// A non-null source marks a repost. Its text and first image fill the inner block, and
			// a plain post hides that whole block.
			if(info.getSource()!=null){//转发微博内容
				textView_content.setText(info.getSource().getText());
				if(info.getSource().getImage()!=null){
					imageView_or.asyncLoadBitmapFromUrl(info.getSource().getImage().get(0)+"/0", "");
					imageView_or.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							View view = getLayoutInflater().inflate(R.layout.webview_item2,null);
							WebView wv = (WebView)view.findViewById(R.id.web);
							wv.getSettings().setJavaScriptEnabled(true);
							wv.getSettings().setSupportZoom(true);
							wv.getSettings().setBuiltInZoomControls(true);
							wv.loadUrl(info.getSource().getImage().get(0)+"/460");
							AlertDialog.Builder bb = new AlertDialog.Builder(QQItemInfo.this);
							bb.setView(view).create().show();
						}
					});
				} else {
					imageView_or.setVisibility(View.GONE);
				}
			} else {
				linearLayout.setVisibility(View.GONE);
			}
			textView_creattime.setText(time);
			textView_source.setText(source);
			
			
			// The header is added before any adapter is set, because older ListView versions
			// reject addHeaderView after setAdapter. The null adapter lets the post show before
			// the replies arrive.
			listView.addHeaderView(item_info_head);
			listView.setAdapter(null);
			
			
		
			// Built on the main thread, so the parse and setAdapter run where views may be
			// changed.
			handler = new Handler(){
				@Override
				public void handleMessage(Message msg){
					// The reply is parsed only when it exists, is not empty (a failed fetch) and does
					// not start with {"data":null, since getData() would then be null and getInfo() would throw.
					if(jsonStr != null && jsonStr.length() > 0 && jsonStr.indexOf("{\"data\":null")!=0){
						Gson gson = new Gson();
						comments = gson.fromJson(jsonStr, JsonBase.class);
						list = comments.getData().getInfo();
						
						// A new adapter is attached on each run that parses, and it always reads
						// the current list.
						listView.setAdapter(new MyListViewAdapter());
					}
					// 列表为空时显示为空提示（不用setEmptyView：它会连页头的微博一起隐藏）
					findViewById(R.id.empty).setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
					super.handleMessage(msg);
				}
			};
			//请求列表数据
			new Thread(new Runnable() {
				public void run() {
					try {	
						//调用方法下载数据
						  JsonUtil ju = new JsonUtil();
						  // Requests the replies to this post's id, using the credentials in the
						  // shared persistent store.
						  jsonStr = ju.getServerGetResult("https://open.t.qq.com/api/t/re_list?flag=0&rootid="+info.getId()+"&pageflag=0&pagetime=0&areqnum=1&twitterid=0&format=json&access_token="+Util.getSharePersistent(context, "ACCESS_TOKEN")+"&oauth_consumer_key="+ Util.getSharePersistent(context, "CLIENT_ID")+"&openid="+ Util.getSharePersistent(context, "OPEN_ID")+"&oauth_version=2.a&clientip="+ Util.getLocalIPAddress(context)+"&scope=all&appfrom=php-sdk2.0beta&seqid=1371089535&serverip=183.60.10.172"); 
						  
						  Log.v("网站返回的数据",jsonStr);
						  handler.sendEmptyMessage(0); 
					} catch (Exception e) {				
						e.printStackTrace();
					}
					// Sent whether or not the fetch threw, so the handler always runs at least
					// once and can show the empty hint after a failure. After a successful fetch
					// it runs a second time on the same string.
					handler.sendEmptyMessage(0); 
				}	
			}).start();
		
	}
	   /**
	    * Registers a listener with AuthHelper, then starts authorization. If the client app is
	    * missing or its version does not match, it falls back to the Authorize activity. On
	    * success it stores the token fields that the button checks and request URLs read.
	    */
	   private void auth(long appid,String app_secket) { 
		
			// This local context shadows the field, and the listener's save calls use it.
			Context context = getApplicationContext();
			AuthHelper.register(this, appid, app_secket, new OnAuthListener(){
				public void onWeiBoNotInstalled() {
					System.out.println("install");
					// 1. 未安装微博客户端
					Intent i = new Intent(QQItemInfo.this, Authorize.class);
					startActivity(i);
					
				}

				public void onWeiboVersionMisMatch() {
					System.out.println("mismatch");
					// 2. 微博客户端版本不匹配
					Toast.makeText(QQItemInfo.this, "onWeiboVersionMisMatch", 1000).show();
					Intent i = new Intent(QQItemInfo.this, Authorize.class);
					startActivity(i);
				}

				public void onAuthPassed(String  name, WeiboToken token) {
					Toast.makeText(QQItemInfo.this, "passed", 1000).show();
					// 3. 获取授权成功
					 Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
	                 Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
	                 Util.saveSharePersistent(context, "OPEN_ID", token.openID);
	                 // The refresh token is stored empty, since WeiboToken is not read for one
	                 // here.
	                 Util.saveSharePersistent(context, "REFRESH_TOKEN","");
					 Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
					 // The authorization time is stored in seconds, for example 1,400,000,000,123
					 // ms becomes 1400000000.
					 Util.saveSharePersistent(context, "AUTHORIZETIME",String.valueOf(System.currentTimeMillis() / 1000l));
				}
				public void onAuthFail(int result, String err) {
					System.out.println("fail");
					Toast.makeText(QQItemInfo.this, "result : " + result, 1000).show();
				}
			});
			AuthHelper.auth(QQItemInfo.this, "");
			

		}
	   
	   
	/**
	 * getCount reads list.size(), so this adapter is created only after list has been assigned
	 * from a parsed reply.
	 */
	class MyListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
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
			
			 Calendar calendar = Calendar.getInstance();
				// Same seconds-to-milliseconds conversion as the header, shown as "MM-dd HH:mm".
				calendar.setTimeInMillis(list.get(position).getTimestamp()*1000L);
				SimpleDateFormat sDateFormat = new SimpleDateFormat("MM-dd HH:mm");     
				String time = sDateFormat.format(calendar.getTime()); 
			
			holder.textView_name.setText(list.get(position).getNick());
			holder.textView_content.setText(list.get(position).getText());
			holder.textView_creattime.setText(time);
			// The placeholder is reset before the async load so a recycled row does not show a
			// stale avatar.
			holder.imageView.setImageResource(R.drawable.jiazai);
			
			String str_pathCache = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name)+"/Cache/";
			
			// The cache path is built the same way as in the header: external storage, app name,
			// Cache, then the avatar URL plus "/0".
			holder.imageView.asyncLoadBitmapFromUrl(list.get(position).getHead()+"/0", str_pathCache + list.get(position).getHead()+"/0");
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
