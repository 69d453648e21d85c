/*
 * Keeps callbacks and Activity objects in one synchronized static map under increasing long ids,
 * so an id can travel inside an Intent and the object can be fetched later. startActivity puts the
 * caller in the map and passes its id in the "oldActivity" extra; removeActivity reads that extra
 * in the started activity and takes the entry out.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class BeldelinActivityUtil {

	// 以id缓存callback及activity
	private static AtomicLong callbackIdCounter = new AtomicLong(0);
	private static Map<Long, Object> callbacks = Collections.synchronizedMap(new HashMap<Long,Object>());

	public static long addCallback(Object callback) {
		// A null callback gets id 0; the counter's first id is 1, so 0 never names an entry.
		long result = 0;
		if (callback != null) {
			result = callbackIdCounter.incrementAndGet();
			callbacks.put(result, callback);
		}
		return result;
	}

	public static boolean isCallbackExist(long callbackId) {
		return callbacks.containsKey(callbackId);
	}
	
	/**
	 * 取出在startActivity方法中保存的activity对象
	 * 
	 * @param activity
	 *            需要获取保存的activity对象的Activity
	 * @return 保存的activity对象
	 */
	public static Activity removeActivity(Activity activity) {
		// A missing extra gives 0, which matches no entry, so null is returned.
		long callbackId = activity.getIntent().getLongExtra("oldActivity", 0);
		return (Activity) callbacks.remove(callbackId);
	}

	public static Object removeCallback(long callbackId) {
		return callbacks.remove(callbackId);
	}
	
	public static void startActivity(Activity activity, Intent data) {
		long id = callbackIdCounter.incrementAndGet();
		callbacks.put(id, activity);
		data.putExtra("oldActivity", id);
		activity.startActivity(data);
	}
}
