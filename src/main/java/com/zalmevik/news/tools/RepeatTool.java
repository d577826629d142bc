/*
 * Turns a seven-character weekly repeat mask into Calendar weekdays and finds the next alarm
 * moment on a selected day; isTodayIn checks today against the mask.
 */
package com.zalmevik.news.tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 周期闹钟的日期计算。circle 为 7 个 '0'/'1' 字符，下标 0 为周一 … 6 为周日
 */
public class RepeatTool {

	// 下标 0..6 (周一..周日) 对应的 Calendar.DAY_OF_WEEK
	private static final int[] WEEK = { Calendar.MONDAY, Calendar.TUESDAY,
			Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY,
			Calendar.SATURDAY, Calendar.SUNDAY };

	// 把循环周期转换成选中的 Calendar.DAY_OF_WEEK 列表，如 "1000001" 得到 [MONDAY, SUNDAY]
	public static List<Integer> formatCircle(String circle) {
		List<Integer> days = new ArrayList<Integer>();
		// circle needs at least seven characters or charAt throws; any character other than '1'
		// leaves that day unselected.
		for (int i = 0; i < 7; i++) {
			if (circle.charAt(i) == '1') {
				days.add(WEEK[i]);
			}
		}
		return days;
	}

	// 从今天起第 fromDay 天开始，找到第一个选中的日子，返回那天 time ("HH : MM") 的毫秒数
	public static long getNextAlarmTime(int fromDay, List<Integer> days, String time) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time.substring(0, 2)));
		// Characters 0-1 give the hour and index 5 onward the minute, e.g. "07 : 30" gives 7 and
		// 30.
		calendar.set(Calendar.MINUTE, Integer.valueOf(time.substring(5)));
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_YEAR, fromDay);
		// e.g. fromDay 0, days [MONDAY], today Wednesday: five steps reach Monday. With an empty
		// list the loop runs out after seven steps, a week past the start day.
		for (int i = 0; i < 7 && !days.contains(calendar.get(Calendar.DAY_OF_WEEK)); i++) {
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		return calendar.getTimeInMillis();
	}

	// 今天是否在循环周期中
	public static boolean isTodayIn(String circle) {
		return formatCircle(circle).contains(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	}
}
