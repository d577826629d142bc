/*
 * Reads and writes alarm rows in alarmTbl through a DBHelper. Each method opens its own database
 * handle and closes it before returning, so no connection is kept between calls. Rows are keyed by
 * alarmID: save leaves the key to the table, while delete, update and find match on it. Rows are
 * turned into AlarmInfo objects, and getOpenAlarms reads every row and then keeps the enabled ones
 * in Java.
 */
package com.zalmevik.news.tools;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AlarmService {

	private DBHelper dbHelper;

	public AlarmService(Context context) {
		dbHelper = new DBHelper(context);
	}

	public void save(AlarmInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The info's ID is not inserted, so a caller that needs the new key has to read the rows
		// back, for example with getAlarms.
		db.execSQL("insert into alarmTbl(alarmTime,alarmCircle,isOpen,ls) values(?,?,?,?)",
						new Object[] { info.getAlarmTime(),info.getAlarmCircle(), info.getIsOpen(), info.getLs() });
		db.close();
	}

	public void delete(String ID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// An id that matches no row deletes nothing and does not fail.
		db.execSQL("delete from alarmTbl where alarmID=?", new Object[] { ID });
		db.close();
	}

	public void update(AlarmInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Rows are matched on info.getID(), and a null id matches no row, so nothing is updated.
		db.execSQL(
						"update alarmTbl set alarmTime=?,alarmCircle=?,isOpen=?,ls=? where alarmID=? ",
						new Object[] { info.getAlarmTime(),
								info.getAlarmCircle(), info.getIsOpen(),
								info.getLs(), info.getID() });
		db.close();
	}

	public AlarmInfo find(String ID) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from alarmTbl where alarmID=?",
				new String[] { ID });
		AlarmInfo alarmInfo;
		// Only the first matching row is turned into an AlarmInfo.
		if (cursor.moveToFirst()) {
			String dbID = cursor.getString(cursor.getColumnIndex("alarmID"));
			String alarmTime = cursor.getString(cursor
					.getColumnIndex("alarmTime"));
			String alarmCircle = cursor.getString(cursor
					.getColumnIndex("alarmCircle"));
			String isOpen = cursor.getString(cursor.getColumnIndex("isOpen"));
			String ls = cursor.getString(cursor.getColumnIndex("ls"));
			alarmInfo = new AlarmInfo(dbID, alarmTime, alarmCircle, isOpen, ls);
			cursor.close();
			db.close();
			return alarmInfo;

		}

		cursor.close();
		db.close();
		// When no row matches, the cursor and database are closed and null is returned.
		return null;

	}

	public List<AlarmInfo> getAlarms() {
		List<AlarmInfo> lists = new ArrayList<AlarmInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from alarmTbl", null);
		// The cursor starts before the first row, so this loop visits every row, and an empty
		// table gives an empty list.
		while (cursor.moveToNext()) {

			String dbID = cursor.getString(cursor.getColumnIndex("alarmID"));
			String alarmTime = cursor.getString(cursor
					.getColumnIndex("alarmTime"));
			String alarmCircle = cursor.getString(cursor
					.getColumnIndex("alarmCircle"));
			String isOpen = cursor.getString(cursor.getColumnIndex("isOpen"));
			String ls = cursor.getString(cursor.getColumnIndex("ls"));
			AlarmInfo alarmInfo = new AlarmInfo(dbID, alarmTime, alarmCircle,
					isOpen, ls);
			lists.add(alarmInfo);

		}
		cursor.close();
		db.close();
		return lists;
	}

	public List<AlarmInfo> getOpenAlarms() {
		List<AlarmInfo> lists = new ArrayList<AlarmInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from alarmTbl", null);
		while (cursor.moveToNext()) {

			String dbID = cursor.getString(cursor.getColumnIndex("alarmID"));
			String alarmTime = cursor.getString(cursor
					.getColumnIndex("alarmTime"));
			String alarmCircle = cursor.getString(cursor
					.getColumnIndex("alarmCircle"));
			String isOpen = cursor.getString(cursor.getColumnIndex("isOpen"));
			String ls = cursor.getString(cursor.getColumnIndex("ls"));
			AlarmInfo alarmInfo = new AlarmInfo(dbID, alarmTime, alarmCircle,
					isOpen, ls);
			// Only the exact string "1" passes; null, "0" or any other value is left out.
			if("1".equals(isOpen)){
				lists.add(alarmInfo);
			}			

		}
		cursor.close();
		db.close();
		return lists;
	}
}
