/*
 * Schedules, cancels and formats alarms with AlarmManager, each firing a broadcast to
 * AlarmReceiver. An alarm's receiverCode is both the PendingIntent request code and an extra, so
 * stopAlarm with the same code finds and cancels the alarm set earlier. startAllAlarm sends each
 * stored alarm to startMyAlarm when its circle is "0000000" and to startAlarm otherwise, using the
 * row id as the code. formatTime builds the time text that startMyAlarm parses, and changeCircle
 * turns a weekday pattern into display text.
 */
package com.zalmevik.news.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

public class AlarmTool {

	private Context context;

	public AlarmTool(Context context) {
		this.context = context;
	}

	// 开启一次性闹钟
	public static void startMyAlarm(Context context, String time,
			int receiverCode) {

		// time 的格式为 "HH : MM"
		int hour = Integer.valueOf(time.substring(0, 2));
		// For "07 : 05", substring(0, 2) gives "07" (hour 7) and substring(5) gives "05" (minute
		// 5).
		int minute = Integer.valueOf(time.substring(5));

		// Starts from today's date at the given hour and minute, with seconds and milliseconds
		// cleared.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// AlarmReceiver reads this code back, and the same value is used below as the request
		// code.
		intent.putExtra("receiverCode", receiverCode);
		// 发送闹钟消息的intent
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				receiverCode, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// 如果设定的时间已经过了，那么时间相当于后一天的这个时间，加一天的毫秒数

		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			// A time already past today moves ahead 86,400,000 ms: at 08:00, "07 : 30" fires
			// tomorrow at 07:30.
			calendar.setTimeInMillis(calendar.getTimeInMillis() + 24 * 60 * 60
					* 1000);
		}
		// set schedules a single delivery, and nothing here schedules it again after it fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);
	}   

	public static void startAlarm(Context context, String alarmTime,String alarmCircle,
			int receiverCode) {
		
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("receiverCode", receiverCode);
		// 发送闹钟消息的intent

		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				receiverCode, intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		
		// The trigger is computed from the alarm's own time and the weekday pattern.
		alarmManager.set(
				AlarmManager.RTC_WAKEUP,
				RepeatTool.getNextAlarmTime(1,RepeatTool.formatCircle(alarmCircle), alarmTime), pendingIntent);
		
	}

	// 停止闹钟
	public static void stopAlarm(Context context, int receiverCode) {
	
		// No extra is added here, because PendingIntent matching ignores extras; the component and
		// request code alone find the alarm to cancel.
		Intent intent = new Intent(context, AlarmReceiver.class);
		// 发送闹钟消息的intent
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, receiverCode,
				intent, 0);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent);

		Toast.makeText(context, "闹钟已经取消！", Toast.LENGTH_SHORT).show();
	}

	// 将得到的时间转换成相应的格式
	public static String formatTime(int hour, int minute) {
		// Pads hour and minute to two digits, so (7, 5) becomes "07 : 05", the layout startMyAlarm
		// expects.
		StringBuffer buf = new StringBuffer();
		if (hour < 10)
			buf.append("0" + hour);
		else
			buf.append(hour);
		buf.append(" : ");
		if (minute < 10)
			buf.append("0" + minute);
		else
			buf.append(minute);
		String alarm = buf.toString();
		return alarm;
	}

	// 将存储的循环周期转换成星期显示文本
	public static String changeCircle(String circle) {
		String ca = "";
		// Needs at least seven characters (index 0 is Monday and index 6 is Sunday), and a shorter
		// string throws. For example, "1000001" gives "周一周日".
		char[] cc = circle.toCharArray();
		Log.v("test", "循环周期：" + circle);
		if (cc[0] == '1') {
			ca = ca + "周一";
			Log.v("test", cc[0] + "");
		}
		if (cc[1] == '1') {
			ca = ca + "周二";
			Log.v("test", cc[1] + "");
		}
		if (cc[2] == '1') {
			ca = ca + "周三";
			Log.v("test", cc[2] + "");
		}
		if (cc[3] == '1') {
			ca = ca + "周四";
			Log.v("test", cc[3] + "");
		}
		if (cc[4] == '1') {
			ca = ca + "周五";
			Log.v("test", cc[4] + "");
		}
		if (cc[5] == '1') {
			ca = ca + "周六";
			Log.v("test", cc[5] + "");
		}
		if (cc[6] == '1') {
			ca = ca + "周日";
			Log.v("test", cc[6] + "");
		}
		return ca;
	}

	// 开启所有的闹钟
	public static void startAllAlarm(Context context, List<AlarmInfo> lists) {

		// A non-numeric ID throws inside Integer.valueOf and stops the loop, so later alarms are
		// not scheduled.
		for (int i = 0; i < lists.size(); i++) {

			AlarmInfo alarmInfo = lists.get(i);

			// Only exactly "0000000" runs once, and any other pattern is treated as repeating.
			if ("0000000".equals(lists.get(i).getAlarmCircle())) {
				// 只开启一次
				AlarmTool.startMyAlarm(context, alarmInfo.getAlarmTime(),
						Integer.valueOf(alarmInfo.getID()));
			} else {
				// 周期闹钟
				AlarmTool.startAlarm(context, alarmInfo.getAlarmTime(),
						alarmInfo.getAlarmCircle(),
						Integer.valueOf(alarmInfo.getID()));
			}

		}
	}

}
