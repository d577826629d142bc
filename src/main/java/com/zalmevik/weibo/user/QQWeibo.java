/*
 * Shows one user's microblog profile: a header with avatar, nickname and counts, above a paged
 * list of that user's posts. onCreate reads the user name and calls initData, which creates a
 * UI-thread Handler and starts getDate(INIT). getDate runs on a worker thread: it OAuth-signs GET
 * requests, parses the JSON with Gson into jsonBase and detialJsonBase, and sends an INIT, REF,
 * ADD or ERROR message to the handler. The handler builds the list once (initListView on INIT),
 * replaces its rows on REF and appends them on ADD. The worker writes jsonBase, detialJsonBase and
 * isGoingAdd, and the UI thread reads them; listView and listAdapter exist only after INIT has
 * run.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalmevik.news.R;
import com.zalmevik.news.util.DigestPass;
import com.zalmevik.news.util.NumTool;
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.news.views.MyListView;
import com.zalmevik.news.views.MyListView.RefreshListViewLastItemOnclickLinsner;
import com.zalmevik.weibo.qq.bean.Constants;
import com.zalmevik.weibo.qq.bean.Data;
import com.zalmevik.weibo.qq.bean.DetialData;
import com.zalmevik.weibo.qq.bean.DetialJsonBase;
import com.zalmevik.weibo.qq.bean.Info;
import com.zalmevik.weibo.qq.bean.JsonBase;
import com.zalmevik.weibo.qq.bean.UrlUtils;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class QQWeibo extends Activity{
	
	/**
	 * Message codes for the handler, also passed to getDate as the request type; the worker sends
	 * back the same code it was given, or ERROR.
	 */
	private static final int INIT = 0;
	private static final int REF = 1;
	private static final int ADD = 2;
	private static final int ERROR = 3;
	/**
	 * Built in initData, which runs from onCreate, so handleMessage runs on the UI thread while
	 * getDate's worker thread posts to it.
	 */
	private Handler handler = null;
	/**
	 * Set back to 0 by getDate on a refresh.
	 */
	private int pageIndex = 0;
	/**
	 * True while the last fetched page had at least 10 posts (the reqnum asked for); the handler
	 * then keeps the list's paging footer (onFenyeComplete), otherwise it hides it (fenYeGone).
	 */
	private boolean isGoingAdd = true;
	private String name ;//用户名
	private String head_url;//头像地址
	/**
	 * Last parsed timeline page. On ADD it is replaced by the page just fetched, so its entry at
	 * index 9 always anchors the next page request.
	 */
	private JsonBase jsonBase;
	/**
	 * User details parsed on INIT and REF; the header built in initListView and the a1 button read
	 * it.
	 */
	private DetialJsonBase detialJsonBase;
	private Data data;
	private Context context;
	/**
	 * Rows behind the adapter: replaced on REF, appended to on ADD, read by position in getView
	 * and in the item click.
	 */
	private List<Info> listViewList;
	private CommonsHttpOAuthConsumer consumer = null;
	private MyListView listView = null;
	private MyListViewAdapter listAdapter= null;
	private LinearLayout listviewhander,linearLayout_followers_count,linearLayout_a1,linearLayout_a2,linearLayout_a3,linearLayout_a4;
	private AsyncImageView imageView_hand;
	private TextView textView_name,textView_followers_count,textView_friends_count,textView_statusecount,textView_description;
	/**
	 * Index of the last '/' in the avatar path, used to cut out its final segment.
	 */
	private int start;
	/**
	 * After setting the layout, the "name" extra is the user every API request and every follow-up
	 * screen uses; the loading panel stays up until the first INIT or REF message hides it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo);
		context=getApplicationContext();
		name=getIntent().getStringExtra("name");
		setProgressBarShow(true);
		((Button) findViewById(R.id.btnReturn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initData();
	}
	
	/**
	 * Exactly one of the body and the loading panel is visible: true shows loading and hides the
	 * body.
	 */
	private void setProgressBarShow(boolean isShow){
		RelativeLayout body = (RelativeLayout) findViewById(R.id.llbg);
		RelativeLayout loading = (RelativeLayout) findViewById(R.id.llloading);
		body.setVisibility(isShow ? View.GONE : View.VISIBLE);
		loading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Creates the handler before the first getDate call, because the worker posts its result to
	 * this field.
	 */
	private void initData() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// First result: builds the header and list from the fields the worker just set,
				// then sets the footer from isGoingAdd and reveals the body.
				case INIT:
					initListView();
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
				case REF:
					// The page comes with the message (none when the request failed).
					if (msg.obj != null) listViewList = (List<Info>) msg.obj;
					// Resets the paging footer and ends the pull-to-refresh state before the
					// adapter redraws from listViewList.
					listView.fenYeReset();
					listView.onRefreshComplete();
					listAdapter.notifyDataSetChanged();
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
				// Appends the next page; if the request failed, obj is null and only the footer
				// state is updated.
				case ADD:
					if (msg.obj != null) listViewList.addAll((List<Info>) msg.obj);
					if(listAdapter != null){
						listAdapter.notifyDataSetChanged();
					}
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					break;
				// Only shows a toast; the loading panel is not hidden here, so a failed first load
				// leaves it showing.
				case ERROR:
					Toast.makeText(QQWeibo.this, getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		//首次读入数据
		getDate(INIT);
	}
	/**
	 * Starts a new worker thread on every call. INIT and REF load the newest page plus the user
	 * details; ADD loads the page after the current jsonBase. On an exception the catch sends the
	 * same type with no obj, so the handler keeps the current rows, unless a first load has no
	 * user details, which becomes ERROR.
	 */
	private void getDate(int type) {
		if (type == REF) {
			pageIndex = 0;
		}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String   OAuth_token="YOUR_OAUTH_TOKEN";
					String   OAuth_token_secret =  "YOUR_OAUTH_TOKEN_SECRET";
					// A new consumer built from the first key/secret pair and this token pair;
					// getContent signs each URL with it.
					consumer = new CommonsHttpOAuthConsumer(Constants.CONSUMER_KEY[0], Constants.CONSUMER_SECRET[0]);
					consumer.setTokenWithSecret(OAuth_token, OAuth_token_secret);
					Map<String, String> map = new HashMap<String, String>();
					Map<String, String> map_other = new HashMap<String, String>();
					
					map.put("format", "json");
					map.put("pageflag", "0");
					map.put("pagetime", "0");
					// 10 rows per page; the size check after parsing compares against this same
					// number.
					map.put("reqnum", "10");
					map.put("lastid", "0");
					map.put("name", name);
					map.put("type", "3");
					map.put("contenttype", "0");
					
					// The user-info request needs only the user name.
					map_other.put("name", name);
										
					try {
						
						// Both requests run for every type; only INIT and REF parse the user-info
						// response.
						String jsonStr = getContent("http://open.t.qq.com/api/statuses/user_timeline", map);
						String jsonStr_other=getContent("http://open.t.qq.com/api/user/other_info",map_other);
						Gson gson = new Gson();
						Log.v("otherInfo", jsonStr_other);
						
						// Next page request: pageflag 1, with pagetime and lastid taken from the
						// current page's entry at index 9. For example, if that post has timestamp
						// T and id X, the request carries pagetime=T and lastid=X. With fewer than
						// ten entries get(9) throws, and the catch path sends ADD with no data.
						if(type == ADD){
							map.clear();
							map.put("format", "json");
							map.put("pageflag", "1");
							map.put("pagetime", ""+jsonBase.getData().getInfo().get(9).getTimestamp());
							map.put("reqnum", "10");
							map.put("lastid", jsonBase.getData().getInfo().get(9).getId());
							map.put("name", name);
							map.put("type", "3");
							map.put("contenttype", "0");
							jsonStr = getContent("http://open.t.qq.com/api/statuses/user_timeline", map);
							jsonBase = gson.fromJson(jsonStr, JsonBase.class);
						
						}else{
							// INIT and REF replace both the page and the user details.
							jsonBase = gson.fromJson(jsonStr, JsonBase.class);
							detialJsonBase = gson.fromJson(jsonStr_other, DetialJsonBase.class);
							
						}
						// A full page of 10 posts keeps paging enabled; a page of 7 ends it and
						// the footer is hidden.
						isGoingAdd = jsonBase.getData().getInfo().size()>=10;
						// The handler appends the page (ADD) or replaces the list with it on the UI thread.
						handler.obtainMessage(type, jsonBase.getData().getInfo()).sendToTarget();
						
					} catch (Exception e) {
							// A first load without the user's details has no header to draw: a failure.
							handler.sendEmptyMessage(type == INIT && (detialJsonBase == null || detialJsonBase.getData() == null) ? ERROR : type);
						e.printStackTrace();
					}
				}
				//签名并请求腾讯微博接口，返回响应内容
				private String getContent(String url, Map<String, String> addtionalParams)
						throws Exception {

					// Builds the query URL from the map, signs it with the OAuth consumer, and
					// GETs it with 60-second connect and read timeouts (60000 ms). The body is
					// read as UTF-8 lines joined without line breaks, which leaves JSON intact.
					// With no entity it returns an empty string, which Gson then parses.
					String s = UrlUtils.buildUrlByQueryStringMapAndBaseUrl(url,
							addtionalParams);
					String signedUrl = consumer.sign(s);

					HttpGet httpget = new HttpGet(signedUrl);
					// Turns off the Expect: 100-continue handshake for this request.
					httpget.getParams().setBooleanParameter(
							"http.protocol.expect-continue", false);
					StringBuilder sb = new StringBuilder();
					HttpClient httpclient = new DefaultHttpClient();
					HttpParams params = httpclient.getParams();
					HttpConnectionParams.setConnectionTimeout(params, 60000);// 设置连接超时
					HttpConnectionParams.setSoTimeout(params, 60000);// 设置读取超时
					HttpResponse response = httpclient.execute(httpget);

					HttpEntity entity = response.getEntity();
					if (entity != null) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(entity.getContent(),
										"UTF-8"), 8192);
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						reader.close();
					}
					return sb.toString();
				}
			}).start();
	}

	/**
	 * Runs on the UI thread from the INIT message, after the worker has set jsonBase and
	 * detialJsonBase. It inflates the profile header, wires its buttons, fills the counts,
	 * attaches the adapter, and registers the refresh, paging and item-click listeners.
	 */
	private void initListView() {
		listView = (MyListView) findViewById(R.id.listview);
		listviewhander = (LinearLayout)getLayoutInflater().inflate(R.layout.sina_weibo_listviewhander, null);
		LinearLayout topback=(LinearLayout)listviewhander.findViewById(R.id.topback);
		topback.setBackgroundResource(R.drawable.tx_weibo_bg);
		
		
		//粉丝数
		linearLayout_followers_count=(LinearLayout)listviewhander.findViewById(R.id.LinaerLayout_followers_count);
		linearLayout_followers_count.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				// An empty stored ACCESS_TOKEN means no account is bound: authorization starts
				// with the SDK config's app key and secret and a prompt is shown. Otherwise the
				// follower screen opens for this user.
				if("".equals(Util.getSharePersistent(context, "ACCESS_TOKEN"))){
					long  appid=Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
					String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
					auth(appid,app_secket);
					Toast.makeText(QQWeibo.this, "请先绑定QQ号", 2000).show();
				}else{
				Intent intent = new Intent();
				intent.setClass(QQWeibo.this,QQFollowers.class);
				intent.putExtra("name", name);
			    startActivity(intent);
				}
				
			
			}
		});
		//个人信息
		linearLayout_a1=(LinearLayout)listviewhander.findViewById(R.id.a1);
		// Passes the parsed user details to the info screen, so it depends on detialJsonBase being
		// set.
		linearLayout_a1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				Intent intent=new Intent();
				intent.setClass(QQWeibo.this, QQUserInfo.class);
				DetialData data=detialJsonBase.getData();
				intent.putExtra("detial",data);
				startActivity(intent);
			}
		});
		
		linearLayout_a2=(LinearLayout)listviewhander.findViewById(R.id.a2);
		// Same token check as the follower button; when bound, it opens the followed-users screen.
		linearLayout_a2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  				
                if("".equals(Util.getSharePersistent(context, "ACCESS_TOKEN"))){
                	long  appid=Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
					String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
					auth(appid,app_secket);
					Toast.makeText(QQWeibo.this, "请先绑定QQ号", 2000).show();
				}else{
				Intent intent = new Intent();
				intent.setClass(QQWeibo.this,QQFriends.class);
				intent.putExtra("name", name);
				startActivity(intent);
				}	
			}
		});
		linearLayout_a3=(LinearLayout)listviewhander.findViewById(R.id.a3);
		// Same token check; when bound, it opens the album screen.
		linearLayout_a3.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {  		
                if("".equals(Util.getSharePersistent(context, "ACCESS_TOKEN"))){
                	long  appid=Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
					String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
					auth(appid,app_secket);
					Toast.makeText(QQWeibo.this, "请先绑定QQ号", 2000).show();
				}else{
				Intent intent = new Intent();
				intent.setClass(QQWeibo.this,QQAlbum.class);
				intent.putExtra("name",name);
			    startActivity(intent);
				}
				
			}
		});
		linearLayout_a4=(LinearLayout)listviewhander.findViewById(R.id.a4);
		linearLayout_a4.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {  				
			}
		});
		
		// If jsonBase or its data is null, for example after a failed parse, the list starts empty
		// with paging turned off.
		try {
			data = jsonBase.getData();		
			listViewList = data.getInfo();
		} catch (Exception e) {
			listViewList = new ArrayList<Info>();
			isGoingAdd = false;
		}
		// Cache folder on external storage under the app name; each file is named by the
		// DigestPass digest of its URL.
		String str_pathCache=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/Cache/";

		//加载头像
		
			imageView_hand=(AsyncImageView) listviewhander.findViewById(R.id.imageview_hand);
			// Keeps only the last path segment of the returned avatar path and rebuilds it under
			// the fixed avatar host with a "/0" suffix. For example, a head ending in "/abc" gives
			// prefix + "/abc/0". With an empty head, head_url stays unset.
			if(!detialJsonBase.getData().getHead().equals("")){
			head_url = detialJsonBase.getData().getHead();
			start = head_url.lastIndexOf("/");
			head_url = "http://t2.qlogo.cn/mbloghead"+head_url.substring(start, head_url.length())+"/0";
			imageView_hand.asyncLoadBitmapFromUrl(head_url, str_pathCache+new DigestPass().getDigestPassWord(head_url));
			}
			
			// Tapping the avatar shows it in a zoomable WebView dialog, or a toast when the user
			// has no avatar.
			imageView_hand.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {  
					LayoutInflater  factory = getLayoutInflater();
					View view = factory.inflate(R.layout.webview_item2, null);
					WebView wv = (WebView) view.findViewById(R.id.web);
					wv.getSettings().setJavaScriptEnabled(true);
					wv.getSettings().setSupportZoom(true);
					wv.getSettings().setBuiltInZoomControls(true);
					if(detialJsonBase.getData().getHead().equals(""))
						Toast.makeText(QQWeibo.this, "用户暂无头像", 2000).show();
					else {
					wv.loadUrl(head_url);
					
					
				    AlertDialog.Builder bb=new AlertDialog.Builder(QQWeibo.this);  	
		            bb.setView(view).create().show();  
					}
				}
			});
	
			
			
		
		//用户名
		textView_name=(TextView)listviewhander.findViewById(R.id.textView_name);
		textView_name.setText(detialJsonBase.getData().getNick());
		
		//关注数
		textView_friends_count=(TextView)listviewhander.findViewById(R.id.textView_friends_count);
		// Followed, fan and post counts go to NumTool.panduan as strings before display.
		textView_friends_count.setText(NumTool.panduan(""+detialJsonBase.getData().getIdolnum()));
		
		//粉丝数
		textView_followers_count=(TextView)listviewhander.findViewById(R.id.textView_followers_count);
		textView_followers_count.setText(NumTool.panduan(""+detialJsonBase.getData().getFansnum()));
		
		//微博数
		textView_statusecount=(TextView)listviewhander.findViewById(R.id.textView_statues_count);
		textView_statusecount.setText(NumTool.panduan(""+detialJsonBase.getData().getTweetnum()));
		
		
		// The header is added before setAdapter; on older Android versions ListView accepts header
		// views only before an adapter is set.
		listView.addHeaderView(listviewhander);
		
		
		listAdapter = new MyListViewAdapter();
		listView.setAdapter(listAdapter);
		// 设置下拉刷新监听器
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDate(REF);
			}

		});
		
		listView.setLastItemOnclickLinsner(new RefreshListViewLastItemOnclickLinsner() {		
			@Override
			public void onRefresh() {
					getDate(ADD);
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 前两行是下拉刷新头和页头
				if (arg2 >= 2 && arg2 != listView.getCount() - 1) {
					Intent intent = new Intent();
					Info info = listViewList.get(arg2 - 2);
					intent.setClass(QQWeibo.this, QQItemInfo.class);
					intent.putExtra("head_url", head_url);
					intent.putExtra("info", info);
					startActivity(intent);
				} 
			}
		});
		
	}
	
	/**
	 * Reads listViewList directly, so replacing or extending that field and then calling
	 * notifyDataSetChanged is enough to redraw. getItem returns the position, not the post.
	 */
	class MyListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates and caches the child views only for a new row; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.sina_weibo_listviewitem,null);
				holder.textView_name = (TextView) convertView.findViewById(R.id.name);
				holder.textView = (TextView) convertView.findViewById(R.id.textView_content);
				holder.textView_content = (TextView) convertView.findViewById(R.id.textView_statuses_content);
				holder.textView_creattime = (TextView) convertView.findViewById(R.id.textView_creattime);
				holder.textView_source = (TextView) convertView.findViewById(R.id.textView_source);
				holder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageview_item);
				holder.linearLayout=(LinearLayout)convertView.findViewById(R.id.linearlayout_textitem);
				holder.imageView_or=(AsyncImageView)convertView.findViewById(R.id.imageview_item_or);
				//转发数  评论数
				holder.textView_zhuanfashu = (TextView) convertView.findViewById(R.id.zhuanfashu);
				holder.textView_pinglunshu = (TextView) convertView.findViewById(R.id.pinglunshu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Calendar calendar=Calendar.getInstance();
			// Timestamps are in seconds and Calendar takes milliseconds. For example,
			// 1,700,000,000 s becomes 1,700,000,000,000 ms, shown as month-day hour:minute in the
			// device's zone.
			calendar.setTimeInMillis(listViewList.get(position).getTimestamp()*1000L);
			SimpleDateFormat formatter = new SimpleDateFormat( "MM-dd HH:mm");
			String  time=formatter.format(calendar.getTime());
			
			String source="来自"+listViewList.get(position).getFrom();
			
			holder.textView_name.setText(listViewList.get(position).getNick());
			holder.textView.setText(listViewList.get(position).getText());
			holder.textView_creattime.setText(time+"");
			holder.textView_source.setText(source);
			// Because rows are recycled, visibility and the placeholder image are reset on every
			// bind; the branches below then hide whatever this post lacks.
			holder.linearLayout.setVisibility(View.GONE);
			holder.imageView.setImageResource(R.drawable.jiazai);
			holder.textView_zhuanfashu.setText(listViewList.get(position).getCount()+"");
			holder.textView_pinglunshu.setText(listViewList.get(position).getMcount()+"");
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView_or.setVisibility(View.VISIBLE);
			holder.linearLayout.setVisibility(View.VISIBLE);
			
			
			String str_pathCache=Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/Cache/";
			// Only the first image is shown: its URL plus "/0" as the thumbnail, and plus "/460"
			// in the tap dialog. The cache name is the digest of the bare URL.
			if(listViewList.get(position).getImage()!=null){
			holder.imageView.asyncLoadBitmapFromUrl(listViewList.get(position).getImage().get(0)+"/0", str_pathCache+new DigestPass().getDigestPassWord(listViewList.get(position).getImage().get(0)));
		    holder.imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {  
					LayoutInflater  factory = getLayoutInflater();
					View view = factory.inflate(R.layout.webview_item2, null);
					WebView wv = (WebView) view.findViewById(R.id.web);
					wv.getSettings().setJavaScriptEnabled(true);
					wv.getSettings().setSupportZoom(true);
					wv.getSettings().setBuiltInZoomControls(true);
					wv.loadUrl(listViewList.get(position).getImage().get(0)+"/460");
					
					
				    AlertDialog.Builder bb=new AlertDialog.Builder(QQWeibo.this);  	
		            bb.setView(view).create().show();  
				}
			});
			}else
			holder.imageView.setVisibility(View.GONE);
				
			Log.v(position+"", listViewList.get(position).getSource()+" ------");
			// A post with a source (the reposted original) shows its text and first image in the
			// nested layout; without one the nested layout is hidden.
			if(listViewList.get(position).getSource()!=null){
				holder.textView_content.setText(listViewList.get(position).getSource().getText());	
				if(listViewList.get(position).getSource().getImage()!=null){
				holder.imageView_or.asyncLoadBitmapFromUrl(listViewList.get(position).getSource().getImage().get(0)+"/0", str_pathCache+new DigestPass().getDigestPassWord(listViewList.get(position).getSource().getImage().get(0)));
				
				holder.imageView_or.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {  
						LayoutInflater  factory = getLayoutInflater();
						View view = factory.inflate(R.layout.webview_item2, null);
						WebView wv = (WebView) view.findViewById(R.id.web);
						wv.getSettings().setJavaScriptEnabled(true);
						wv.getSettings().setSupportZoom(true);
						wv.getSettings().setBuiltInZoomControls(true);
						wv.loadUrl(listViewList.get(position).getSource().getImage().get(0)+"/460");
						
						
					    AlertDialog.Builder bb=new AlertDialog.Builder(QQWeibo.this);  	
			            bb.setView(view).create().show();  
					}
				});
				}else
					holder.imageView_or.setVisibility(View.GONE);
					
			}else
				holder.linearLayout.setVisibility(View.GONE);
			
			return convertView;
			
		}
		
		/**
		 * Holds one row's looked-up views so getView does not search the layout again on reuse.
		 */
		public final class ViewHolder {
			public TextView textView_name;
			public TextView textView;
			public TextView textView_content;
			public TextView textView_creattime;
			public TextView textView_source;
			public AsyncImageView imageView;
			public LinearLayout linearLayout;
			public AsyncImageView imageView_or;
			public TextView  textView_zhuanfashu,textView_pinglunshu;
		}
		
	}
	
	
	/**
	 * Registers the listener with AuthHelper, then starts authorization. If the client app is
	 * missing or mismatched, it falls back to the Authorize screen. A passed authorization stores
	 * the token fields, including the ACCESS_TOKEN that the header buttons check.
	 */
	private void auth(long appid,String app_secket) {
		Context mContext=getApplicationContext();
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {
			
			@Override
			public void onWeiBoNotInstalled() {
				System.out.println("install");
				Intent i = new Intent(QQWeibo.this, Authorize.class);
				startActivity(i);	
			}
			
			@Override
			public void onWeiboVersionMisMatch() {
				System.out.println("mismatch");
				Toast.makeText(QQWeibo.this, "onWeiboVersionMisMatch",1000).show();
				Intent i = new Intent(QQWeibo.this, Authorize.class);
				startActivity(i);
			}
			
			@Override
			public void onAuthFail(int result, String err) {
				System.out.println("fail");
				Toast.makeText(QQWeibo.this, "result : " + result,1000).show();
				
			}
			
			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				
				{
					Util.saveSharePersistent(mContext, "ACCESS_TOKEN", token.accessToken);
					Util.saveSharePersistent(mContext, "EXPIRES_IN", String.valueOf(token.expiresIn));
					Util.saveSharePersistent(mContext, "OPEN_ID", token.openID);
					// No refresh token is kept; the authorize time is stored in seconds
					// (milliseconds / 1000).
					Util.saveSharePersistent(mContext, "REFRESH_TOKEN", "");
					Util.saveSharePersistent(mContext, "CLIENT_ID",  Util.getConfig().getProperty("APP_KEY"));
					Util.saveSharePersistent(mContext, "AUTHORIZETIME",  String.valueOf(System.currentTimeMillis()/1000l));
			    }
				
			}
		});
		AuthHelper.auth(this, "");	
	}
	
	
}
