// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.Tracker): logs each event it is given.
package com.google.analytics.tracking.android;

import android.util.Log;

public final class Tracker {
	Tracker() {}

	public void trackEvent(String category, String action, String label, Long value) {
		Log.i(EasyTracker.TAG, "event: " + category + "/" + action + "/" + label + "/" + value);
	}
}
