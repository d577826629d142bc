/*
 * Opens alarm.db at schema version 1 and creates the single alarmTbl table on first use; every
 * alarm field except the auto-increment id is stored as varchar text.
 */
package com.zalmevik.news.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 闹钟数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "alarm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table alarmTbl(alarmID INTEGER PRIMARY KEY AUTOINCREMENT, alarmTime varchar(20), alarmCircle varchar(20), isOpen varchar(20), ls varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
