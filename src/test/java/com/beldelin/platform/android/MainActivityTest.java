/*
 * Starts the app against the test server and checks the start-up path: the metadata alert title,
 * the login URL loaded in the platform dialog, the start ad shown once client.start returns it,
 * and that back finishes the activity.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.obsalia.lwsg.wdj.MainActivity;

import org.junit.Test;

public class MainActivityTest extends StandInTest {

	@Test
	public void startShowsTheStartAdAndTheLoginPageAndBackFinishes() throws Exception {
		server.putFile("http://files.example/ad1.png", BeldelinAdViewTest.PNG);
		// Both pictures of the ad point at a file the server holds (BeldelinAdViewTest.PNG), so
		// the ad view can load them.
		server.putAd("lwsg", "1", "{\"id\":\"1\",\"horizontal_pic\":\"http://files.example/ad1.png\","
				+ "\"vertical_pic\":\"http://files.example/ad1.png\"}");
		MainActivity activity = startApp();

		assertEquals("Leave the platform?", Beldelin.metaData.getString("BeldelinDialog.alertTitle"));
		assertEquals("http://platform.beldelin.example/index.php?act=user.login&pid=lwsg",
				shadowOf(webView(platformDialog())).getLastLoadedUrl());
		waitFor(() -> BeldelinAdView.getInstance().isShowing());
		assertEquals("lwsg", server.received("client.start").get(0).get("pid"));

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
