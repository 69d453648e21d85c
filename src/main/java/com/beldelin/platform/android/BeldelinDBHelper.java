/*
 * Creates the SQLite file beldelin.db at schema version 1, with the single orderlist table that
 * BeldelinDBManager reads and writes.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BeldelinDBHelper extends SQLiteOpenHelper {

	public BeldelinDBHelper(Context context) {
		super(context, "beldelin.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// unique_id is UNIQUE, so a second row with the same id conflicts; the manager's replacing
		// and ignoring writes rely on this. The column order also fixes cursor positions: 0 is
		// _id, 1 is unique_id and 3 is user_name.
		db.execSQL("CREATE TABLE IF NOT EXISTS orderlist (_id INTEGER PRIMARY KEY AUTOINCREMENT, unique_id TEXT UNIQUE,"
				+ " user_id TEXT, user_name TEXT, order_date INTEGER, order_channel TEXT, order_info_1 TEXT,"
				+ " order_info_2 TEXT, order_info_3 TEXT, order_info_4 TEXT, order_info_5 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
