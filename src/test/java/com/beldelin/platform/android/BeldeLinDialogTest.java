/*
 * Robolectric tests of BeldeLinDialog as seen from outside. They cover cookie saving, how a load
 * error, back and close end the dialog and which codes they report, what the page's JavaScript
 * calls start, and the checked APK download. open() initializes Beldelin and shows a login dialog
 * whose listener appends "code message" to results. started() pops the next intent the activity
 * launched, or null if there is none.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BeldeLinDialogTest extends StandInTest {

	/**
	 * The same address MainActivity builds for product lwsg.
	 */
	private static final String URL = "http://platform.beldelin.example/index.php?act=user.login&pid=lwsg";

	private final List<String> results = new ArrayList<>();
	private Activity activity;

	private BeldeLinDialog open() {
		activity = activity();
		Beldelin.init(activity, "lwsg", "wdj");
		BeldeLinDialog dialog = new BeldeLinDialog(activity, URL, new Beldelin.DialogListener() {
			@Override
			public void onComplete(int retCode, String retMsg) {
				results.add(retCode + " " + retMsg);
			}
		});
		dialog.show();
		return dialog;
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void savesCookiesWhenThePageFinishesAndRestoresThemIntoAnEmptyJar() {
		// The cookie is set before the page loads; the dialog is expected to keep it even after
		// the jar is cleared.
		CookieManager.getInstance().setCookie(URL, "KL_UTMP=abc");
		WebView web = webView(open());
		// The web view stays hidden until the page has finished loading.
		assertEquals(View.INVISIBLE, web.getVisibility());
		shadowOf(web).getWebViewClient().onPageFinished(web, URL);
		assertEquals(View.VISIBLE, web.getVisibility());

		// Emptying the jar and then opening a new dialog checks that the saved cookie is written
		// back when the dialog opens.
		CookieManager.getInstance().removeAllCookies(null);
		open();
		assertEquals("KL_UTMP=abc", CookieManager.getInstance().getCookie(URL));
	}

	@Test
	public void loadErrorAndBackDismissWithTheirCodes() {
		BeldeLinDialog dialog = open();
		WebView web = webView(dialog);
		// A load error closes the dialog and reports -10.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", URL);
		assertFalse(dialog.isShowing());

		dialog = open();
		dialog.onBackPressed();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// Declining the back confirmation keeps the dialog open and reports nothing. Idling the
		// main looper lets the click take effect.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertTrue(dialog.isShowing());
		dialog.onBackPressed();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		dialog = open();
		// With empty meta-data, back is expected to close the dialog at once, without a
		// confirmation, and still report -12.
		Beldelin.metaData = new Bundle();
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("-10 Network received error", "-12 Back Pressed", "-12 Back Pressed"), results);
	}

	@Test
	public void pageCallsStartWhatTheyNameAndNothingWhenEmpty() {
		BeldeLinDialog dialog = open();
		BeldeLinDialog.JavaScriptInterface page = page(dialog);
		page.sendSms("10086", "hello");
		Intent sms = started();
		assertEquals("10086", sms.getStringExtra("address"));
		assertEquals("hello", sms.getStringExtra("sms_body"));
		// The one-argument form sets only the message body.
		page.sendSms("hi");
		assertEquals("hi", started().getStringExtra("sms_body"));
		page.openWebUrl("http://news.example/");
		assertEquals("http://news.example/", started().getDataString());
		page.startLine("line://msg/text/hi");
		assertEquals("line://msg/text/hi", started().getDataString());
		WebView web = webView(dialog);
		// A link within the login URL stays in the web view, while a link to another host is
		// handed to an external activity.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "&page=2"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://elsewhere.example/"));
		assertEquals("http://elsewhere.example/", started().getDataString());
		// Empty arguments start nothing, so started() returns null.
		page.sendSms("10086", "");
		page.openWebUrl("");
		page.startLine("");
		assertNull(started());

		page.beldelinShowMessage("saved");
		// The toast is posted to the main looper, so it appears only after the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		page.beldelinClose();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("-11 Close"), results);
	}

	@Test
	public void facebookFeedOpensTheWebFeedDialogInBothForms() {
		BeldeLinDialog.JavaScriptInterface page = page(open());
		page.facebookPublishFeed("http://game.example/", "Game", "Fun & more", "http://game.example/p.png", "Play");
		Uri feed = started().getData();
		// Clearing the query leaves the bare feed dialog address. The app_id comes from the
		// manifest meta-data that init read, and the description keeps its & after decoding.
		assertEquals("https://www.facebook.com/dialog/feed", feed.buildUpon().clearQuery().toString());
		assertEquals("987654321", feed.getQueryParameter("app_id"));
		assertEquals("Fun & more", feed.getQueryParameter("description"));
		assertEquals("http://game.example/", feed.getQueryParameter("redirect_uri"));

		page.facebookPublishFeed("{\"link\":\"http://game.example/\",\"name\":\"Game\",\"description\":\"Fun & more\","
				+ "\"picture\":\"http://game.example/p.png\",\"caption\":\"Play\"}");
		// The JSON form produces the same URI, while text that is not JSON is only logged.
		assertEquals(feed, started().getData());
		page.facebookPublishFeed("not json");
		assertNull(started());
	}

	@Test
	public void installApkStartsTheInstallerOnlyWhenTheMd5Matches() throws Exception {
		byte[] apk = "the game's apk".getBytes("UTF-8");
		server.putFile("http://files.example/game.apk", apk);
		server.putFile("http://files.example/bad.apk", apk);
		BeldeLinDialog.JavaScriptInterface page = page(open());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// The sign is upper case, so this also checks that the comparison ignores case.
		page.installApk("http://files.example/game.apk", BeldelinUtil.md5("the game's apk").toUpperCase(),
				"Game", "Downloading", "http://game.example/");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = started();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// After a verified install the download notification is gone.
		assertEquals(0, shadowOf(notifications).size());

		page.installApk("http://files.example/bad.apk", "0123456789abcdef0123456789abcdef",
				"Bad", "Downloading", "http://bad.example/");
		// Two requests mean the bad file has been fetched; the sleep gives the worker time to
		// compare the hash and delete the file.
		waitFor(() -> server.received("").size() == 2);
		Thread.sleep(1000);
		assertNull(started());
		// The bad download's file, named by the MD5 of its own URL in the same folder, has been
		// deleted.
		assertFalse(new File(install.getData().getPath().replace(BeldelinUtil.md5("http://files.example/game.apk"),
				BeldelinUtil.md5("http://files.example/bad.apk"))).exists());
		// On a mismatch the notification stays and still opens the notification URL.
		assertEquals("http://bad.example/", shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
				.getSavedIntent().getDataString());
	}
}
