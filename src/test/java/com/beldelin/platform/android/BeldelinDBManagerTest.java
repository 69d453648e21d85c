/*
 * Tests BeldelinDBManager against a Robolectric SQLite database. It covers replacing versus
 * ignoring a repeated unique_id, filtering by user and by order_info_5, and deleting by row id, by
 * unique id and by age. query() reads column 1, unique_id, and column 3, user_name, following the
 * orderlist schema.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeldelinDBManagerTest {

	private final BeldelinDBManager dbManager = new BeldelinDBManager(RuntimeEnvironment.getApplication());

	private static BeldelinOrderListEntity order(String uniqueId, String userId, String name, long date, String productUser) {
		return new BeldelinOrderListEntity(uniqueId, userId, name, date, "google", "gem", "100", "1.99", "USD", productUser);
	}

	private List<String> query(String userId, String productUserId) {
		List<String> rows = new ArrayList<>();
		Cursor c = dbManager.queryOrderList(userId, productUserId);
		while (c.moveToNext()) {
			rows.add(c.getString(1) + ":" + c.getString(3));
		}
		c.close();
		return rows;
	}

	@Test
	public void addReplacesInsertIgnoresAndQueriesByUser() {
		long now = System.currentTimeMillis();
		dbManager.add(order("o1", "42", "first", now, "p1"));
		// add overwrites the row with the same unique_id, while insert leaves the existing row
		// alone, so o1 ends up as replaced.
		dbManager.add(order("o1", "42", "replaced", now, "p1"));
		dbManager.insert(order("o1", "42", "ignored", now, "p1"));
		dbManager.insert(order("o2", "42", "second", now, "p2"));
		dbManager.insert(order("o3", "43", "other", now, "p1"));

		assertEquals(Arrays.asList("o1:replaced", "o2:second"), query("42", null));
		// The second filter picks rows by the last order field; null or an empty string means no
		// filter.
		assertEquals(Arrays.asList("o2:second"), query("42", "p2"));
		assertEquals(Arrays.asList("o3:other"), query("43", ""));
	}

	@Test
	public void deletesByIdByUniqueIdAndByAge() {
		long now = System.currentTimeMillis();
		dbManager.add(order("o1", "42", "a", now, "p1"));
		// 86400000 ms is one day, so o2 is three days old and is removed by deleteOld(2), which
		// keeps younger rows.
		dbManager.add(order("o2", "42", "b", now - 3 * 86400000L, "p1"));
		dbManager.add(order("o3", "42", "c", now, "p1"));
		dbManager.add(order("o4", "42", "d", now, "p1"));

		dbManager.deleteOld(2);
		assertEquals(Arrays.asList("o1:a", "o3:c", "o4:d"), query("42", null));
		dbManager.deleteUniqueId("o3");
		Cursor c = dbManager.queryOrderList("42", null);
		c.moveToFirst();
		// Column 0 is _id and the first row is o1, so this delete leaves only o4.
		dbManager.delete(c.getInt(0));
		c.close();
		assertEquals(Arrays.asList("o4:d"), query("42", null));
		dbManager.closeDB();
	}
}
