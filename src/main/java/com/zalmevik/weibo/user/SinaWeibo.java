/*
 * Shows one fixed Sina Weibo account: a header with its avatar, name and following, follower and
 * post counts, then a pull-to-refresh list of its posts fetched ten at a time. onCreate uses the
 * saved token if it has not expired; otherwise it opens the SDK login, whose listener saves a new
 * token. Both paths end in initData, which creates the handler and starts the first load. getDate
 * fetches on a worker thread and posts the page back as INIT, REF or ADD. Only the handler changes
 * pageIndex and listViewList, and INIT also fetches the profile that initListView needs to build
 * the header.
 */
package com.zalmevik.weibo.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.zalmevik.news.util.JsonUtil;
import com.zalmevik.news.util.NumTool;
import com.zalmevik.news.util.PreferencesService;
import com.zalmevik.news.views.AsyncImageView;
import com.zalmevik.news.views.MyListView;
import com.zalmevik.news.views.MyListView.RefreshListViewLastItemOnclickLinsner;
import com.zalmevik.weibo.sina.bean.User;
import com.zalmevik.weibo.sina.bean.WeiBoGet;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 新浪微博：门户自己的新浪账号，页头为头像、昵称和关注、粉丝、微博数，下面是它的微博列表
 */
public class SinaWeibo extends Activity {

	private static final int INIT = 0;
	private static final int REF = 1;
	private static final int ADD = 2;
	private static final int ERROR = 3;
	/**
	 * Account whose posts and profile are requested. It goes into both API URLs and is passed to
	 * the following and follower screens.
	 */
	private static final String SCREEN_NAME = "newsportal";// 门户的新浪微博昵称
	/**
	 * Passed only to QQWeibo, by the header's extra button.
	 */
	private static final String QQ_NAME = "newsportal";// 门户的腾讯微博帐号
	private static final String CONSUMER_KEY = "YOUR_APP_KEY";// 替换为开发者的appkey
	private static final String REDIRECT_URL = "http://www.app-callback.example";
	private Handler handler = null;
	/**
	 * Last page merged into listViewList. Only the handler changes it: ADD moves it up by one once
	 * the page has arrived, and REF sets it back to 1.
	 */
	private int pageIndex = 1;// 已读到第几页
	/**
	 * The worker sets this to whether the fetched page was full. The handler reads it for that
	 * same message to keep or hide the load-more footer.
	 */
	private boolean isGoingAdd = true;
	/**
	 * Filled only by the INIT load. initListView reads it for the header and for the profile
	 * click, so the header must not be built before INIT arrives.
	 */
	private User user;
	/**
	 * Replaced by INIT and REF and appended to by ADD. The adapter and the item click read this
	 * field each time, so replacing the reference is enough.
	 */
	private List<WeiBoGet> listViewList;
	private PreferencesService service;
	private MyListView listView = null;
	private MyListViewAdapter listAdapter = null;

	/** statuses/user_timeline.json 的返回 */
	static class Statuses {
		/**
		 * Gson fills this from the response's "statuses" key by matching the field name.
		 */
		List<WeiBoGet> statuses;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sina_weibo);
		service = new PreferencesService(this);
		// The loading view stays up until the first INIT result hides it. An ERROR on that first
		// load only shows a toast, so the loading view remains.
		setProgressBarShow(true);
		((Button) findViewById(R.id.btnReturn)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnWeibo = (Button) findViewById(R.id.btn_weibo);
		btnWeibo.setVisibility(View.VISIBLE);
		btnWeibo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SinaWeibo.this, QQWeibo.class);
				intent.putExtra("name", QQ_NAME);
				startActivity(intent);
			}
		});
		// 没有有效的token时先登录新浪微博
		Map<String, String> params = service.getPreferences();
		String token = params.get("token");
		String expires_in = params.get("expires_in");
		// expires_in is stored as an absolute time in milliseconds, not as a duration. If it is
		// still in the future, the token is used directly; otherwise the login dialog runs, and
		// its listener saves a token and calls initData.
		if (!token.equals("") && System.currentTimeMillis() <= Long.parseLong(expires_in)) {
			initData();
		} else {
			Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL).authorize(this, new AuthDialogListener());
		}
	}

	/**
	 * Shows either the body or the loading view, never both.
	 */
	private void setProgressBarShow(boolean isShow) {
		RelativeLayout body = (RelativeLayout) findViewById(R.id.llbg);
		RelativeLayout loading = (RelativeLayout) findViewById(R.id.llloading);
		body.setVisibility(isShow ? View.GONE : View.VISIBLE);
		loading.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private void initData() {
		// The handler is created here rather than at the field, so getDate, which posts to it,
		// must not run before initData.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Builds the list view and its header once, from the first page and the profile
				// loaded with it.
				case INIT:
					listViewList = (List<WeiBoGet>) msg.obj;
					initListView();
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					setProgressBarShow(false);
					break;
				case REF:
					// A pull-down replaces the list with page 1 again, so paging restarts from
					// there, and the footer is reset before its state is set again below.
					pageIndex = 1;
					listViewList = (List<WeiBoGet>) msg.obj;
					listView.fenYeReset();
					listView.onRefreshComplete();
					listAdapter.notifyDataSetChanged();
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					break;
				case ADD:
					// pageIndex moves up only after the page has arrived, so a failed ADD leaves
					// it unchanged and the next ADD asks for the same page again.
					pageIndex++;
					listViewList.addAll((List<WeiBoGet>) msg.obj);
					listAdapter.notifyDataSetChanged();
					if (isGoingAdd) {
						listView.onFenyeComplete();
					} else {
						listView.fenYeGone();
					}
					break;
				case ERROR:
					Toast.makeText(SinaWeibo.this, getResources().getString(R.string.netWorkError), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		// 首次读入数据
		getDate(INIT);
	}

	private void getDate(final int type) {
		// ADD asks for the page after the last one merged, while INIT and REF always ask for page
		// 1. Example: with pageIndex 3, ADD fetches page 4 and the handler then sets pageIndex to
		// 4.
		final int page = type == ADD ? pageIndex + 1 : 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String token = service.getPreferences().get("token");
					JsonUtil jsonUtil = new JsonUtil();
					Gson gson = new Gson();
					// count=10 matches the full-page test below. The token is read fresh from
					// preferences on each load.
					String json = jsonUtil.getServerGetResult("https://api.weibo.com/2/statuses/user_timeline.json?access_token="
							+ token + "&screen_name=" + SCREEN_NAME + "&count=10&page=" + page);
					List<WeiBoGet> statuses = gson.fromJson(json, Statuses.class).statuses;
					// The profile is fetched only on the first load, so a pull-down refresh does
					// not update the header counts.
					if (type == INIT) {
						json = jsonUtil.getServerGetResult("https://api.weibo.com/2/users/show.json?access_token="
								+ token + "&screen_name=" + SCREEN_NAME);
						user = gson.fromJson(json, User.class);
					}
					// With 10 posts there may be more, so the footer stays. With 7 it hides. A
					// last page of exactly 10 keeps the footer, and the next ADD returns an empty
					// page that hides it.
					isGoingAdd = statuses.size() >= 10;
					// The message's what carries the load kind and obj carries the page, which the
					// handler casts back to a list.
					handler.sendMessage(handler.obtainMessage(type, statuses));
				} catch (Exception e) {
					// Any failure becomes ERROR, including a network error, bad JSON, or a
					// response with no statuses, which fails at size().
					handler.sendEmptyMessage(ERROR);
				}
			}
		}).start();
	}

	private void initListView() {
		listView = (MyListView) findViewById(R.id.listview);
		// The header is inflated here and added before setAdapter, which older Android versions
		// require for header views.
		LinearLayout listviewhander = (LinearLayout) getLayoutInflater().inflate(R.layout.sina_weibo_listviewhander, null);
		// 个人信息
		listviewhander.findViewById(R.id.a1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SinaWeibo.this, SinaUserInfo.class);
				// The whole Serializable profile is passed, so the profile screen needs no request
				// of its own.
				intent.putExtra("follower", user);
				startActivity(intent);
			}
		});
		// 关注
		listviewhander.findViewById(R.id.a2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SinaWeibo.this, SinaFriends.class);
				intent.putExtra("follower", SCREEN_NAME);
				startActivity(intent);
			}
		});
		// 粉丝
		listviewhander.findViewById(R.id.LinaerLayout_followers_count).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SinaWeibo.this, SinaFollowers.class);
				intent.putExtra("follower", SCREEN_NAME);
				startActivity(intent);
			}
		});
		// 新浪没有相册
		listviewhander.findViewById(R.id.a3).setVisibility(View.GONE);

		// The avatar is cached in the app's Cache folder on external storage, under a file named
		// by the digest of its address. The post pictures below use the same scheme.
		String str_pathCache = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Cache/";
		AsyncImageView imageView_hand = (AsyncImageView) listviewhander.findViewById(R.id.imageview_hand);
		imageView_hand.asyncLoadBitmapFromUrl(user.getProfile_image_url(), str_pathCache + new DigestPass().getDigestPassWord(user.getProfile_image_url()));
		((TextView) listviewhander.findViewById(R.id.textView_name)).setText(user.getName());
		((TextView) listviewhander.findViewById(R.id.textView_friends_count)).setText(NumTool.panduan("" + user.getFriends_count()));
		((TextView) listviewhander.findViewById(R.id.textView_followers_count)).setText(NumTool.panduan("" + user.getFollowers_count()));
		((TextView) listviewhander.findViewById(R.id.textView_statues_count)).setText(NumTool.panduan("" + user.getStatuses_count()));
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
				int i = arg2 - 2;
				// Positions 0 and 1 are the pull-to-refresh header and the profile header, so
				// position 2 is the first post. A click on the footer gives i equal to the list
				// size and is ignored by the range check.
				if (i >= 0 && i < listViewList.size()) {
					Intent intent = new Intent(SinaWeibo.this, SinaItemInfo.class);
					intent.putExtra("weiboget", listViewList.get(i));
					startActivity(intent);
				}
			}
		});
	}

	class MyListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts only posts. The list view adds its own headers and footer on top of this.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row's views are looked up once and kept in a ViewHolder tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.sina_weibo_listviewitem, null);
				holder.textView_name = (TextView) convertView.findViewById(R.id.name);
				holder.textView = (TextView) convertView.findViewById(R.id.textView_content);
				holder.textView_content = (TextView) convertView.findViewById(R.id.textView_statuses_content);
				holder.textView_creattime = (TextView) convertView.findViewById(R.id.textView_creattime);
				holder.textView_source = (TextView) convertView.findViewById(R.id.textView_source);
				holder.imageView = (AsyncImageView) convertView.findViewById(R.id.imageview_item);
				holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_textitem);
				holder.imageView_or = (AsyncImageView) convertView.findViewById(R.id.imageview_item_or);
				// 转发数 评论数
				holder.textView_zhuanfashu = (TextView) convertView.findViewById(R.id.zhuanfashu);
				holder.textView_pinglunshu = (TextView) convertView.findViewById(R.id.pinglunshu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WeiBoGet weiBoGet = listViewList.get(position);
			// created_at is parsed by the Date(String) constructor and shown as month-day
			// hour:minute.
			String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(weiBoGet.getCreated_at()));
			// source 是 <a href="...">客户端名</a>
			String source = "来自" + Html.fromHtml(weiBoGet.getSource());

			holder.textView_name.setText(weiBoGet.getUser().getName());
			holder.textView.setText(weiBoGet.getText());
			holder.textView_creattime.setText(time);
			holder.textView_source.setText(source);
			holder.textView_zhuanfashu.setText(weiBoGet.getReposts_count() + "");
			holder.textView_pinglunshu.setText(weiBoGet.getComments_count() + "");

			String str_pathCache = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/Cache/";
			// A recycled row may have shown a picture before, so both branches set the visibility
			// explicitly.
			if (weiBoGet.getThumbnail_pic() != null) {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageResource(R.drawable.jiazai);
				holder.imageView.asyncLoadBitmapFromUrl(weiBoGet.getThumbnail_pic(), str_pathCache + new DigestPass().getDigestPassWord(weiBoGet.getThumbnail_pic()));
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
			// 转发的原文
			WeiBoGet retweeted = weiBoGet.getRetweeted_status();
			// The quoted block and its own picture are shown or hidden on each bind for the same
			// reason.
			if (retweeted != null) {
				holder.linearLayout.setVisibility(View.VISIBLE);
				holder.textView_content.setText(retweeted.getText());
				if (retweeted.getThumbnail_pic() != null) {
					holder.imageView_or.setVisibility(View.VISIBLE);
					holder.imageView_or.setImageResource(R.drawable.jiazai);
					holder.imageView_or.asyncLoadBitmapFromUrl(retweeted.getThumbnail_pic(), str_pathCache + new DigestPass().getDigestPassWord(retweeted.getThumbnail_pic()));
				} else {
					holder.imageView_or.setVisibility(View.GONE);
				}
			} else {
				holder.linearLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Caches one row's views. It is stored as the row's tag.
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
			public TextView textView_zhuanfashu, textView_pinglunshu;
		}
	}

	/**
	 * 登录成功后保存token（与SinaItemInfo相同），再读取数据
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// Turns the lifetime in seconds into an absolute expiry in milliseconds, which
			// onCreate compares with the clock. Example: expires_in "86400" saved at time T gives
			// T + 86,400,000.
			Long time = System.currentTimeMillis() + Long.parseLong(expires_in) * 1000;
			service.save(token, time + "");
			initData();
		}

		@Override
		public void onError(WeiboDialogError e) {
			// A failed login only shows a toast. initData is never called, so the loading view
			// stays.
			Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
