/*
 * Checks the close question that a back press raises on both dashboards. Ja finishes the screen,
 * stops LocationService and clears the gpsactive setting, while Nee only finishes it.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import com.talravik.flitsersnet.locationservice.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class BackOnDashboardTest extends AppTestBase {

	/** Presses back on a running dashboard with GPS on and answers the close question. */
	private void back(Class<? extends Activity> dashboard, int button, boolean stops) {
		// Each run sets the flag afresh, so one run's answer can't carry over into the next run's
		// check.
		settings.edit().putBoolean("gpsactive", true).commit();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(dashboard).setup();
		while (shadowOf(app).getNextStoppedService() != null);
		controller.get().onBackPressed();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Flitsers.net volledig sluiten?", shadowOf(alert).getMessage().toString());
		alert.getButton(button).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
		// The screen is torn down before the stops are checked, so a stop made while pausing,
		// stopping or destroying still counts.
		controller.pause().stop().destroy();
		if (stops) {
			assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		} else {
			assertNull(shadowOf(app).getNextStoppedService());
		}
		// The default of true means a setting that was removed also reads as still on.
		assertEquals(!stops, settings.getBoolean("gpsactive", true));
	}

	@Test
	public void jaStopsGpsAndClosesNeeOnlyCloses() {
		back(DashboardActivity.class, AlertDialog.BUTTON_POSITIVE, true);
		back(DashboardActivity.class, AlertDialog.BUTTON_NEGATIVE, false);
		back(DashboardMapActivity.class, AlertDialog.BUTTON_POSITIVE, true);
		back(DashboardMapActivity.class, AlertDialog.BUTTON_NEGATIVE, false);
	}
}
