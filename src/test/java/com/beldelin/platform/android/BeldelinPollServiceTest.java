/*
 * Checks that the poll service, started from the same intent as its scheduled alarm, posts one
 * notification for each message the server holds for the user whose KL_UTMP value is saved. poll
 * saves that value, registers polling, takes the intent from the next alarm's PendingIntent, runs
 * the service until it stops itself, then returns every notification posted so far.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BeldelinPollServiceTest extends StandInTest {

	private List<Notification> poll(Activity app, String klUtmp) throws Exception {
		BeldelinUtil.saveData(app, "kl_utmp_wdj", klUtmp);
		BeldelinPollService.pollServiceRegist(app);
		// The service is built from the alarm's saved intent rather than a hand-made one, so the
		// test runs exactly what the alarm would deliver.
		Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation)
				.getSavedIntent();
		BeldelinPollService service = Robolectric.buildService(BeldelinPollService.class, alarm).create()
				.startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void postsANotificationForEachMessageOfTheUser() throws Exception {
		Activity app = activity();
		Beldelin.init(app, "lwsg", "wdj");
		server.putMessage("u42", "{\"title\":\"Gift\",\"content\":\"Come back\",\"url\":\"http://game.example/gift\"}");
		server.putMessage("u42", "{\"title\":\"News\",\"content\":\"Patch\",\"url\":\"http://game.example/news\"}");

		// The server files messages under the KL_UTMP cookie value, so polling as u7 gets an empty
		// list. That request is index 0 of received("user.poll"), which is why the checks below
		// read index 1.
		assertEquals(0, poll(app, "u7").size());
		List<Notification> notifications = poll(app, "u42");
		assertEquals(2, notifications.size());
		assertEquals("KL_UTMP=u42", server.received("user.poll").get(1).get("Cookie"));
		assertEquals("lwsg", server.received("user.poll").get(1).get("pid"));
		// The order of the two notifications is not fixed, so the gift one is picked by its title.
		Notification gift = notifications.get(0).extras.getString(Notification.EXTRA_TITLE).equals("Gift")
				? notifications.get(0) : notifications.get(1);
		assertEquals("Come back", gift.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("http://game.example/gift", shadowOf(gift.contentIntent).getSavedIntent().getDataString());
	}
}
