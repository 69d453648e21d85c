/*
 * Holds the SDK's shared static settings and two services built on them: resending stored
 * purchases and opening a Facebook feed dialog. init must run first, because the other classes
 * read PRODUCT_ID, SERVICE_LOCATION and metaData when they build platform URLs and cookies.
 * doUnFinishedPurchase reads the orderlist table through BeldelinDBManager on its own thread and
 * reports each row back to the platform. facebookSendRequest unpacks a JSON string and passes its
 * fields to facebookPublishFeed.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Beldelin {

	private final static String TAG = "com.beldelin.platform.android.Beldelin";

	public static String PLATFORM_DOMAIN = "platform.beldelin.example";
	public static String PRODUCT_ID;
	public static String SERVICE_LOCATION;
	/**
	 * Starts as an empty bundle, so reads never meet null. init swaps in the manifest meta-data
	 * when the app declares any, and facebookPublishFeed reads its app id from here.
	 */
	public static Bundle metaData = new Bundle();
	public static String NOTICE_LANAGE_2 = "OK";
	public static String NOTICE_LANAGE_3 = "Cancel";
	/**
	 * Must be set before doUnFinishedPurchase is called, because that method reads the user id
	 * from it on the calling thread.
	 */
	public static BeldelinEntity BELDELIN_USER_ENTITY;

	public interface DialogListener {
		void onComplete(int retCode, String retMsg);
	}

	public interface OnExitCompleteListener {
		void onComplete();
	}

	public static void init(Context context, String productId, String serviceLocation) {
		PRODUCT_ID = productId;
		SERVICE_LOCATION = serviceLocation;
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// An app with no meta-data entries gets null here, so the empty bundle is kept and
			// readers need no null checks.
			if (data != null) {
				metaData = data;
			}
		} catch (NameNotFoundException e) {
			BeldelinUtil.logd(TAG, "init : NameNotFoundException");
		}
	}

	/**
	 * Sends the logged-in user's stored orders to the platform again; the confirmed ones are deleted
	 */
	public static void doUnFinishedPurchase(final Context context) {
		// Read before the thread starts, so the worker sends the orders of the user who was
		// current at the moment of the call.
		final String userId = BELDELIN_USER_ENTITY.getUserId();
		new Thread() {
			public void run() {
				BeldelinDBManager dbManager = new BeldelinDBManager(context);
				// The session cookie is stored per service location under kl_utmp_ plus
				// SERVICE_LOCATION. When nothing is stored, getData returns an empty string and
				// the cookie becomes KL_UTMP= with no value.
				String cookie = "KL_UTMP=" + BeldelinUtil.getData(context, "kl_utmp_" + SERVICE_LOCATION);
				// A null second filter asks for every order of the user.
				Cursor c = dbManager.queryOrderList(userId, null);
				while (c.moveToNext()) {
					Bundle params = new Bundle();
					for (int i = 0; i < c.getColumnCount(); i++) {
						// Every column is sent as text under its column name, including _id and
						// the integer order_date, so the POST body mirrors the table row.
						params.putString(c.getColumnName(i), c.getString(i));
					}
					try {
						String json = BeldelinUtil.openUrl("http://" + PLATFORM_DOMAIN
								+ "/index.php?act=order.finish", "POST", params, cookie);
						// Only a reply with retcode 0 deletes the row. A failed request, an
						// unparsable reply or any other code keeps the row for the next call.
						if (BeldelinUtil.parseJson(json).optInt("retcode", -1) == 0) {
							dbManager.deleteUniqueId(params.getString("unique_id"));
						}
					} catch (Exception e) {
						BeldelinUtil.logd(TAG, "doUnFinishedPurchase : " + e);
					}
				}
				c.close();
				dbManager.closeDB();
			}
		}.start();
	}

	public static void facebookSendRequest(Context context, String data) {
		try {
			JSONObject json = BeldelinUtil.parseJson(data);
			// optString turns a missing key into an empty string, so a partial object still opens
			// the dialog.
			facebookPublishFeed(context, json.optString("link"), json.optString("name"),
					json.optString("description"), json.optString("picture"), json.optString("caption"));
		} catch (JSONException e) {
			BeldelinUtil.logd(TAG, "facebookSendRequest : JSONException :" + data);
		}
	}

	public static void facebookPublishFeed(Context context, String link, String name,
			String description, String picture, String caption) {
		Uri uri = Uri.parse("https://www.facebook.com/dialog/feed").buildUpon()
				.appendQueryParameter("app_id", String.valueOf(metaData.get("Beldelin.facebookAppId")))
				.appendQueryParameter("link", link)
				.appendQueryParameter("name", name)
				.appendQueryParameter("description", description)
				.appendQueryParameter("picture", picture)
				.appendQueryParameter("caption", caption)
				.appendQueryParameter("redirect_uri", link).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
