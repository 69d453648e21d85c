/*
 * Shows a download notification, then fetches the file on a background thread into external
 * storage while hashing it. The package installer is started only when the MD5 of the downloaded
 * bytes equals the given sign. One shared instance serves all callers. Each download is keyed by
 * url.hashCode(), which serves as both the notification id and the PendingIntent request code.
 */
package com.beldelin.platform.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * Downloads an APK that the page offers and hands it to the installer when its MD5 matches
 */
public class BeldelinDownloadManager {

	private final static String TAG = "com.beldelin.platform.android.BeldelinDownloadManager";

	private static BeldelinDownloadManager instance = new BeldelinDownloadManager();

	public static BeldelinDownloadManager getInstance() {
		return instance;
	}

	public void start(final Context context, final String url, final String sign,
			String title, String content, String notificationUrl) {
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same URL always maps to the same id, so starting it twice replaces the notification
		// instead of adding a second one.
		final int id = url.hashCode();
		PendingIntent open = PendingIntent.getActivity(context, id, new Intent(
				Intent.ACTION_VIEW, Uri.parse(notificationUrl)), PendingIntent.FLAG_IMMUTABLE);
		manager.notify(id, new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title).setContentText(content)
				.setContentIntent(open).build());
		new Thread() {
			public void run() {
				// The file name is the MD5 of the URL, so downloading the same URL again
				// overwrites the earlier file.
				File file = new File(Environment.getExternalStorageDirectory(),
						"beldelin/apk/" + BeldelinUtil.md5(url) + ".apk");
				try {
					file.getParentFile().mkdirs();
					MessageDigest digest = MessageDigest.getInstance("MD5");
					// DigestInputStream updates the digest with every byte read, so after the loop
					// it holds the MD5 of exactly the bytes written to the file.
					InputStream is = new DigestInputStream(new URL(url).openStream(), digest);
					FileOutputStream fos = new FileOutputStream(file);
					int size = 0;
					byte[] buf = new byte[1024];
					while ((size = is.read(buf)) != -1) {
						fos.write(buf, 0, size);
					}
					fos.close();
					is.close();
					// BigInteger with signum 1 keeps the value positive, and %032x keeps leading
					// zeros, giving 32 hex digits. The comparison ignores case, so an upper-case
					// sign also matches.
					if (String.format("%032x", new BigInteger(1, digest.digest())).equalsIgnoreCase(sign)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						// NEW_TASK lets any Context, not only an Activity, start the installer.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						// The notification is removed only on success. After a mismatch it stays
						// and still opens notificationUrl.
						manager.cancel(id);
						return;
					}
				} catch (Exception e) {
					BeldelinUtil.logd(TAG, "download : " + e);
				}
				// Reached on a hash mismatch or any error, so no unverified file is left behind.
				file.delete();
			}
		}.start();
	}
}
