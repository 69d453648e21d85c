/*
 * Shows a full-screen translucent dialog whose WebView loads the given URL. It reports the outcome
 * to an optional Beldelin.DialogListener through onComplete codes, and lets page JavaScript
 * trigger native actions. onCreate builds the loading spinner and the WebView, then restores
 * cookies with syncCookies before loading. After each finished page, the page client saves the
 * cookies to SharedPreferences so the next dialog can restore them. The nested
 * JavaScriptInterface, registered as js2java, receives login results and close requests from the
 * page; every path that ends the flow calls dismiss before notifying the listener.
 */
package com.beldelin.platform.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class BeldeLinDialog extends Dialog {

	/**
	 * One static instance sizes the WebView to fill its container, and every dialog reuses it.
	 */
	private static FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Created in onCreate; the page and chrome clients show and hide it around each load, and
	 * dismiss() closes it along with the dialog.
	 */
	private ProgressDialog loadingDialog;
	private WebView mWebView;
	private String mUrl;
	private Beldelin.DialogListener listener;
	/**
	 * The inner classes use this stored context for toasts, startActivity and saveData calls.
	 */
	private Context context;
	private FrameLayout contentLayout;

	/**
	 * Without a listener, back, cancel, close, error and login outcomes are not reported anywhere.
	 */
	public BeldeLinDialog(Context context, String url) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mUrl = url;
		this.context = context;
	}

	public BeldeLinDialog(Context context, String url, Beldelin.DialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mUrl = url;
		this.context = context;
		this.listener = listener;
	}

	// Restores cookies for the platform domain, falling back to the ones saved in preferences
	private static void syncCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Cookies the CookieManager already holds for the url take priority; the string saved by
		// onPageFinished is read only when that lookup is null or empty.
		String cookieStr = cookieManager.getCookie(url);
		if (cookieStr == null || "".equals(cookieStr)) {
			SharedPreferences share = context.getSharedPreferences(BeldeLinDialog.class.getName(), Context.MODE_PRIVATE);
			cookieStr = share.getString("cookies", "");
		}
		BeldelinUtil.logd(BeldeLinDialog.class.getName(), "CookieStr1:" + cookieStr);

		if (cookieStr != null && !cookieStr.equals("")) {
			// The stored form is "a=1; b=2", which splits into "a=1" and " b=2"; each pair is set
			// again on the platform domain with path /.
			String[] cookiesStr = cookieStr.split(";");
			for (String cookie : cookiesStr) {
				cookieManager.setCookie(Beldelin.PLATFORM_DOMAIN, cookie
						+ "; path=/" + "; domain=" + Beldelin.PLATFORM_DOMAIN);
			}
			// Flushes the re-set cookies before onCreate calls loadUrl.
			CookieSyncManager.getInstance().sync();
		}
	}

	@Override
	public void dismiss() {
		// Closes the loading spinner too, so it never outlives this dialog; every exit path (back,
		// cancel, close, error, login) goes through here.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.dismiss();
	}

	@Override
	public void onBackPressed() {
		String title = Beldelin.metaData
				.getString("BeldelinDialog.alertTitle");
		// A missing or empty alertTitle meta-data entry skips the confirmation and ends the dialog
		// at once with code -12.
		if (title == null || "".equals(title)) {
			dismiss();
			if (listener != null) {
				listener.onComplete(-12,
						"Back Pressed");
			}
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(title);
		// Confirming ends the dialog with the same -12 code as the no-title path; the negative
		// button below closes only the alert.
		builder.setPositiveButton(Beldelin.NOTICE_LANAGE_2,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismiss();
						if (listener != null) {
							listener.onComplete(
									-12,
									"Back Pressed");
						}

					}
				});
		builder.setNegativeButton(Beldelin.NOTICE_LANAGE_3,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// If the alert cannot be shown, the dialog still closes, but on this path the listener
		// gets no callback.
		try {
			builder.create().show();
		} catch (Exception e) {
			dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ADJUST_RESIZE shrinks the window while the keyboard is open, so page inputs stay in
		// view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		loadingDialog = new ProgressDialog(getContext());
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.setMessage("Loading...");
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling ends the flow with -13 only while mWebView is null; otherwise it just
				// removes the spinner.
				if (mWebView == null) {
					dismiss();
					if (listener != null) {
						listener.onComplete(-13, "Cancel");
					}
				}
			}
		});
		loadingDialog.show();

		// Requested before addContentView, because window features must be set before content is
		// added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		contentLayout = new FrameLayout(getContext());

		LinearLayout webViewContainer = new LinearLayout(getContext());

		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebChromeClient(new KlWebChromeClient());
		mWebView.setWebViewClient(new PageWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach the @JavascriptInterface methods of JavaScriptInterface under the
		// name js2java.
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "js2java");
		mWebView.setLayoutParams(matchParams);
		// Stays hidden until onPageFinished makes it visible, so a half-loaded page is never
		// shown.
		mWebView.setVisibility(View.INVISIBLE);
		mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// Cookies are restored before loadUrl so that the first request carries them.
		syncCookies(getContext(), mUrl);
		mWebView.loadUrl(mUrl);
		webViewContainer.addView(mWebView);
		contentLayout.addView(webViewContainer);

		addContentView(contentLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

	}

	public class KlWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// A non-empty alert becomes a toast and is cancelled, so no native alert blocks the
			// page; an empty message returns false and gets WebView's default handling.
			if (message != null && !"".equals(message)) {
				BeldelinToastUtil.showMessage(context, message);
				result.cancel();
				return true;
			}
			return false;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Reaching 100 hides the spinner, which can happen before onPageFinished hides it
			// again.
			if (newProgress == 100) {
				loadingDialog.dismiss();
			}
		};
	}

	private final class PageWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			// Links on the platform host stay in the WebView (false); any other host goes to an
			// ACTION_VIEW intent, and the WebView does not load it (true).
			if (Beldelin.PLATFORM_DOMAIN.equals(uri.getHost())) {
				return false;
			}
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Persist the current cookies so they can be restored next time
			CookieSyncManager.createInstance(getContext());
			CookieSyncManager.getInstance().sync();
			// Reads the cookies for the original mUrl, not for the url that just finished, so
			// onPageFinished always saves the same key.
			String cookieStr = CookieManager.getInstance().getCookie(mUrl);
			SharedPreferences share = getContext().getSharedPreferences(BeldeLinDialog.class.getName(), Context.MODE_PRIVATE);
			share.edit().putString("cookies", cookieStr).commit();
			BeldelinUtil.logd(BeldeLinDialog.class.getName(), "CookieStr2:" + cookieStr);
			// Only now is the WebView revealed, and the container background is made transparent.
			loadingDialog.dismiss();
			contentLayout.setBackgroundColor(Color.TRANSPARENT);
			mWebView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page start, redirects included, shows the spinner again.
			loadingDialog.show();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A load error ends the dialog and reports code -10.
			dismiss();
			if (listener != null) {
				listener.onComplete(-10,
						"Network received error");
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, and this path makes no listener callback.
			handler.cancel();
		}

	}

	final class JavaScriptInterface {

		@JavascriptInterface
		public void beldelinClose() {
			// Code -11 tells the listener that the page closed itself.
			dismiss();
			if (listener != null) {
				listener.onComplete(-11, "Close");
			}
		}

		@JavascriptInterface
		public void klWebLogin(String userEntityStr) {
			// Parses the page's payload into a BeldelinEntity, stores it globally and forwards its
			// retCode and retMsg to the listener; only retCode 0 runs the follow-up steps below.
			dismiss();

			BeldelinEntity kunluEntity = new BeldelinEntity(userEntityStr);
			Beldelin.BELDELIN_USER_ENTITY = kunluEntity;

			int retCode = kunluEntity.getRetCode();
			String retMsg = kunluEntity.getRetMsg();
			if (listener != null) {
				listener.onComplete(retCode, retMsg);
			}

			if (retCode == 0) {

				// Save the KL_UTMP cookie value for the current service location
				String cookieStr = CookieManager.getInstance().getCookie(mUrl);
				String kl_utmp = "";
				if (cookieStr != null && !cookieStr.equals("")) {
					String[] cookiesStr = cookieStr.split(";");
					// Takes the first pair that contains KL_UTMP=; the value is everything after
					// the first '=', so " KL_UTMP=ab" gives "ab".
					for (String cook : cookiesStr) {
						if (cook.contains("KL_UTMP=")) {
							kl_utmp = cook.substring(cook.indexOf("=") + 1);
							break;
						}
					}
				}

				if (!"".equals(kl_utmp)) {
					// Saved under a key per SERVICE_LOCATION; if no value was found, nothing is
					// written.
					BeldelinUtil.saveData(context, "kl_utmp_" + Beldelin.SERVICE_LOCATION, kl_utmp);
				}
				BeldelinPollService.pollServiceRegist(getContext());

				// Records "reg" for a new user and "login" otherwise.
				BeldelinSdkTracker.beldelinRegistTracker(getContext(),
						kunluEntity.getIsNewUser() ? "reg" : "login", 0);

				Beldelin.doUnFinishedPurchase(getContext());
			}
		}

		@JavascriptInterface
		public void sendSms(String text) {
			// Empty or null text does nothing; the two-argument overload below also fills in the
			// recipient address.
			if (text != null && !"".equals(text)) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("sms_body", text);
				it.setType("vnd.android-dir/mms-sms");
				context.startActivity(it);
			}
		}

		@JavascriptInterface
		public void sendSms(String number, String text) {
			if (text != null && !"".equals(text)) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.putExtra("address", number);
				it.putExtra("sms_body", text);
				it.setType("vnd.android-dir/mms-sms");
				context.startActivity(it);
			}
		}

		@JavascriptInterface
		public void beldelinShowMessage(String text) {
			BeldelinToastUtil.showMessage(context, text);
		}

		@JavascriptInterface
		public void openWebUrl(String url) {
			// Opens any non-empty URL through ACTION_VIEW; startLine below does the same.
			if (url != null && !"".equals(url)) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}

		}

		@JavascriptInterface
		public void startLine(String url) {
			if (url != null && !"".equals(url)) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}

		}

		@JavascriptInterface
		public void installApk(String downloadurl, String downloadsign,
				String notificationtitle, String notificationcontent,
				String notificationurl) {
			// Passes every argument unchanged to BeldelinDownloadManager.
			BeldelinDownloadManager.getInstance().start(context, downloadurl,
					downloadsign, notificationtitle, notificationcontent,
					notificationurl);
		}

		@JavascriptInterface
		public void facebookPublishFeed(String facebookdata) {
			// The one-argument form sends a request, while the five-argument overload publishes a
			// feed.
			Beldelin.facebookSendRequest(context, facebookdata);
		}

		@JavascriptInterface
		public void facebookPublishFeed(String link, String name,
				String description, String picture, String caption) {
			Beldelin.facebookPublishFeed(context, link, name, description,
					picture, caption);
		}

	}

}
