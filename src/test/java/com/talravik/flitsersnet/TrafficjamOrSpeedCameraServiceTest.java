/*
 * Runs the service once per intent and reads back its msgFromDatabase broadcast. It checks the
 * speed, the nearest road and the newList flag that the service answers with.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TrafficjamOrSpeedCameraServiceTest extends AppTestBase {

	/** The "msgFromDatabase" answer to a fix (none: no bundle) with the road the screen knew. */
	private Intent answer(Location fix, String nearestRoad) {
		Intent in = new Intent(app, TrafficjamOrSpeedCameraService.class).putExtra("nearestRoad", nearestRoad);
		if (fix != null) {
			Bundle bundle = new Bundle();
			bundle.putParcelable("location", fix);
			in.putExtra("bundle", bundle);
		}
		// Clearing first means only this run's broadcasts are searched, and the first
		// msgFromDatabase one is returned.
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildIntentService(TrafficjamOrSpeedCameraService.class, in).create().handleIntent();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("msgFromDatabase".equals(i.getAction())) {
				return i;
			}
		}
		throw new AssertionError("no answer");
	}

	@Test
	public void givesKmPerHourAndFlagsANewListOnlyWhenTheRoadChanges() {
		Intent a = answer(fix(52.057, 4.49, 12.5f), "A2");
		// 12.5 m/s times 3.6 is 45, so the speed comes back in km/h.
		assertEquals(45f, a.getFloatExtra("speed", 0), 0.001f);
		assertEquals("A12", a.getStringExtra("nearestRoad"));
		// newList is true because the road found, A12, differs from the A2 the screen sent.
		assertTrue(a.getBooleanExtra("newList", false));

		Intent b = answer(fix(52.057, 4.49, 0f), "A12");
		assertEquals("A12", b.getStringExtra("nearestRoad"));
		assertFalse(b.getBooleanExtra("newList", false));

		Intent c = answer(fix(52.5, 4.0, 20f), "A12");
		// A fix far from the roads gives an empty road. That again differs from A12, so a new list
		// is flagged.
		assertEquals("", c.getStringExtra("nearestRoad"));
		assertTrue(c.getBooleanExtra("newList", false));

		// Without a location bundle, the road that was sent in comes back unchanged.
		assertEquals("A12", answer(null, "A12").getStringExtra("nearestRoad"));
	}
}
