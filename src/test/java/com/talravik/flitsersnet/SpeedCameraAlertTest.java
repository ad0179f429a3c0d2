/*
 * Checks that a fix near a mobile camera opens its detail popup on each open screen, and that
 * those popups close when the alert time runs out. popups() keeps only shown dialogs that contain
 * the road-number view, and field() reads one text view from such a dialog.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.talravik.flitsersnet.locationservice.LocationService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SpeedCameraAlertTest extends AppTestBase {

	private static List<Dialog> popups() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Requiring the road-number view leaves other dialogs out, so the counts below are
			// camera popups only.
			if (d.isShowing() && d.findViewById(R.id.detail_roadnumber) != null) {
				shown.add(d);
			}
		}
		return shown;
	}

	private static String field(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void fixNearAMobileCheckShowsItsPopupOnEveryOpenScreenUntilAlertTime() {
		Robolectric.buildActivity(DashboardActivity.class).setup();
		Robolectric.buildActivity(FlitsersActivity.class).setup();
		// alerttime is written before the service is created, and 8000 ms is what the 7900 ms and
		// 100 ms steps bracket.
		settings.edit().putString("alerttime", "8000").commit();
		Robolectric.buildService(LocationService.class).create();
		drive(fix(52.0410, 4.6012, 25f)); // 20 m from var1
		List<Dialog> popups = popups();
		// There are two popups, one for each screen built above: the dashboard and the camera
		// list.
		assertEquals(2, popups.size());
		for (Dialog d : popups) {
			assertEquals("A12 | 20.5 | Den Haag -> Arnhem", field(d, R.id.detail_roadnumber) + " | " + field(d, R.id.detail_hm) + " | " + field(d, R.id.detail_location));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
		assertEquals(2, popups().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(popups().isEmpty());
	}
}
