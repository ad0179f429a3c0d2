package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DashboardActivityTest extends AppTestBase {

	@Test
	public void opensWithEmptyListsThenFollowsTheRoadOfAFix() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		assertEquals("Flitsers (0)", ((TextView) dashboard.findViewById(R.id.flitsheader)).getText().toString());
		assertEquals("Files (0)", ((TextView) dashboard.findViewById(R.id.fileheader)).getText().toString());

		dashboard.findViewById(R.id.infoheader).performClick();
		// The service is created before the fix, because drive hands the fix only to the location
		// manager and to started TrafficjamOrSpeedCameraService intents.
		Robolectric.buildService(com.talravik.flitsersnet.locationservice.LocationService.class).create();
		drive(fix(52.057, 4.49, 25f));

		assertEquals("A12", ((TextView) dashboard.findViewById(R.id.roadnumber)).getText().toString());
		// The fix's 25 m/s shows as 90, which is 25 × 3.6 km/h.
		assertEquals("90", ((TextView) dashboard.findViewById(R.id.speed)).getText().toString());
		// DataHandler's timer may rebuild the lists too, with the header without "huidige weg".
		assertTrue(((TextView) dashboard.findViewById(R.id.flitsheader)).getText().toString().endsWith("(2)"));
		ListView flitsers = (ListView) dashboard.findViewById(R.id.flitserlist);
		assertTrue(text(flitsers.getAdapter().getView(0, null, flitsers)).startsWith("A12 | 20.5 | Den Haag -> Arnhem"));
		ListView files = (ListView) dashboard.findViewById(R.id.filelist);
		assertEquals(1, files.getAdapter().getCount());
	}

	@Test
	public void withoutNetworkOffersToCloseRetryOrOpenSettings() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so it can be restored for the resume below.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// Setting up with no active network is what raises the alert.
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Geen internet beschikbaar!", shadowOf(alert).getMessage().toString());
		assertEquals("Afsluiten", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Opnieuw", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Instellingen", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// A pause undoes what the resume set up, whatever the network did in between.
		shadowOf(cm).setActiveNetworkInfo(online);
		// The resume runs while online, and the network is then dropped again before the pause.
		// The pause therefore has to release what was set up without depending on the network
		// state at that moment.
		controller.pause().resume();
		shadowOf(cm).setActiveNetworkInfo(null);
		controller.pause();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("android.intent.action.DATA")).isEmpty());
		// Scheduling on a cancelled Timer throws IllegalStateException, and assertCancelled counts
		// that as a pass.
		assertCancelled(controller.get(), "t");
	}
}
