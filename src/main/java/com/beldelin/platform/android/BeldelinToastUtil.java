/*
 * Shows a short toast from any thread by posting it to the main looper.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class BeldelinToastUtil {

	/**
	 * Shows a short toast; page calls come on another thread, so it is posted to the main one
	 */
	public static void showMessage(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
