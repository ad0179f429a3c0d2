/*
 * Checks when FlitserChecker raises an alert. Each fix runs through a new checker, and the camera
 * ID in the resulting POPUP broadcast is read back. This lets the tests probe the default ranges,
 * the vardistance and vastdistance settings, the choice of the nearest camera, and the five-minute
 * repeat guard stored through DataHandler.
 */
package com.talravik.flitsersnet.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talravik.flitsersnet.AppTestBase;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;

import org.junit.Before;
import org.junit.Test;

public class FlitserCheckerTest extends AppTestBase {
	/**
	 * M is degrees of latitude per metre, so VAR1_LAT + 420 * M lies about 420 m north of var1.
	 */
	private static final double VAR1_LAT = 52.040831, VAR1_LON = 4.601159, VAS2_LAT = 52.0687, VAS2_LON = 4.9950, M = 1 / 111266.0;
	private DataHandler dataHandler;

	@Before
	public void create() {
		dataHandler = DataHandler.getInstance(app);
		FlitserChecker.getInstance(app);
	}

	/** The ID of the camera the POPUP broadcast carries after a fix at lat, lon; null without one. */
	private String alert(double lat, double lon) {
		shadowOf(app).clearBroadcastIntents();
		new FlitserChecker().execute(fix(lat, lon, 0));
		idle();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("android.intent.action.POPUP".equals(i.getAction())) {
				return ((FlitsLocation) i.getParcelableExtra("item")).getID();
			}
		}
		return null;
	}

	@Test
	public void mobileChecksWithin400AndFixedOnesWithin200MetresByDefault() {
		// 420 m and 380 m bracket the 400 m default for mobile cameras; 210 m and 190 m bracket
		// the 200 m default for fixed ones.
		assertNull(alert(VAR1_LAT + 420 * M, VAR1_LON));
		assertEquals("var1", alert(VAR1_LAT + 380 * M, VAR1_LON));
		assertNull(alert(VAS2_LAT + 210 * M, VAS2_LON));
		assertEquals("vas2", alert(VAS2_LAT + 190 * M, VAS2_LON));
	}

	@Test
	public void distancesComeFromTheSettings() {
		settings.edit().putInt("vardistance", 100).putInt("vastdistance", 300).commit();
		// With vardistance at 100, var1 is out of range at 150 m and in range at 90 m.
		// vastdistance at 300 brings vas2 in at 280 m, beyond its 200 m default.
		assertNull(alert(VAR1_LAT + 150 * M, VAR1_LON));
		assertEquals("var1", alert(VAR1_LAT + 90 * M, VAR1_LON));
		assertEquals("vas2", alert(VAS2_LAT + 280 * M, VAS2_LON));
	}

	@Test
	public void nearestInRangeWinsOncePerCameraPerFiveMinutes() {
		settings.edit().putInt("vardistance", 500).putInt("vastdistance", 500).commit();
		// a third (190 m) and two thirds of the way from vas4 to var5 (570 m apart)
		double lat1 = 52.250722, lon1 = 4.792473, lat2 = 52.251444, lon2 = 4.789946;
		assertEquals("vas4", alert(lat1, lon1));
		assertEquals("var5", alert(lat1, lon1)); // vas4 has just alerted, var5 is in range too
		// At two thirds of the way both cameras have just fired, so nothing alerts.
		assertNull(alert(lat2, lon2));
		long now = System.currentTimeMillis();
		// 290 000 ms ago is under five minutes, so both cameras stay suppressed at the second
		// point.
		dataHandler.putAlertFired("vas4", now - 290000);
		dataHandler.putAlertFired("var5", now - 290000);
		assertNull(alert(lat2, lon2));
		// 300 001 ms is just past 300 000 ms, so both cameras are eligible again. The nearer one,
		// var5 at 190 m against 380 m, wins.
		dataHandler.putAlertFired("vas4", now - 300001);
		dataHandler.putAlertFired("var5", now - 300001);
		assertEquals("var5", alert(lat2, lon2));
		// The camera that fired is also recorded as the last one fired.
		assertEquals("var5", dataHandler.getLastFired().getID());
	}
}
