/*
 * Shows one post, passed in as the "weiboget" extra, as the header of a list and fills the rows
 * below it with that post's comments. onCreate builds the header, then starts a worker thread that
 * fetches the comments as JSON into commentStr and signals handler. handler parses the reply on
 * the main thread into list, which MyListViewAdapter reads. cao2 and cao3 open
 * WeiboCommonSendActivity if the saved token has not expired. Otherwise they start authorization,
 * and the matching listener saves a new token and expiry and then opens the same screen.
 */
package com.zalmevik.weibo.user;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.zalmevik.news.util.PreferencesService;
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.news.views.ToolButton;
import com.zalmevik.weibo.sina.bean.CommentsLine;
import com.zalmevik.weibo.sina.bean.PingLun;
import com.zalmevik.weibo.sina.bean.WeiBoGet;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SinaItemInfo extends Activity{
    private AsyncImageView  imageView;
    private  Handler handler;
    private CommentsLine comments;
    private ListView listView;
    private TextView textView_name,textView_content;
    private WeiBoGet weiBoGet;
    private LinearLayout item_info_head;
    private ToolButton cao1,cao2,cao3,cao4;
    private String commentStr;
    private List<PingLun> list;
    private Weibo mWeibo;
    private static final String CONSUMER_KEY = "YOUR_APP_KEY";// 替换为开发者的appkey
    private static final String REDIRECT_URL = "http://www.app-callback.example";
    private PreferencesService service;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sina_iteminfo);
        weiBoGet=(WeiBoGet) getIntent().getSerializableExtra("weiboget");
        mWeibo = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
        service=new PreferencesService(this);
        listView=(ListView) findViewById(R.id.listview);
        cao1=(ToolButton) findViewById(R.id.cao1);
        cao2=(ToolButton) findViewById(R.id.cao2);
        cao3=(ToolButton) findViewById(R.id.cao3);
        cao4=(ToolButton) findViewById(R.id.cao4);
        cao1.setToolButton(this, "#4e555e", "#ffffff", "刷新", R.drawable.toolbar_refresh_icon_nor, R.drawable.toolbar_refresh_icon_res);
        cao2.setToolButton(this, "#4e555e", "#ffffff", "评论", R.drawable.toolbar_comment_icon_nor, R.drawable.toolbar_comment_icon_res);
        cao3.setToolButton(this, "#4e555e", "#ffffff", "转发", R.drawable.toolbar_forward_icon_nor, R.drawable.toolbar_forward_icon_res);
        cao4.setToolButton(this, "#4e555e", "#ffffff", "更多", R.drawable.toolbar_more_icon_nor, R.drawable.toolbar_more_highlighted);
        cao1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listView.setSelection(0);//控制listview的跳转
			}
		});
        cao2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> params = service.getPreferences();  
		        String token = params.get("token");  
		        String expires_in = params.get("expires_in");  
				
				// expires_in holds an absolute time in milliseconds, saved by the auth listeners,
				// not a duration. With a saved "3601000", a click at 3600000 ms opens the send
				// screen, and a click at 3602000 ms goes to authorization.
				if(!token.equals("")&&(System.currentTimeMillis()<=Long.parseLong(expires_in))) {
					 Intent intent = new Intent();
    				 intent.putExtra("type", "sina1");
    				 intent.putExtra("id", weiBoGet.getMid());
    				 intent.setClass(SinaItemInfo.this, WeiboCommonSendActivity.class);
    				 startActivity(intent);
		         }else {
                     // AuthDialogListener1 opens the send screen with type "sina1" after a
                     // successful login, so the click continues without a second tap.
                     mWeibo.authorize(SinaItemInfo.this, new AuthDialogListener1());	                	 
		         }
			}
		});
        cao3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Map<String, String> params = service.getPreferences();  
		        String token = params.get("token");  
		        String expires_in = params.get("expires_in");  
				
				if(!token.equals("")&&(System.currentTimeMillis()<=Long.parseLong(expires_in))) {
					 Intent intent = new Intent();
					 intent.putExtra("type", "sina2");
					 intent.putExtra("id", weiBoGet.getMid());
					 intent.setClass(SinaItemInfo.this, WeiboCommonSendActivity.class);
					 startActivity(intent);
		         }else {
                    // This is the same flow as cao2, but AuthDialogListener2 continues with type
                    // "sina2".
                    mWeibo.authorize(SinaItemInfo.this, new AuthDialogListener2());	                	 
		         }
			}
		});
        
        cao4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuffer stringBuffer =new StringBuffer();
				// Sends only the post text as plain text. createChooser shows the app picker every
				// time instead of using a default app.
				Intent it = new Intent(Intent.ACTION_SEND);
				it.putExtra(Intent.EXTRA_TEXT, weiBoGet.getText());
				it.setType("text/plain");                
				startActivity(Intent.createChooser(it, "请选择分享方式"));
			}
		});
        
		// The header is inflated without a parent because addHeaderView attaches it to the list
		// further down.
		item_info_head=(LinearLayout) getLayoutInflater().inflate(R.layout.sina_weibo_iteminfohead, null);
		imageView=(AsyncImageView)item_info_head.findViewById(R.id.imageView);
		textView_name = (TextView) item_info_head.findViewById(R.id.textView_name);
		textView_content= (TextView) item_info_head.findViewById(R.id.textView_content);
		
		String str_pathCache= Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/Cache/";
		imageView.asyncLoadBitmapFromUrl(weiBoGet.getUser().getProfile_image_url(),str_pathCache+weiBoGet.getUser().getProfile_image_url());
		
		//listview_item的初始化
		TextView textView=(TextView) item_info_head.findViewById(R.id.textView_content);
		// This local textView_content hides the field of the same name and points to the retweet
		// text view, not the post body. The local imageView below likewise hides the avatar field
		// and points to the post thumbnail.
		TextView textView_content=(TextView) item_info_head.findViewById(R.id.textView_statuses_content);
		TextView textView_creattime=(TextView) item_info_head.findViewById(R.id.textView_creattime);
		TextView textView_source=(TextView) item_info_head.findViewById(R.id.textView_source);
		AsyncImageView  imageView=(AsyncImageView) item_info_head.findViewById(R.id.imageview_item);
		LinearLayout linearLayout=(LinearLayout) item_info_head.findViewById(R.id.linearlayout_textitem);
		AsyncImageView  imageView_or=(AsyncImageView) item_info_head.findViewById(R.id.imageview_item_or);
		
	    //时间格式化
		String time=weiBoGet.getCreated_at();
		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm"); 
		SimpleDateFormat sdf1=new SimpleDateFormat("HH:mm"); 
		// Date(String) parses the API's date text. The date fields are compared in the default
		// time zone, so only a post from the current calendar day gets the prefixed HH:mm form,
		// such as 09:05. Any other day gives, for example, 03-14 09:05.
		Date date=new Date(time);
		Date now=new Date(System.currentTimeMillis());
		if(date.getYear()==now.getYear()&&date.getMonth()==now.getMonth()&&date.getDate()==now.getDate())
			time="今天"+sdf1.format(date);
		else
			time=sdf.format(date);
		//提取出来源相关的字符串
		String source=weiBoGet.getSource();
	    // Takes the text between the first '>' and the next '<'. For <a href="x">Phone</a>, start
	    // is 11 and end is 17, which gives "Phone". The source must contain a '<' after that
	    // point, or end is -1 and substring throws.
	    int start=source.indexOf(">");
	    int end=source.indexOf("<",start);
	    source= " 来自"+source.substring(start+1, end);
		
		
		
		//正文
		textView_name.setText(weiBoGet.getUser().getName());
		textView.setText(weiBoGet.getText());
		
		// When the post is a retweet, the embedded block shows the original text and thumbnail.
		// Otherwise the whole block is hidden.
		if(weiBoGet.getRetweeted_status()!=null){
		textView_content.setText(weiBoGet.getRetweeted_status().getText());
		//转发原文的图片
		if(weiBoGet.getRetweeted_status().getThumbnail_pic()==null){
			imageView_or.setVisibility(View.GONE);//item中该item隐藏
		}
		else {
		imageView_or.setVisibility(View.VISIBLE);
		imageView_or.setImageResource(R.drawable.jiazai);
		imageView_or.asyncLoadBitmapFromUrl(weiBoGet.getRetweeted_status().getThumbnail_pic(),str_pathCache+weiBoGet.getRetweeted_status().getThumbnail_pic());
		
		// A tap loads the full-size original_pic in a zoomable WebView inside a dialog, while the
		// list itself shows only the thumbnail.
		imageView_or.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.webview_item2, null);
	    	    WebView wv = (WebView) view.findViewById(R.id.web);
	    	    wv.getSettings().setJavaScriptEnabled(true);
	    	    wv.getSettings().setSupportZoom(true); 
	    	    wv.getSettings().setBuiltInZoomControls(true); // 出现放大、缩小按钮
	    	    wv.loadUrl(weiBoGet.getRetweeted_status().getOriginal_pic());
	    	    AlertDialog.Builder bb = new AlertDialog.Builder(SinaItemInfo.this);
	    	    bb.setView(view).create().show();
			}
		});
		}
	}
		else{
			linearLayout.setVisibility(View.GONE);//item中该item隐藏
		}
		textView_creattime.setText(time);
		textView_source.setText(source);
		
		//正文的图片
		if(weiBoGet.getThumbnail_pic()==null){
			imageView.setVisibility(View.GONE);//item中该item隐藏
		}
		else {
		imageView.setImageResource(R.drawable.jiazai);
		imageView.asyncLoadBitmapFromUrl(weiBoGet.getThumbnail_pic(),str_pathCache+weiBoGet.getThumbnail_pic());
		
		// This is the same viewer as for the retweet image, but it loads the post's own
		// original_pic.
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.webview_item2, null);
	    	    WebView wv = (WebView) view.findViewById(R.id.web);
	    	    wv.getSettings().setJavaScriptEnabled(true);
	    	    wv.getSettings().setSupportZoom(true); 
	    	    wv.getSettings().setBuiltInZoomControls(true); // 出现放大、缩小按钮
	    	    wv.loadUrl(weiBoGet.getOriginal_pic());
	    	    AlertDialog.Builder bb = new AlertDialog.Builder(SinaItemInfo.this);
	    	    bb.setView(view).create().show();
			}
		});
		}
		
		
		// On older platform versions the header has to be added before any setAdapter call. The
		// null adapter lets the header show right away, before comments arrive.
		listView.addHeaderView(item_info_head);
		listView.setAdapter(null);
		
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views. It reads commentStr, which the worker thread writes before it sends the message.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				//以下为list的实现
			    Gson gson=new Gson();
			    comments= gson.fromJson(commentStr, CommentsLine.class);
			    // An empty reply (a failed fetch) parses to null: no comments.
			    list= comments == null ? null : comments.getComments();
			    // The adapter is installed only for a parsed, non-null list. Without it the list
			    // keeps only the header.
			    if(list!=null) listView.setAdapter(new MyListViewAdapter());
			    //返回错误时显示空视图
			    if(commentStr.contains("error")){
					View view = findViewById(R.id.empty);  //对于没有数据的listview
			        listView.setEmptyView(view);
			     }
				super.handleMessage(msg);
			}
			
		};
		//添加评论item
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				// The request runs on its own thread because the main thread is not allowed to do
				// network I/O. It uses the saved token and the post's mid.
				Map<String, String> params = service.getPreferences();  
		        String token = params.get("token");  
		        String expires_in = params.get("expires_in");  
		        String temp="http://api.weibo.com/2/comments/show.json?access_token="+token+"&id="+weiBoGet.getMid();
		        JsonUtil jsonUtil=new JsonUtil();
				commentStr= jsonUtil.getServerGetResult("https://api.weibo.com/2/comments/show.json?access_token="+token+"&id="+weiBoGet.getMid());
				Log.v("网站回来的数据", commentStr);
			    // The message's value is ignored. It only moves control back to the main thread
			    // once commentStr is set.
			    handler.sendEmptyMessage(0);
			}
		}).start();
	}
    /**
     * Reads the outer list field, which is non-null whenever this adapter is installed.
     */
    class MyListViewAdapter extends BaseAdapter{
    

        @Override
        public int getCount() {
        	return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the comment, so callers must index list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            // A new row inflates its views once and keeps them in a ViewHolder tag. A recycled row
            // just reads the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.comment_listview_item, null);
                holder.textView_name=(TextView) convertView.findViewById(R.id.textView_name);
                holder.textView_content=(TextView) convertView.findViewById(R.id.textView_statuses_content);
                holder.textView_creattime=(TextView) convertView.findViewById(R.id.textView_time);
                holder.imageView=(AsyncImageView) convertView.findViewById(R.id.imageview_item);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
             
            //以下为正文处理
            
            //时间格式化
    		String time=list.get(position).getCreated_at();
    		SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm"); 
    		
    		// Comment rows always use MM-dd HH:mm, with no same-day form as in the header.
    		Date date=new Date(time);
    		time=sdf.format(date);
            
            
            holder.textView_name.setText(list.get(position).getUser().getName());
            holder.textView_content.setText(list.get(position).getText());
            holder.textView_creattime.setText(time);
            //头像图片，从网络异步加载
            holder.imageView.setImageResource(R.drawable.jiazai);
            String str_pathCache= Environment.getExternalStorageDirectory()+"/"+getResources().getString(R.string.app_name)+"/Cache/";
            holder.imageView.asyncLoadBitmapFromUrl(list.get(position).getUser().getProfile_image_url(), str_pathCache+list.get(position).getUser().getProfile_image_url() );
            return convertView;
        }
        public final class ViewHolder{
      	  public TextView textView_name,textView_content,textView_source,textView_creattime;
      	  public AsyncImageView imageView;
        }
    }
    
	/**
	 * On success it saves the token and its absolute expiry, then opens the send screen with type
	 * "sina1". An error or cancel only shows a toast and saves nothing, so the next click asks for
	 * authorization again.
	 */
	class AuthDialogListener1 implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Stores now plus the returned expires_in, which is in seconds. For example, now = 1000 ms
			// and expires_in = "3600" saves "3601000", the value the buttons compare the clock against.
			Long time = System.currentTimeMillis()
					+ Long.parseLong(expires_in) * 1000;
			service.save(token, time + "");
            Intent intent = new Intent();
  		    intent.putExtra("type", "sina1");
  		    intent.putExtra("id", weiBoGet.getMid());
  		    intent.setClass(SinaItemInfo.this, WeiboCommonSendActivity.class);
  		    startActivity(intent);
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}
	/**
	 * Matches AuthDialogListener1 except for the "sina2" type passed to the send screen.
	 */
	class AuthDialogListener2 implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// For example, now = 1000 ms and expires_in = "3600" saves "3601000".
			Long time = System.currentTimeMillis()
					+ Long.parseLong(expires_in) * 1000;
			service.save(token, time + "");
            Intent intent = new Intent();
  		    intent.putExtra("type", "sina2");
  		    intent.putExtra("id", weiBoGet.getMid());
  		    intent.setClass(SinaItemInfo.this, WeiboCommonSendActivity.class);
  		    startActivity(intent);
		}

		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
}
