/*
 * Tests the shared BeldelinAdView through its start and exit ads. They check which ads are fetched
 * and reported, how a click opens an ad, the timeout when there are no ads, and the immediate exit
 * callback. The server serves ads per product and id, and the PNG bytes serve as both ad pictures.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class BeldelinAdViewTest extends StandInTest {

	static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	private final BeldelinAdView adView = BeldelinAdView.getInstance();

	@Test
	public void showsReportsAndOpensTheClickedAd() throws Exception {
		server.putFile("http://files.example/ad.png", PNG);
		server.putAd("lwsg", "7", "{\"id\":\"7\",\"horizontal_pic\":\"http://files.example/ad.png\","
				+ "\"vertical_pic\":\"http://files.example/ad.png\",\"open_type\":0}");
		server.putAd("lwsg", "8", "{\"id\":\"8\",\"open_type\":1}");
		server.putAd("lwsg", "9", "{\"id\":\"9\"}");
		Beldelin.PRODUCT_ID = "lwsg";
		Activity activity = activity();
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// Exceptions on the ad view's background threads would not fail the test by themselves, so
		// they are collected here and must be none.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		// Only ads 7 and 8 are requested, so ad 9 is never loaded and two items are expected.
		adView.showStartAd(activity, "7", "8");

		waitFor(() -> adView.isShowing() && server.received("client.display").size() == 1);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals("[]", crashes.toString());
		assertEquals(1, server.received("client.setup").size());
		assertEquals("7", server.received("client.display").get(0).get("ad_id"));
		assertEquals(2, adView.adItems.size());

		adView.adItems.get(0).image.performClick();
		// open_type 0 sends the click URL to an outside activity, while open_type 1 loads it in a
		// WebView inside the activity.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("&act=client.click&ad_id=7"));
		adView.adItems.get(1).image.performClick();
		WebView page = find(activity.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&act=client.click&ad_id=8"));
	}

	@Test
	public void withoutAdsItDismissesItselfAfterFiveSeconds() throws Exception {
		Beldelin.PRODUCT_ID = "none";
		adView.showStartAd(activity());
		waitFor(() -> server.received("client.start").size() == 1);
		// Right after the start request nothing is displayed. State 2 is reached after the wait,
		// and the view is then hidden.
		assertEquals(0, adView.displayState);
		waitFor(() -> adView.displayState == 2);
		assertFalse(adView.isShowing());
	}

	@Test
	public void exitAdCompletesAtOnce() {
		final boolean[] completed = { false };
		adView.showExitAd(activity(), new Beldelin.OnExitCompleteListener() {
			@Override
			public void onComplete() {
				completed[0] = true;
			}
		});
		// The listener runs before showExitAd returns, so MainActivity's back press finishes the
		// activity at once.
		assertTrue(completed[0]);
	}
}
