/*
 * Shared helpers for the SDK: debug logging, a private SharedPreferences store, MD5 hex, a
 * blocking HTTP helper, JSON parsing and device lookups. openUrl is the single network path the
 * other classes use. They always call it from background threads, because it blocks until the
 * whole reply has been read.
 */
package com.beldelin.platform.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obsalia.lwsg.wdj.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class BeldelinUtil {

	private final static String PREFS = "beldelin";

	public static void logd(String tag, String msg) {
		// Logs only in debug builds, as set by the app's BuildConfig.
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void saveData(Context context, String key, String value) {
		// commit writes synchronously, so getData can read the value as soon as this method
		// returns.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static String getData(Context context, String key) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(key, "");
	}

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// %032x pads to 32 lower-case hex digits, so hashes that start with zero bytes keep
			// their full length.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Requests url and returns the response body; params go in the query for GET, in the form for POST
	 */
	public static String openUrl(String url, String method, Bundle params,
			String cookie) throws MalformedURLException, IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (String key : params.keySet()) {
				// Keys and values are URL-encoded as UTF-8 and joined with &, in the order of the
				// bundle's key set. Values go through String.valueOf, so an int amount of 5
				// becomes the text 5.
				query.append(query.length() == 0 ? "" : "&")
						.append(URLEncoder.encode(key, "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
			}
		}
		if ("GET".equals(method) && query.length() > 0) {
			// For the URL ...index.php?act=sdk.track and the parameter pid=lwsg, the result is
			// ...?act=sdk.track&pid=lwsg; a URL without ? gets one instead. A method other than
			// GET or POST sends no parameters at all.
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		// A null or empty cookie means no Cookie header is sent.
		if (cookie != null && !"".equals(cookie)) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if ("POST".equals(method)) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(query.toString().getBytes("UTF-8"));
			os.close();
		}
		// For an HTTP error status, HttpURLConnection throws IOException here, so callers see
		// failures as exceptions rather than as reply bodies.
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int size = 0;
		byte[] buf = new byte[1024];
		while ((size = is.read(buf)) != -1) {
			bos.write(buf, 0, size);
		}
		is.close();
		// The whole body is buffered in memory and decoded as UTF-8.
		return bos.toString("UTF-8");
	}

	public static JSONObject parseJson(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static String getLocalAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLocalDeviceId(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}

	public static String getLocalSimOperator(Context context) {
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
	}

	public static String getLocalNetwordTypeName(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network this returns an empty string.
		return info == null ? "" : info.getTypeName();
	}
}
