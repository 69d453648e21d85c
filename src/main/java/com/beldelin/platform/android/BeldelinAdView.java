/*
 * Fetches a list of startup ads from a server, downloads each ad image into a memory and disk
 * cache, and rotates the images over the current activity with a close button. showStartAd resets
 * all state and builds the request and report URLs. It then queues a background fetch on the
 * executor that fills adItems and afterwards queues one image load per item, and it posts
 * rotateTask on the handler. rotateTask polls every 200 ms until some item has a cache key, then
 * shows it and re-posts every 8000 ms until dismiss tears down the container, clears the items and
 * cancels the task. All of this state lives in the one instance returned by getInstance, so each
 * new showStartAd call replaces the previous session.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinAdView {

	private final static String TAG = "com.beldelin.platform.android.BeldelinAdView";

	/**
	 * The Handler binds to the Looper of the thread that constructs the instance, so the first
	 * getInstance call decides which thread runs rotateTask and its view updates.
	 */
	private Handler mHandler = new Handler();
	private int viewId;
	private int index;
	private Runnable rotateTask;
	/**
	 * Milliseconds of delay accumulated by rotateTask; it only limits how long the task waits
	 * while no ad has been shown.
	 */
	private int elapsedTime;

	private static volatile BeldelinAdView instance = null;

	private RelativeLayout adContainer;
	private RelativeLayout content;
	Activity activity;
	ArrayList<AdItem> adItems;
	/**
	 * A cached pool with maximum-priority threads runs the ad-list fetch and one image download
	 * per item in parallel.
	 */
	ExecutorService executor = Executors
			.newCachedThreadPool(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r);
					t.setPriority(Thread.MAX_PRIORITY);
					return t;
				}
			});
	// 缓存最近使用过的图片，最多10条，10条以上，存入软引用
	@SuppressWarnings("serial")
	private final HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(
			5, 0.75f, true) {

		// The map is access-ordered (third constructor argument true), so the eldest entry is the
		// least recently used one; when an 11th entry is inserted, that entry moves into
		// softBitmapCache instead of being dropped, so getCachedBitmap can still find it until the
		// garbage collector clears it.
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > 10) {
				softBitmapCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else {
				return false;
			}
		}
	};
	/**
	 * Static, so it is shared by every instance; its referents may be cleared by the garbage
	 * collector at any time.
	 */
	final static ConcurrentHashMap<String, SoftReference<Bitmap>> softBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			5);
	private static String baseUrl = "http://api.adserver.example/index.php";
	String startUrl;
	String clickReportUrl;
	private String displayReportUrl;
	private String setupReportUrl;
	/**
	 * Values used in this class are 0 waiting, 1 image ad shown, 2 dismissed and 3 click-through
	 * web page shown; rotateTask keeps going only while the value is at most 1.
	 */
	int displayState;
	/**
	 * Values are 0 idle, 1 fetch in progress and 1000 ad list parsed; rotateTask treats 1000 with
	 * no items as nothing to show.
	 */
	int loadState;
	int width;
	int height;

	/**
	 * Returns the cache key on success and null on failure. The key is the url's md5 plus its
	 * extension when the last dot follows the last slash: ".../a/b.png" gets md5 + ".png", while
	 * ".../v1.2/img" gets just the md5. A memory hit returns the key at once without touching the
	 * disk.
	 */
	private String loadBitmap(String url, long upTime) {
		int dot = url.lastIndexOf(".");
		String cacheKey = BeldelinUtil.md5(url)
				+ (dot > url.lastIndexOf("/") ? url.substring(dot) : "");
		Bitmap cached;
		synchronized (memoryCache) {
			cached = memoryCache.get(cacheKey);
		}
		if (cached == null) {
			File cacheDirectory = new File(Environment
					.getExternalStorageDirectory()
					+ "/beldelin/adimg/");
			// Writing to disk needs the permission declared in the manifest, writable mounted
			// storage, and a directory that exists or can be created.
			boolean canSdCard = hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
					&& Environment.MEDIA_MOUNTED.equals(Environment
							.getExternalStorageState());
			if (canSdCard) {
				canSdCard = cacheDirectory.exists() || cacheDirectory.mkdirs();
			}
			File cacheFile = new File(cacheDirectory, cacheKey);
			Bitmap bitmap = null;
			BufferedInputStream is = null;
			try {
				// Disk hit: storage is readable, the file exists, and its modification time in
				// seconds is later than upTime; anything else downloads again.
				if ((Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState()) || Environment.MEDIA_MOUNTED_READ_ONLY
						.equals(Environment.getExternalStorageState()))
						&& cacheFile.exists()
						&& cacheFile.lastModified() / 1000 > upTime) {
					is = new BufferedInputStream(new FileInputStream(cacheFile));
				} else {
					InputStream bis = new URL(url).openStream();
					// lastModified is 0 for a missing file, so with upTime 1700 a missing file is
					// written (0 < 1700); with upTime 0 it is not (0 < 0 is false) and the
					// download is decoded straight from the network stream.
					if (canSdCard && cacheFile.lastModified() / 1000 < upTime) {
						FileOutputStream fos = new FileOutputStream(cacheFile);
						int size = 0;
						byte[] buf = new byte[1024];
						try {
							while ((size = bis.read(buf)) != -1) {
								fos.write(buf, 0, size);
							}
						} finally {
							fos.close();
							bis.close();
						}
						is = new BufferedInputStream(new FileInputStream(
								cacheFile));
					} else {
						is = new BufferedInputStream(bis);
					}
				}
				BeldelinUtil.logd(TAG, "End loading images:" + url);

				Options options = new Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(is, null, options);
				BeldelinUtil.logd(TAG, "End decodeStream:" + bitmap);
				is.close();
				is = null;
				// A file that fails to decode is deleted so the next call downloads it again
				// instead of reusing the bad copy.
				if (bitmap == null && canSdCard && cacheFile.exists()) {
					cacheFile.delete();
				}
				if (bitmap != null) {
					synchronized (memoryCache) {
						// Another loader thread may already have stored the same key; the first
						// stored bitmap is kept.
						if (!memoryCache.containsKey(cacheKey)) {
							memoryCache.put(cacheKey, bitmap);
						}
					}
				}
			} catch (MalformedURLException e) {
				BeldelinUtil
						.logd(TAG, "getBitmapFromUrl : MalformedURLException");
			} catch (IOException e) {
				BeldelinUtil.logd(TAG, "getBitmapFromUrl : IOException");
			}
			// A null key tells rotateTask to skip this item.
			cacheKey = bitmap == null ? null : cacheKey;
		}
		return cacheKey;
	}

	/**
	 * Wraps the view in a fresh content layout with a 30 dp close button aligned to its right
	 * edge, replaces whatever the container held, and adds the container to the activity; any
	 * exception is swallowed.
	 */
	private void showAdView(View view, int gravity) {
		try {
			if (adContainer == null) {
				adContainer = new RelativeLayout(activity);
			}
			content = new RelativeLayout(activity);
			content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			content.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
			content.setVerticalGravity(Gravity.CENTER_VERTICAL);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// rotateTask reuses the same ImageView on every pass, and a view may have only one
			// parent, so it is detached before being added again.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			content.addView(view, layoutParams);
			// The incremented id gives each shown view a fresh non-zero id that the close button's
			// ALIGN_RIGHT rule can refer to.
			view.setId(++viewId);
			layoutParams = new LayoutParams(BeldelinUtil.dip2px(activity, 30),
					BeldelinUtil.dip2px(activity, 30));
			layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, view.getId());
			Button button = new Button(activity);
			button.setBackgroundResource(android.R.drawable.btn_dialog);
			button.getBackground().setAlpha(200);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
			content.addView(button, layoutParams);
			// A gravity of 0, as the WebView path passes, leaves the container's previous gravity
			// in place.
			if (gravity > 0) {
				adContainer.setGravity(gravity);
			}
			adContainer.removeAllViews();
			adContainer.addView(content);
			adContainer.setVisibility(View.VISIBLE);
			LayoutParams virtualParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			activity.addContentView(adContainer, virtualParams);
		} catch (Exception e) {
		}
	}

	/**
	 * Looks in the LRU memory map first, then in the soft cache, returning null when neither holds
	 * a live bitmap.
	 */
	private Bitmap getCachedBitmap(String url) {
		// Check the LinkedHashMap first.
		synchronized (memoryCache) {
			Bitmap cachedBitmap = memoryCache.get(url);
			if (cachedBitmap != null) {
				memoryCache.remove(url);
				memoryCache.put(url, cachedBitmap);
				return cachedBitmap;
			}
		}

		// Check the soft bitmap cache.

		SoftReference<Bitmap> softReference = softBitmapCache.get(url);
		if (softReference != null) {
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				// Found bitmap in soft cache
				return bitmap;
			}
			// A reference whose bitmap was collected is removed so the map does not keep empty
			// entries.
			softBitmapCache.remove(url);
		}

		return null;
	}

	/**
	 * Fire-and-forget GET on a new thread; the response is ignored and failures are only logged.
	 */
	private static void addLog(final String url) {
		new Thread() {
			public void run() {
				try {
					BeldelinUtil.openUrl(url, "GET", null, "");
				} catch (MalformedURLException e) {
					BeldelinUtil.logd(TAG, "addLog : MalformedURLException :"
							+ url);
				} catch (IOException e) {
					BeldelinUtil.logd(TAG, "addLog : IOException :" + url);
				}
			};
		}.start();
	}

	/**
	 * Checks only the permissions requested in the app manifest, not whether they are granted at
	 * runtime.
	 */
	private boolean hasPermission(String permName) {
		try {
			PackageManager mgr = activity.getPackageManager();
			PackageInfo pInfo = mgr.getPackageInfo(activity.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			String[] permissions = pInfo.requestedPermissions;
			if (permissions != null && permissions.length != 0) {
				for (String permission : permissions) {
					if (permission.equals(permName)) {
						return true;
					}
				}
			}
		} catch (NameNotFoundException e) {
		}

		return false;
	}

	/**
	 * Reuses the stored id; otherwise it derives a name-based UUID from the Android id, or from
	 * the device id when the Android id equals the excluded constant and the phone-state
	 * permission is declared, and falls back to a random UUID on exception.
	 */
	private String getDeviceUuid(Context context) {
		UUID myDeviceUuid = null;
		SharedPreferences prefs = context.getSharedPreferences(
				"beldelin_adview", Context.MODE_PRIVATE);
		String prefDeviceId = prefs.getString("device_id", null);

		if (prefDeviceId != null) {
			myDeviceUuid = UUID.fromString(prefDeviceId);
		} else {
			String androidId = BeldelinUtil.getLocalAndroidId(context);
			try {
				if (!"9774d56d682e549c".equals(androidId)) {
					myDeviceUuid = UUID.nameUUIDFromBytes(androidId
							.getBytes("utf8"));
				} else if (hasPermission("android.permission.READ_PHONE_STATE")) {
					String deviceId = BeldelinUtil.getLocalDeviceId(context);
					if (deviceId != null) {
						myDeviceUuid = UUID.nameUUIDFromBytes(deviceId
								.getBytes("utf8"));
					} else {
						myDeviceUuid = UUID.randomUUID();
					}
				}
			} catch (Exception e) {
				myDeviceUuid = UUID.randomUUID();
			}
			// When the Android id equals the constant and the permission is not declared, the UUID
			// stays null, nothing is stored, an empty string is returned, and the next call
			// recomputes it.
			if (myDeviceUuid != null) {
				prefs.edit().putString("device_id", myDeviceUuid.toString())
						.commit();
			}
		}
		return myDeviceUuid != null ? myDeviceUuid.toString() : "";
	}

	/**
	 * Double-checked locking on the volatile field creates the instance only once.
	 */
	public static BeldelinAdView getInstance() {
		if (instance == null) {
			synchronized (BeldelinAdView.class) {
				if (instance == null) {
					instance = new BeldelinAdView();
				}
			}
		}
		return instance;
	}

	/**
	 * 释放资源
	 */
	public void dismiss() {
		// Every step is guarded, so the method also works when nothing is showing; setting
		// displayState to 2 makes any later rotateTask run dismiss instead of showing.
		if (adContainer != null) {
			adContainer.removeAllViews();
			adContainer.setVisibility(View.GONE);
			try {
				if (adContainer.getParent() != null)
					((ViewGroup) adContainer.getParent())
							.removeView(adContainer);
			} catch (Exception e) {
			}
			adContainer = null;
		}
		if (adItems != null) {
			adItems.clear();
		}
		if (rotateTask != null) {
			mHandler.removeCallbacks(rotateTask);
		}
		displayState = 2;
		System.gc();
	}

	public boolean isShowing() {
		// After dismiss adContainer is null but displayState is 2, and before the first show it is
		// 0, so the state check short-circuits before adContainer is used.
		if (displayState == 1 && adContainer.isShown()) {
			return true;
		}
		return false;
	}

	public void showExitAd(Context context,
			Beldelin.OnExitCompleteListener onExitCompleteListener) {
		// The listener is called at once on the calling thread and no ad is shown.
		onExitCompleteListener.onComplete();
	}

	public void showPauseAd(Context context) {
	}

	/**
	 * 显示启动广告
	 */
	public void showStartAd(Context context, String... adids) {
		// Clears any previous session's container, items and pending rotateTask before the fields
		// below are reset.
		dismiss();
		activity = (Activity) context;
		displayState = 0;
		loadState = 0;
		elapsedTime = 0;
		index = 0;
		viewId = 0;
		adItems = new ArrayList<AdItem>();

		// Read before getDeviceUuid stores an id, so null here means first run, which triggers the
		// one-time setup report below.
		String deviceUuid = context.getSharedPreferences("beldelin_adview",
				Context.MODE_PRIVATE).getString("device_id", null);
		String productId = Beldelin.PRODUCT_ID;
		// A non-empty product id is saved; otherwise the last saved one, or an empty string, is
		// used.
		if (productId != null && !"".equals(productId)) {
			context.getSharedPreferences("beldelin_adview", Context.MODE_PRIVATE)
					.edit().putString("productId", productId).commit();
		} else {
			productId = context.getSharedPreferences("beldelin_adview",
					Context.MODE_PRIVATE).getString("productId", "");
		}

		DisplayMetrics display = context.getResources().getDisplayMetrics();
		height = display.heightPixels;
		width = display.widthPixels;

		// Parameters common to the start, display, click and setup URLs; the display and click
		// URLs get the ad id appended when they are sent.
		String commonBaseUrl = baseUrl + "?pid=" + productId
				+ "&use_device=1&package=" + activity.getPackageName()
				+ "&version=" + Build.VERSION.RELEASE;

		// The MAC address, area and network values are sent only when the matching permission is
		// declared, otherwise as empty values.
		commonBaseUrl = commonBaseUrl + "&device_num=" + getDeviceUuid(context)
				+ "&mac_addr="
				+ (hasPermission("android.permission.ACCESS_WIFI_STATE") ? BeldelinUtil
						.getLocalMacAddress(context) : "");
		startUrl = commonBaseUrl
				+ "&act=client.start&area="
				+ (hasPermission("android.permission.READ_PHONE_STATE") ? BeldelinUtil
						.getLocalSimOperator(context) : "")
				+ "&network="
				+ (hasPermission("android.permission.ACCESS_NETWORK_STATE") ? BeldelinUtil
						.getLocalNetwordTypeName(context) : "")
				+ "&height=" + height + "&width=" + width + "&aids="
				+ TextUtils.join(",", adids);

		displayReportUrl = commonBaseUrl + "&act=client.display&ad_id=";
		clickReportUrl = commonBaseUrl + "&act=client.click&ad_id=";
		setupReportUrl = commonBaseUrl + "&act=client.setup";

		if (deviceUuid == null) {
			addLog(setupReportUrl);
		}

		// loadState was just reset to 0, so this branch is always taken here.
		if (loadState == 0) {
			loadState = 1;
			executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						String json = BeldelinUtil.openUrl(startUrl, "GET", null,
								"");
						if (json != null && !"".equals(json)) {
							JSONObject jsonObject = BeldelinUtil.parseJson(json);
							int retcode = jsonObject.optInt("retcode", -1);
							JSONArray jsonObjectData = jsonObject
									.has("data") ? jsonObject
									.getJSONArray("data") : null;

							// Only retcode 0 with a non-empty data array adds items; otherwise
							// loadState stays 1 and rotateTask polls until its 5000 ms limit.
							if (retcode == 0 && jsonObjectData != null
									&& jsonObjectData.length() > 0) {
								for (int j = 0; j < jsonObjectData.length(); j++) {
									JSONObject data = jsonObjectData
											.getJSONObject(j);
									AdItem item = new AdItem();
									item.id = data.optString("id", "");
									item.horizontalPicUrl = data.optString(
											"horizontal_pic", "");
									item.verticalPicUrl = data.optString(
											"vertical_pic", "");
									item.upTime = data.optLong("up_time", 0);

									int dp = data.optInt("display_position", 0);
									// A display_position of 2 gives CENTER|TOP, 3 gives
									// CENTER|BOTTOM, and any other value gives CENTER.
									item.gravity = Gravity.CENTER
											| (dp == 2 ? Gravity.TOP
													: (dp == 3 ? Gravity.BOTTOM
															: 0));
									item.openType = data.optInt("open_type", 0);

									item.image = new ImageView(activity);
									item.image
											.setScaleType(ScaleType.CENTER_CROP);
									item.image.setAdjustViewBounds(true);
									item.image.setMaxHeight(height);
									item.image.setMaxWidth(width);
									item.image
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View view) {
													// openType 1 loads the click-report URL in a WebView
													// overlay and sets displayState to 3, which stops
													// rotation; any other value opens the URL through
													// ACTION_VIEW.
													String url = clickReportUrl
															+ item.id;
													if (item.openType == 1) {
														displayState = 3;
														LayoutParams layoutParams = new LayoutParams(
																LayoutParams.WRAP_CONTENT,
																LayoutParams.WRAP_CONTENT);
														WebView webview = new WebView(
																activity);
														webview.setVerticalScrollBarEnabled(false);
														webview.setHorizontalScrollBarEnabled(false);
														webview.setWebViewClient(new WebViewClient());
														webview.getSettings()
																.setJavaScriptEnabled(
																		true);
														webview.setLayoutParams(layoutParams);
														webview.getSettings()
																.setSavePassword(
																		false);
														webview.getSettings()
																.setPluginState(
																		PluginState.ON);
														webview.loadUrl(url);
														showAdView(webview, 0);
													} else {
														Uri uri = Uri
																.parse(url);
														Intent intent = new Intent(
																Intent.ACTION_VIEW,
																uri);
														activity.startActivity(intent);
													}
												}
											});
									if (adItems != null) {
										adItems.add(item);
									}
								}

								// Set before any image has loaded, so an empty list now makes
								// rotateTask dismiss at once.
								loadState = 1000;
								if (adItems != null && adItems.size() > 0) {
									try {
										for (final AdItem item : adItems) {
											executor.execute(new Runnable() {
												@Override
												public void run() {
													// A portrait screen (height greater than width) uses
													// the vertical image.
													String imgUrl = height > width ? item.verticalPicUrl
															: item.horizontalPicUrl;
													item.cacheKey = loadBitmap(
															imgUrl, item.upTime);
												};
											});
										}
									} catch (Exception e) {
									}
								}
							}
						}
					} catch (FileNotFoundException e) {
						BeldelinUtil.logd(TAG,
								"loadAd : FileNotFoundException");
					} catch (MalformedURLException e) {
						BeldelinUtil
								.logd(TAG, "loadAd : MalformedURLException");
					} catch (IOException e) {
						BeldelinUtil.logd(TAG, "loadAd : IOException");
					} catch (JSONException e) {
						BeldelinUtil.logd(TAG, "loadAd : JSONException");
					}
				}
			});
		}

		// While no item has a cache key, displayState stays 0 and each run adds 200 ms: runs 1 to
		// 24 re-post, and run 25 reaches 5000 and dismisses, about 5 s in all. After an ad is
		// shown it re-posts every 8000 ms.
		rotateTask = new Runnable() {
			public void run() {
				if (displayState <= 1 && !activity.isFinishing()) {
					// Continues while the list is still being fetched or has items; a parsed empty
					// list dismisses.
					if (loadState != 1000 || adItems.size() > 0) {
						if (index >= adItems.size()) {
							index = 0;
						}
						// Scans forward from index for the first item whose image has loaded,
						// shows it, and stops.
						for (int i = index; i < adItems.size(); i++) {
							final AdItem item = adItems.get(i);
							if (item.cacheKey == null) {
								continue;
							}
							index = i;
							item.image
									.setImageBitmap(getCachedBitmap(item.cacheKey));
							showAdView(item.image, item.gravity);
							// The display report is sent once per item per session, even though an
							// item may be shown many times.
							if (!item.reported) {
								item.reported = true;
								addLog(displayReportUrl + item.id);
							}
							displayState = 1;
							break;
						}
						// Moves past the item just shown so the next pass starts at the following
						// one, wrapping above.
						index++;
						int delay = 8000;
						if (displayState == 0) {
							delay = 200;
						}
						elapsedTime += delay;
						if (elapsedTime < 5000 || displayState != 0) {
							mHandler.postDelayed(rotateTask, delay);
						} else {
							dismiss();
						}
					} else {
						dismiss();
					}
				} else {
					dismiss();
				}
			}
		};
		mHandler.post(rotateTask);
	}

	/**
	 * One parsed ad; its loader thread sets cacheKey, rotateTask reads it, and null means not
	 * loaded yet or failed.
	 */
	final class AdItem {
		public String id;
		public String horizontalPicUrl;
		public String verticalPicUrl;
		public long upTime;
		public int gravity;
		public ImageView image = null;
		public String cacheKey = null;
		public boolean reported = false;
		public int openType;
	}
}
