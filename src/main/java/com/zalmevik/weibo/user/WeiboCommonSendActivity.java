/*
 * Lets the user write a comment or a repost for a post and sends it to one of three services,
 * chosen by the "type" intent extra. A click on the send button checks the remaining-length
 * counter, shows a spinner and starts a worker thread. That thread builds the request parameters,
 * stores the raw reply in str and posts a message whose what code (1 to 6) matches its branch. The
 * handler, on the main thread, judges success from the reply's shape, shows a toast, dismisses the
 * spinner and closes the screen. A text watcher keeps Rest_Length and edstr in step with the edit
 * box, and the click and worker code read both.
 */
package com.zalmevik.weibo.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.news.A00_MyExitActivity;
import com.zalmevik.news.R;
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.util.PreferencesService;
import com.tencent.weibo.sdk.android.api.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 类名：WeiboCommonSendActivity.java
 * 功能描述：微博评论或转发功能(说明：type值为：sina1:sina评论，sina2:sina转发，QQ1:QQ评论(comment接口)，QQ2:QQ转发(re_add接口)，Xww1:新闻网评论,Xww2:新闻网转发)
 * 特殊说明：(注：主要用于微博评论，转发)
 */
public class WeiboCommonSendActivity extends A00_MyExitActivity {
	/**
	 * Application context, used by the QQ worker threads for the Util lookups of IP address and
	 * stored credentials.
	 */
	private Context context;
	private EditText editText = null;
	private Button shareBtn = null;
	private int which = 0;
	private TextView isbangdingtv = null;
	private SharedPreferences prefs = null;
	private String id = null;
	private String type = null;
	/**
	 * Raw server reply, written by a worker thread just before it posts to handler and read in
	 * handleMessage.
	 */
	private String str;
	Button clearbtn;
	private Handler handler;
	private PreferencesService service;
	private ProgressDialog pd;
	final int MAX_LENGTH = 140;
	/**
	 * Measured in double-byte units, not characters; a negative value means the text is too long
	 * and sending is refused.
	 */
	int Rest_Length = MAX_LENGTH;// 剩余可输入长度
	TextView tv;
	/**
	 * Copy of the edit text taken in onTextChanged; the worker threads send this string rather
	 * than reading the EditText off the main thread.
	 */
	String edstr = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();
		setContentView(R.layout.m01_weibosend);
		((Button) findViewById(R.id.btnReturn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		clearbtn = (Button) findViewById(R.id.button1);
		editText = (EditText) findViewById(R.id.editText1);
		shareBtn = (Button) findViewById(R.id.shareBtn);
		which = getIntent().getIntExtra("which", 0);
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		service = new PreferencesService(this);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuses only when the counter has gone below zero, so text of exactly 280 GBK
				// bytes (counter 0) is still sent.
				if (Rest_Length < 0) {
					Toast.makeText(WeiboCommonSendActivity.this, "您输入的内容超过长度",
							2000).show();
				} else {

					pd = new ProgressDialog(
							WeiboCommonSendActivity.this);
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setTitle(null);
					pd.setMessage("正在发送");
					pd.show();

					// This stored token is used only by the sina branches; the QQ branches read
					// their own credentials through Util.getSharePersistent.
					Map<String, String> map = service.getPreferences();
					final String token = map.get("token");
					String expires_in = map.get("expires_in");

					if (type.equals("sina1")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Log.v("测试", "进程一开始运行");
								Map<String, String> params = new HashMap<String, String>();
								params.put("access_token", token);
								params.put("comment", edstr);
								params.put("id", id);
								JsonUtil ju = new JsonUtil();
								str = ju.getServerPostResult(
										"https://api.weibo.com/2/comments/create.json",
										params);
								Log.v("接口信息", str);
								// Code 1 tells the handler to judge the reply as a sina comment
								// result.
								handler.sendEmptyMessage(1);
							}
						}).start();
					} else if (type.equals("sina2")) {
						new Thread(new Runnable() {
							@Override
							public void run() {

								Map<String, String> params = new HashMap<String, String>();
								params.put("access_token", token);
								// An empty edit box sends a repost with no added text, since the
								// status parameter is left out.
								if (!edstr.equals("")) {
									params.put("status", edstr);
								}
								params.put("id", id);
								JsonUtil ju = new JsonUtil();
								str = ju.getServerPostResult(
										"https://api.weibo.com/2/statuses/repost.json",
										params);
								Log.v("接口信息", str);
								handler.sendEmptyMessage(2);
							}
						}).start();
					} else if (type.equals("QQ1")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("content", edstr);
								params.put("clientip", Util.getLocalIPAddress(context));
								params.put("longitude", "113.421234");
								params.put("latitude", "22.354231");
								// The post id passed in the intent is sent as reid, the post being
								// commented on.
								params.put("reid", id);
								params.put("syncflag", "0");
								params.put("compatibleflag", "0");
								params.put("format", "json");
								params.put("access_token", Util.getSharePersistent(context, "ACCESS_TOKEN"));
								params.put("oauth_consumer_key", Util.getSharePersistent(context, "CLIENT_ID"));
								params.put("openid", Util.getSharePersistent(context, "OPEN_ID"));
								params.put("oauth_version", "2.a");
								params.put("scope", "all");
								params.put("appfrom", "php-sdk2.0beta");
								params.put("seqid", "1371090505");
								params.put("serverip", "183.60.10.172");
								JsonUtil ju = new JsonUtil();
								str = ju.getServerPostResult(
										"https://open.t.qq.com/api/t/comment",
										params);
								Log.v("评论返回的数据", str);
								handler.sendEmptyMessage(3);
							}
						}).start();
					} else if (type.equals("QQ2")) {
						// Same parameters as the QQ1 branch; only the endpoint and the message
						// code 4 differ.
						new Thread(new Runnable() {
							@Override
							public void run() {
								Map<String, String> params = new HashMap<String, String>();
								params.put("content", edstr);
								params.put("clientip", Util.getLocalIPAddress(context));
								params.put("longitude", "113.421234");
								params.put("latitude", "22.354231");
								params.put("reid", id);
								params.put("syncflag", "0");
								params.put("compatibleflag", "0");
								params.put("format", "json");
								params.put("access_token", Util.getSharePersistent(context, "ACCESS_TOKEN"));
								params.put("oauth_consumer_key", Util.getSharePersistent(context, "CLIENT_ID"));
								params.put("openid", Util.getSharePersistent(context, "OPEN_ID"));
								params.put("oauth_version", "2.a");
								params.put("scope", "all");
								params.put("appfrom", "php-sdk2.0beta");
								params.put("seqid", "1371090505");
								params.put("serverip", "183.60.10.172");
								JsonUtil ju = new JsonUtil();
								str = ju.getServerPostResult(
										"https://open.t.qq.com/api/t/re_add",
										params);
								Log.v("转发返回的数据", str);
								handler.sendEmptyMessage(4);
							}
						}).start();
					} else if (type.equals("Xww1")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								JsonUtil ju = new JsonUtil();
								Map<String, String> params = new HashMap<String, String>();
								params.put("status", edstr);
								params.put("in_reply_to_status_id", id);
								// The Xww1 and Xww2 branches call the same endpoint, and this type
								// value, "1" here and "2" below, is what tells comment from
								// repost.
								params.put("type", "1");
								params.put(
										"source",
										getIntent().getStringExtra("source"));
								params.put("iswb", "0");
								params.put("iszf", "0");
								str = ju.checkNetAndgetHttpJsonAndSaveSD(
										WeiboCommonSendActivity.this,
										"http://t.news-portal.example/api/iphone/sendstatus.php",
										params, false);
								Log.v("评论回来的数据", "新闻网：" + str);
								handler.sendEmptyMessage(5);
							}
						}).start();
					} else if (type.equals("Xww2")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								JsonUtil ju = new JsonUtil();
								Map<String, String> params = new HashMap<String, String>();
								params.put("status", edstr);
								params.put("in_reply_to_status_id", id);
								params.put("type", "2");
								params.put(
										"source",
										getIntent().getStringExtra("source"));
								params.put("iswb", "0");
								params.put("iszf", "0");
								str = ju.checkNetAndgetHttpJsonAndSaveSD(
										WeiboCommonSendActivity.this,
										"http://t.news-portal.example/api/iphone/sendstatus.php",
										params, false);
								Log.v("转发回来的数据", "新闻网：" + str);
								handler.sendEmptyMessage(6);
							}
						}).start();
					}
				}
			}
		});

		// Built on the main thread during onCreate, before any click can start a worker, so the
		// threads always find it set, and handleMessage runs on the main thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1: {// 新浪评论消息数据处理
					// A sina reply counts as failed only when it begins with {"error"; any other
					// reply is reported as success.
					if (str.indexOf("{\"error\"") == 0) {
						Toast.makeText(WeiboCommonSendActivity.this, "评论失败",
								2000).show();
					} else {
						Toast.makeText(WeiboCommonSendActivity.this, "评论成功",
								2000).show();
					}
					break;
				}
				case 2: {// 新浪转发消息数据处理
					if (str.indexOf("{\"error\"") == 0) {
						Toast.makeText(WeiboCommonSendActivity.this, "转发失败",
								2000).show();
					} else {
						Toast.makeText(WeiboCommonSendActivity.this, "转发成功",
								2000).show();
					}
					break;
				}
				case 3: {// QQ comment接口返回数据处理
					// A QQ reply counts as failed only when it begins with a data field of null;
					// any other reply is reported as success.
					if (str.indexOf("{\"data\":null") == 0) {
						Toast.makeText(WeiboCommonSendActivity.this, "评论失败",
								2000).show();
					} else {
						Toast.makeText(WeiboCommonSendActivity.this, "评论成功",
								2000).show();
					}
					break;
				}
				case 4: {// QQ re_add接口返回数据处理
					if (str.indexOf("{\"data\":null") == 0) {
						Toast.makeText(WeiboCommonSendActivity.this, "转发失败",
								2000).show();
					} else {
						Toast.makeText(WeiboCommonSendActivity.this, "转发成功",
								2000).show();
					}
					break;
				}
				case 5: {// 新闻网评论消息数据处理
					// The news portal replies with plain text, so only an exact "send ok" counts
					// as success.
					if (str.equals("send ok")) {
						Toast.makeText(WeiboCommonSendActivity.this, "评论成功",
								2000).show();
					} else {
						Toast.makeText(WeiboCommonSendActivity.this, "评论失败",
								2000).show();
					}
					break;
				}
				case 6: {// 新闻网转发消息数据处理
					if (str.equals("retweet ok")) {
						Toast.makeText(WeiboCommonSendActivity.this, "转发成功",
								2000).show();
					} else {
						Toast.makeText(WeiboCommonSendActivity.this, "转发失败",
								2000).show();
					}
					break;
				}
				}
				// Runs after every message code, so the spinner is closed and the screen finished
				// whatever the outcome.
				pd.dismiss();
				finish();
				super.handleMessage(msg);
			}
		};

		// 设置字数提示
		try {
			// GBK encodes a Chinese character as 2 bytes and an ASCII letter as 1, so a 280-byte
			// budget allows 140 Chinese characters or 280 letters. Example: 2 Chinese characters
			// plus 6 letters make 10 bytes, giving (280 - 10) / 2 = 135.
			byte[] bt = editText.getText().toString().getBytes("GBK");
			// Rest_Length starts at MAX_LENGTH here, so this test always passes on first display.
			if (Rest_Length > 0) {
				Rest_Length = (280 - bt.length) / 2;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The clear button doubles as the counter display, showing the remaining length as its
		// label.
		clearbtn.setText(Rest_Length + "");
		// Puts the cursor after any existing text so typing continues at the end.
		editText.setSelection(editText.getText().length());
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					byte[] bt = editText.getText().toString().getBytes("GBK");
					// Rounded down: 281 bytes gives -1 and the send button refuses; 280 gives 0.
					Rest_Length = (int) Math.floor((280 - bt.length) / 2.0);
					// edstr is updated only here, so the workers always send the text as of the
					// last change.
					edstr = editText.getText().toString();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// TextWatcher calls this before onTextChanged, so the label still shows the count
				// from the previous edit at this point.
				clearbtn.setText(Rest_Length + "");
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after onTextChanged has recomputed Rest_Length, so the label ends up with
				// the current count.
				clearbtn.setText(Rest_Length + "");
			}
		});

		clearbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				editText.setText("");
				// setText("") already fires the watcher, which recomputes 140 from the empty text;
				// this assignment sets the same value.
				Rest_Length = MAX_LENGTH;
			}
		});
	}
}
