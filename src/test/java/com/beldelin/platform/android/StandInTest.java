/*
 * Base for the SDK's Robolectric tests. Each test gets a server that is started before it and
 * stopped after it, plus static helpers that let the test act as the app and its web page.
 * startApp and activity build fully set-up activities. platformDialog, webView and page walk from
 * the shown dialogs to the WebView and the js2java object the page would call. waitFor polls a
 * condition while the main looper advances.
 */
package com.beldelin.platform.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obsalia.lwsg.wdj.MainActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Starts the stand-in server around each test; helpers to play the app's side. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	/**
	 * JUnit makes a new test object for each test method, so ads, messages and recorded requests
	 * never carry over between tests.
	 */
	protected final StandInServer server = new StandInServer();

	@Before
	public void startServer() throws Exception {
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper and its clock run until the condition holds, 10 s at the most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms make up the 10 s limit. Each round sleeps real time for background
		// threads and also advances the looper clock for delayed main-thread tasks.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		// Checking once more makes a timeout fail the test here instead of returning quietly.
		assertTrue(condition.call());
	}

	protected static MainActivity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The last platform dialog shown. */
	protected static BeldeLinDialog platformDialog() {
		BeldeLinDialog result = null;
		// Each match overwrites result, so the result is null when no BeldeLinDialog has been
		// shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof BeldeLinDialog) {
				result = (BeldeLinDialog) dialog;
			}
		}
		return result;
	}

	protected static WebView webView(Dialog dialog) {
		return find(dialog.getWindow().getDecorView(), WebView.class);
	}

	/** The page's side: what its JavaScript calls as js2java. */
	protected static BeldeLinDialog.JavaScriptInterface page(Dialog dialog) {
		return (BeldeLinDialog.JavaScriptInterface) shadowOf(webView(dialog)).getJavascriptInterface("js2java");
	}

	/**
	 * Searches depth first and returns the first match in child order, or null if there is none.
	 */
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// The loop's guard ends at once for a view that is not a ViewGroup, so leaves are never
		// cast.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}
}
