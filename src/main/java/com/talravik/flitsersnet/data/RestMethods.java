package com.talravik.flitsersnet.data;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.talravik.flitsersnet.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the app's server (R.string.server_url). Each call tells loadingStarted at once, does the
 * request on its own thread and hands the answer to loadingDone, or tells loadingFailed, on the
 * main thread. Answers are {"0":{"result":...}} or {"error":{"message":...}}.
 */
public class RestMethods {

	public static void postSpeedCamera(RestNotifier notifier, Context context, String road, String hmp, String direction)
			throws UnsupportedEncodingException, JSONException {
		call(notifier, context, true, "flitsers/aanmelden", "weg", road, "hmp", hmp, "richting", direction, "user", new DatabaseHelper(context).getUserName());
	}

	public static void changeSpeedCamera(RestNotifier notifier, String id, String hmp, Context context) {
		call(notifier, context, true, "flitsers/wijzigen", "id", id, "hmp", hmp);
	}

	public static void confirmSpeedCamera(RestNotifier notifier, String id, Context context) {
		call(notifier, context, true, "flitsers/bevestigen", "id", id, "user", new DatabaseHelper(context).getUserName());
	}

	public static void declineSpeedCamera(RestNotifier notifier, String id, Context context) {
		call(notifier, context, true, "flitsers/afmelden", "id", id, "user", new DatabaseHelper(context).getUserName());
	}

	/**
	 * The camera list, nearest to location first; FlitsersParser.makeLocationArray reads the answer.
	 */
	public static void getListOfSpeedCamera(RestNotifier notifier, Context context, Location location) {
		call(notifier, context, false, "flitsers", "lat", "" + location.getLatitude(), "lon", "" + location.getLongitude());
	}

	/**
	 * keyValues are parameter names and values in turn; a null value is sent empty.
	 */
	private static void call(final RestNotifier notifier, Context context, final boolean post, String path, final String... keyValues) {
		final String url = context.getString(R.string.server_url) + path;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		notifier.loadingStarted();
		new Thread(new Runnable() {
			public void run() {
				try {
					String form = "";
					for (int i = 0; i < keyValues.length; i += 2)
						form += (i == 0 ? "" : "&") + keyValues[i] + "=" + URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8");
					final JSONObject answer = new JSONObject(post ? request(url, form) : request(url + "?" + form, null));
					mainHandler.post(new Runnable() {
						public void run() {
							notifier.loadingDone(answer);
						}
					});
				} catch (Exception e) {
					mainHandler.post(new Runnable() {
						public void run() {
							notifier.loadingFailed();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * The body of the answer to a GET (form null) or a form POST, also for an error status.
	 */
	static String request(String url, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(15000);
		try {
			if (form != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = connection.getOutputStream();
				os.write(form.getBytes("UTF-8"));
				os.close();
			}
			InputStream is = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			Scanner scanner = new Scanner(is, "UTF-8").useDelimiter("\\A");
			String body = scanner.hasNext() ? scanner.next() : "";
			scanner.close();
			return body;
		} finally {
			connection.disconnect();
		}
	}
}
