/*
 * Follows the dashboard's camera list as data changes on the local test server at port 8089. A
 * MAIN broadcast carrying a fix fills the list from cached data. A report posted straight to the
 * server stays invisible through a DATA broadcast alone. Only the first fix from the location
 * service refreshes from the server and sets the updated timestamp. A second test checks that an
 * active GPS flag makes a timer refresh on its own.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.talravik.flitsersnet.locationservice.LocationService;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DataRefreshTest extends AppTestBase {

	private static int count(DashboardActivity d) {
		return ((ListView) d.findViewById(R.id.flitserlist)).getAdapter().getCount();
	}

	private static String updated(DashboardActivity d) {
		return ((TextView) d.findViewById(R.id.flitsupdated)).getText().toString();
	}

	@Test
	public void reportedCameraAppearsAfterTheFirstFixRefreshesNotBefore() throws Exception {
		DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		Bundle bundle = new Bundle(); // the dashboard on the A12 without a refresh
		bundle.putParcelable("location", fix(52.057, 4.49, 25f));
		// The fix travels inside a Bundle stored under "bundle", with the Location under
		// "location".
		app.sendBroadcast(new Intent(Intent.ACTION_MAIN).putExtra("bundle", bundle));
		idle();
		// Services started in response to the broadcast are run explicitly; the list still shows
		// only the two cached A12 cameras.
		runStartedServices();
		assertEquals(2, count(d));

		HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:8089/flitsers/aanmelden").openConnection();
		post.setDoOutput(true);
		// Form-encoded report of a new camera at hmp 30.0 on the A12; the arrow in the direction
		// is percent-encoded as %3E and spaces as plus signs.
		post.getOutputStream().write("weg=A12&hmp=30.0&richting=Den+Haag+-%3E+Arnhem&user=tg".getBytes());
		assertEquals(200, post.getResponseCode());
		app.sendBroadcast(new Intent("android.intent.action.DATA"));
		idle();
		assertEquals("2|", count(d) + "|" + updated(d)); // rebuilt from the cache, never refreshed

		Robolectric.buildService(LocationService.class).create();
		shadowOf(locationManager).simulateLocation(fix(52.057, 4.49, 25f));
		idle(); // the first fix's refresh and its DATA broadcast; the service of the MAIN one has not run
		assertEquals(3, count(d));
		// The timestamp reads day-month hour:minute, e.g. "13-05 6:55", with a one- or two-digit
		// hour.
		assertTrue(updated(d).matches("\\d\\d-\\d\\d \\d+:\\d\\d"));
	}

	@Test
	public void timerRefreshesWhileGpsIsActive() {
		// The flag is set before the activity is built, so the activity already sees it when it
		// starts.
		settings.edit().putBoolean("gpsactive", true).commit();
		DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// The test passes once the updated label holds any text.
		waitFor(() -> !updated(d).isEmpty());
	}
}
