/*
 * Reports a named event to the platform's sdk.track endpoint, together with an amount and the
 * device's Android ID. The request is sent on a new thread and nothing waits for it.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class BeldelinSdkTracker {

	private final static String TAG = "com.beldelin.platform.android.BeldelinSdkTracker";

	/**
	 * Reports an event (reg, login, ...) of this device to the platform
	 */
	public static void beldelinRegistTracker(final Context context, final String event, final int amount) {
		// Built on the calling thread so the worker only sends. openUrl turns the int amount into
		// text and puts every entry in the GET query.
		final Bundle params = new Bundle();
		params.putString("pid", Beldelin.PRODUCT_ID);
		params.putString("event", event);
		params.putInt("amount", amount);
		params.putString("device_num", BeldelinUtil.getLocalAndroidId(context));
		new Thread() {
			public void run() {
				try {
					// The empty cookie makes openUrl send no Cookie header, and the reply is
					// ignored.
					BeldelinUtil.openUrl("http://" + Beldelin.PLATFORM_DOMAIN
							+ "/index.php?act=sdk.track", "GET", params, "");
				} catch (IOException e) {
					BeldelinUtil.logd(TAG, "beldelinRegistTracker : IOException :" + event);
				}
			}
		}.start();
	}
}
