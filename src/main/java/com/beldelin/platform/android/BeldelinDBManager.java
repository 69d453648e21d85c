/*
 * Wraps a writable SQLite database holding an orderlist table, opened once in the constructor
 * through BeldelinDBHelper and kept open until closeDB. add and insert write all ten values after
 * a null first column; on a constraint conflict add replaces the existing row, while insert keeps
 * it. Rows can be deleted by _id, by unique id or by age, and queried by user id.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BeldelinDBManager {

	private BeldelinDBHelper dbHelper;
	private SQLiteDatabase database;

	public BeldelinDBManager(Context context) {
		dbHelper = new BeldelinDBHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * add or replace an order
	 * 
	 * @param order
	 */
	public void add(BeldelinOrderListEntity order) {
		database.beginTransaction(); 
		try {
			// REPLACE removes any row conflicting on a unique constraint of the table and inserts
			// the new one.
			database.execSQL("REPLACE INTO orderlist VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] {order.getUniqueId(),
							order.getUserId(), order.getUserName(), order.getOrderDate(), order.getOrderChannel(),
							order.getOrderInfo1(), order.getOrderInfo2(), order.getOrderInfo3(), order.getOrderInfo4(), order.getOrderInfo5()});
			database.setTransactionSuccessful(); 
		} finally {
			database.endTransaction(); // 结束事务
		}
	}

	/**
	 * close database
	 */
	public void closeDB() {
		database.close();
	}

	/**
	 * delete order according to _id
	 * 
	 * @param _id
	 */
	public void delete(int _id) {
		database.delete("orderlist", "_id = ?",	new String[] { String.valueOf(_id) });
	}

	/**
	 * Removes rows whose order_date is at or before now minus the given days in milliseconds; for
	 * example, 7 days subtracts 604800000.
	 */
	public void deleteOld(int days) {
		database.delete(
				"orderlist",
				"order_date <= '"
						+ (System.currentTimeMillis() - 86400L * days * 1000)
						+ "'", null);
	}

	public void deleteUniqueId(String unique) {
		database.delete("orderlist", "unique_id = ?",	new String[] { unique });
	}

	public void insert(BeldelinOrderListEntity order) {
		database.beginTransaction(); 
		try {
			// INSERT OR IGNORE leaves an existing conflicting row unchanged and adds nothing.
			database.execSQL(
					"INSERT OR IGNORE INTO orderlist VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[] {order.getUniqueId(),
							order.getUserId(), order.getUserName(), order.getOrderDate(), order.getOrderChannel(),
							order.getOrderInfo1(), order.getOrderInfo2(), order.getOrderInfo3(), order.getOrderInfo4(), order.getOrderInfo5()});
			database.setTransactionSuccessful(); 
		} finally {
			database.endTransaction(); // 结束事务
		}
	}

	/**
	 * query orderlist
	 * 
	 * @return Cursor
	 */
	public Cursor queryOrderList(String userId, String productUserId) {
		String sql = "SELECT * FROM orderlist where user_id=?";
		String[] args;
		// order_info_5 narrows the result only when productUserId is non-empty; the caller owns
		// the returned Cursor and must close it.
		if (productUserId != null && !"".equals(productUserId)) {
			sql += " and order_info_5=?";
			args = new String[] { String.valueOf(userId), productUserId };
		} else {
			args = new String[] { String.valueOf(userId) };
		}
		return database.rawQuery(sql, args);
	}

}
