/*
 * A started service that posts the user's pending platform messages as notifications. Once
 * pollServiceRegist has set a repeating alarm, it runs about every fifteen minutes and fetches the
 * messages with the stored session cookie. Each message becomes one notification. The work runs on
 * a new thread because onStartCommand is called on the main thread. Each run stops itself by its
 * own start id when done.
 */
package com.beldelin.platform.android;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Polls the platform for the user's messages and shows each as a notification
 */
public class BeldelinPollService extends Service {

	private final static String TAG = "com.beldelin.platform.android.BeldelinPollService";

	public static void pollServiceRegist(Context context) {
		// Request code 0 with the same target intent makes a repeated call replace the earlier
		// alarm instead of adding a second one.
		PendingIntent operation = PendingIntent.getService(context, 0,
				new Intent(context, BeldelinPollService.class), PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device, and inexact timing lets the system batch the runs.
		// The first run is due at once.
		alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(),
				AlarmManager.INTERVAL_FIFTEEN_MINUTES, operation);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; the service is only started, by the alarm.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				Context context = BeldelinPollService.this;
				try {
					String json = BeldelinUtil.openUrl("http://" + Beldelin.PLATFORM_DOMAIN
							+ "/index.php?act=user.poll&pid=" + Beldelin.PRODUCT_ID, "GET", null,
							"KL_UTMP=" + BeldelinUtil.getData(context, "kl_utmp_" + Beldelin.SERVICE_LOCATION));
					JSONObject jsonObject = BeldelinUtil.parseJson(json);
					JSONArray data = jsonObject.optJSONArray("data");
					// Messages are shown only when retcode is 0 and a data array is present.
					// Anything else shows nothing, even an error code that comes with data.
					if (jsonObject.optInt("retcode", -1) == 0 && data != null) {
						NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						for (int i = 0; i < data.length(); i++) {
							JSONObject message = data.getJSONObject(i);
							// The id comes from the message's JSON text, so the same message
							// polled twice replaces its notification, while different messages
							// stack.
							int id = message.toString().hashCode();
							PendingIntent open = PendingIntent.getActivity(context, id, new Intent(
									Intent.ACTION_VIEW, Uri.parse(message.optString("url"))),
									PendingIntent.FLAG_IMMUTABLE);
							manager.notify(id, new Notification.Builder(context)
									.setSmallIcon(android.R.drawable.stat_notify_chat)
									.setContentTitle(message.optString("title"))
									.setContentText(message.optString("content"))
									.setContentIntent(open).setAutoCancel(true).build());
						}
					}
				} catch (Exception e) {
					BeldelinUtil.logd(TAG, "poll : " + e);
				}
				// Runs after both success and failure. Stopping by startId keeps the service alive
				// if a newer start arrived in the meantime.
				stopSelf(startId);
			}
		}.start();
		// If the process is killed, the service is not restarted until the next alarm.
		return START_NOT_STICKY;
	}
}
