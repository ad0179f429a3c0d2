/*
 * Drives the dashboard map screen through Robolectric: GPS is switched on from the menu, the
 * location service is created, and the follow option in the map settings dialog is toggled while
 * A12 fixes are fed in. The pins are the children of the first child view of the map fragment, so
 * they appear only while both follow and GPS are on. Tapping a pin opens the camera's popup, and
 * tearing the activity down must cancel its "timerForGPS" field.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.Location;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.talravik.flitsersnet.locationservice.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class DashboardMapActivityTest extends AppTestBase {

	@Test
	public void pinsFollowTheFixWhenFollowIsOnOpenTheirPopupAndGoWithGps() {
		ActivityController<DashboardMapActivity> controller = Robolectric.buildActivity(DashboardMapActivity.class).setup();
		DashboardMapActivity map = controller.get();
		ViewGroup pins = (ViewGroup) ((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.googleMapView).getView()).getChildAt(0);
		shadowOf(map).clickMenuItem(R.id.gps);
		Robolectric.buildService(LocationService.class).create();
		shadowOf(map).clickMenuItem(R.id.viewmenu);
		Dialog mapSettings = ShadowDialog.getLatestDialog();
		CheckBox follow = (CheckBox) mapSettings.findViewById(R.id.mapsettings_checkbox);
		assertTrue(follow.isChecked());
		// Clicking the label rather than the checkbox itself must clear both the box and the
		// stored "followposition" preference, which starts out true.
		mapSettings.findViewById(R.id.followText).performClick();
		assertFalse(follow.isChecked() || settings.getBoolean("followposition", true));
		Location onA12 = fix(52.057, 4.49, 25f);
		drive(onA12);
		drive(onA12);
		// With follow off, two fixes on the A12 place no pins at all.
		assertEquals(0, pins.getChildCount());

		follow.performClick();
		assertTrue(settings.getBoolean("followposition", false));
		drive(onA12);
		assertEquals(11, pins.getChildCount());
		drive(onA12); // the pins of the last fix make way
		assertEquals(11, pins.getChildCount());
		pins.getChildAt(0).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).startsWith("A12 | 20.5 | Den Haag -> Arnhem | "));

		// The second click on the gps item turns GPS off, after which a fix clears every pin.
		shadowOf(map).clickMenuItem(R.id.gps);
		drive(onA12);
		assertEquals(0, pins.getChildCount());
		// Running the full pause, stop and destroy sequence is what lets assertCancelled check the
		// timer afterwards.
		controller.pause().stop().destroy();
		assertCancelled(map, "timerForGPS");
	}
}
