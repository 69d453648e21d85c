/*
 * Checks BeldelinActivityUtil's two registries. An activity started through it can fetch its
 * caller exactly once, and callbacks are kept under numeric ids until they are removed.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeldelinActivityUtilTest {

	@Test
	public void startedActivityGetsItsCallerBackOnce() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		BeldelinActivityUtil.startActivity(caller, new Intent(caller, Activity.class));
		Intent started = shadowOf(caller).getNextStartedActivity();
		Activity callee = Robolectric.buildActivity(Activity.class, started).setup().get();

		// The first removal returns the caller and the second finds nothing, so the link is handed
		// over only once.
		assertSame(caller, BeldelinActivityUtil.removeActivity(callee));
		assertNull(BeldelinActivityUtil.removeActivity(callee));
	}

	@Test
	public void callbacksAreKeptByIdUntilRemoved() {
		Object callback = new Object();
		long id = BeldelinActivityUtil.addCallback(callback);
		// A null callback yields id 0.
		assertEquals(0, BeldelinActivityUtil.addCallback(null));
		assertTrue(BeldelinActivityUtil.isCallbackExist(id));
		assertSame(callback, BeldelinActivityUtil.removeCallback(id));
		assertFalse(BeldelinActivityUtil.isCallbackExist(id));
	}
}
