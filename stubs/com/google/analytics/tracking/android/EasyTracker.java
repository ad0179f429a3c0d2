// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.EasyTracker): no analytics service
// here, so each call only logs what it is given. getTracker() is static and never null.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker {
	static final String TAG = "EasyTracker";
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
		Log.i(TAG, "context: " + context.getClass().getSimpleName());
	}

	public void activityStart(Activity activity) {
		Log.i(TAG, "start: " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i(TAG, "stop: " + activity.getClass().getSimpleName());
	}
}
