/*
 * Drives login the way the platform page does, by calling klWebLogin on the dialog's js2java
 * interface with the page's JSON result. On success the KL_UTMP value from the login URL's cookie
 * is saved, polling is scheduled, a login or reg event is tracked and the user's stored orders go
 * to order.finish. On failure only the message appears, as a toast.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.CookieManager;

import com.obsalia.lwsg.wdj.MainActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StandInTest {

	/**
	 * The KL_UTMP cookie is set for this URL, the one the login dialog loads, and the saved value
	 * u42 is expected to come from it.
	 */
	private static final String LOGIN_URL = "http://platform.beldelin.example/index.php?act=user.login&pid=lwsg";

	/**
	 * Returns a set, so the order of the rows does not matter. The second argument is passed as
	 * null in every call here.
	 */
	private static Set<String> orders(BeldelinDBManager dbManager, String userId) {
		Set<String> uniqueIds = new HashSet<>();
		Cursor c = dbManager.queryOrderList(userId, null);
		while (c.moveToNext()) {
			uniqueIds.add(c.getString(c.getColumnIndex("unique_id")));
		}
		c.close();
		return uniqueIds;
	}

	/**
	 * Orders differ only in unique id and user id. The last field, "p" plus the user id, must
	 * reach the server as order_info_5.
	 */
	private static BeldelinOrderListEntity order(String uniqueId, String userId) {
		return new BeldelinOrderListEntity(uniqueId, userId, "name", System.currentTimeMillis(), "google",
				"gem", "100", "1.99", "USD", "p" + userId);
	}

	@Test
	public void loginSavesTheCookieRegistersPollingTracksAndSendsUnfinishedOrders() throws Exception {
		CookieManager.getInstance().setCookie(LOGIN_URL, "KL_UTMP=u42");
		MainActivity app = startApp();
		BeldelinDBManager dbManager = new BeldelinDBManager(app);
		dbManager.add(order("o1", "42"));
		dbManager.add(order("o2", "42"));
		dbManager.add(order("o3", "43"));
		// Only o1 is paid, so order.finish answers retcode 0 for o1 and -1 for o2. The test then
		// expects o1 to leave the database and o2 to stay, while o3, of user 43, is neither sent
		// nor removed.
		server.markPaid("o1");

		page(platformDialog()).klWebLogin("{\"retcode\":0,\"retmsg\":\"welcome\",\"uid\":\"42\",\"isnew\":0}");
		// Runs the queued main-thread tasks so the toast and the saved data exist before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("welcome", ShadowToast.getTextOfLatestToast());
		assertEquals("42", Beldelin.BELDELIN_USER_ENTITY.getUserId());
		assertEquals("u42", BeldelinUtil.getData(app, "kl_utmp_wdj"));
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		assertEquals(BeldelinPollService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation)
				.getSavedIntent().getComponent().getClassName());

		// Tracking and order sending end in the background, so the test waits for one track
		// request and for user 42 to have exactly one order left.
		waitFor(() -> server.received("sdk.track").size() == 1 && orders(dbManager, "42").size() == 1);
		assertEquals("login", server.received("sdk.track").get(0).get("event"));
		assertEquals(new HashSet<>(Arrays.asList("o2")), orders(dbManager, "42"));
		assertEquals(new HashSet<>(Arrays.asList("o3")), orders(dbManager, "43"));
		Set<String> sent = new HashSet<>();
		for (Map<String, String> order : server.received("order.finish")) {
			assertEquals("KL_UTMP=u42", order.get("Cookie"));
			assertEquals("p42", order.get("order_info_5"));
			sent.add(order.get("unique_id"));
		}
		// Both of user 42's orders are sent, paid or not.
		assertEquals(new HashSet<>(Arrays.asList("o1", "o2")), sent);
		dbManager.closeDB();
	}

	@Test
	public void newUserIsTrackedAsReg() throws Exception {
		startApp();
		page(platformDialog()).klWebLogin("{\"retcode\":0,\"retmsg\":\"hi\",\"uid\":\"7\",\"isnew\":1}");
		waitFor(() -> server.received("sdk.track").size() == 1);
		assertEquals("reg", server.received("sdk.track").get(0).get("event"));
	}

	@Test
	public void failedLoginOnlyTellsTheListener() throws Exception {
		CookieManager.getInstance().setCookie(LOGIN_URL, "KL_UTMP=u42");
		MainActivity app = startApp();
		page(platformDialog()).klWebLogin("{\"retcode\":3,\"retmsg\":\"wrong password\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
		// The cookie exists, yet after a failed login nothing is saved and no poll alarm is set.
		assertEquals("", BeldelinUtil.getData(app, "kl_utmp_wdj"));
		assertNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
		// There is no condition to wait for when something must not happen, so a fixed 300 ms
		// sleep comes before checking that no track request arrived.
		Thread.sleep(300);
		assertEquals(0, server.received("sdk.track").size());
	}
}
