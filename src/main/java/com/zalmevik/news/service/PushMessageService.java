/*
 * Polls a push endpoint on a repeating Handler loop and raises a notification when the server
 * reports a message newer than the last one seen. onCreate loads the preferences and starts the
 * loop, and each tick calls checkNotificationFromServer and then schedules the next tick. A
 * successful check parses the reply into msg_Info, stores the server id in preferences and, if
 * that id is newer, calls startNewMsgRemind, which reads msg_Info. onDestroy removes pending ticks
 * and writes pushState "false".
 */
package com.zalmevik.news.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.zalmevik.news.A01_IndexDetail;
import com.zalmevik.news.R;
import com.zalmevik.news.pojo.PushMsg_Info;
import com.zalmevik.news.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PushMessageService extends Service {
	private NotificationManager mManager;
	private Notification mNotification;
	private SharedPreferences mPreferences;
	public static final int TYPE_DEFAULT = 0;
	private Handler mHandler;
	private int pollCount = 0;

	/**
	 * Last parsed server message, written by checkNotificationFromServer and read by
	 * startNewMsgRemind, so the notification must only be built after a successful parse.
	 */
	private PushMsg_Info msg_Info;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("onCreate");
		mPreferences = getSharedPreferences("PushMessageService", Context.MODE_PRIVATE);
		initData();
	}
	

	private void initData() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The hour of day picks the delay before the next poll.
					int time = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
					Log.v("test", "推送消息轮询,轮询次数："+pollCount++);
					System.out.println("启动服务");
					checkNotificationFromServer();
					// Hours 19–23 and 0–6 wait 120 minutes (7,200,000 ms), and hours 7–18 wait 10
					// minutes (600,000 ms); for example a tick at 06:30 sees hour 6 and waits two
					// hours.
					if(time>=19||time<=6){
						mHandler.sendEmptyMessageDelayed(0, 1000*60*120);
					}else{
						mHandler.sendEmptyMessageDelayed(0, 1000*60*10);
					}
					break;
				default:
					break;
				}
			}

		};
		// The first poll runs at once, and each later poll is scheduled from inside the handler.
		mHandler.sendEmptyMessage(0);

	}

	// 只有一个推送内容的
	public void checkNotificationFromServer() {
		try {
			String url = "http://push.example/api/phoneInterFace/PushMessage.aspx";
			JsonUtil jsonUtil = new JsonUtil();
			String result = jsonUtil.getServerGetResult(url);
			// A null or empty reply skips everything, leaving the stored id unchanged.
			if (result != null&&!"".equals(result)) {
				Gson gson = new Gson();
				//解析成实体
				msg_Info = gson.fromJson(result, PushMsg_Info.class);
				//获取保存在本地的ID
				int msgID = mPreferences.getInt("PushMsg_Id", 0);
				Log.v("test","保存到本地的ID："+msgID);
				//获取服务器ID
				int serId= Integer.valueOf(msg_Info.getId());
				//保存服务器ID
				Editor mEditor = mPreferences.edit();
				// The server id is stored even when it is lower: with stored 5 and server 3 the
				// stored value becomes 3, and a later id of 4 notifies again.
				mEditor.putInt("PushMsg_Id", serId);
				mEditor.commit();
				// The strict comparison keeps the same id from notifying twice.
				if(msgID<serId){//判断是否本地消息已经显示过
					startNewMsgRemind();//开始新消息提醒
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, and polling goes on because the handler reschedules
			// after this call returns.
			e.printStackTrace();
		}

	}

	

	private void startNewMsgRemind() {
		mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		mNotification = new Notification();
		mNotification.icon = icon;
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm");
		String date = sDateFormat.format(new Date());
		RemoteViews rv = new RemoteViews(getPackageName(),R.layout.notification_item);
		rv.setTextViewText(R.id.not_content, msg_Info.getTitle());
		rv.setTextViewText(R.id.noti_time, date);
		mNotification.contentView = rv;
		mNotification.defaults |= Notification.DEFAULT_SOUND;
		// The flags are assigned rather than OR-ed, so auto-cancel is the only flag and a tap
		// dismisses the notification.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.when = System.currentTimeMillis();
		// The target activity gets the message's info id plus a marker that the launch came from
		// this service.
		Intent i = new Intent(PushMessageService.this,A01_IndexDetail.class);
		i.putExtra("id", msg_Info.getInfoId());
		i.putExtra("from", "PushMessageService");
		// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap
		// opens the newest message.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				PushMessageService.this, 0, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		mNotification.contentIntent = pendingIntent;
		// Every notification uses the same id, so a new one replaces the one already shown.
		mManager.notify(TYPE_DEFAULT, mNotification);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止轮询
		mHandler.removeMessages(0);
		//记录推送服务已停止
		Editor mEditor = mPreferences.edit();
		mEditor.putString("pushState", "false");
		mEditor.commit();
	}

}
