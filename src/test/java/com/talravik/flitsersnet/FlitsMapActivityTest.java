/*
 * Exercises the Google Maps version of the camera map. It starts with one FlitserItemizedOverlay
 * per camera, eleven in all. A fix from the location service then adds one PositionItemizedOverlay
 * for the car while the refresh rebuilds the camera overlays. The test then taps a camera's point,
 * checks the bottom buttons, and checks that turning GPS on with the provider off shows an alert.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.talravik.flitsersnet.itemizedoverlays.FlitserItemizedOverlay;
import com.talravik.flitsersnet.itemizedoverlays.PositionItemizedOverlay;
import com.talravik.flitsersnet.locationservice.LocationService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class FlitsMapActivityTest extends AppTestBase {

	@Test
	public void showsCamerasAndTheCarTapOpensThePopupButtonsGoToTheLists() {
		FlitsMapActivity screen = Robolectric.buildActivity(FlitsMapActivity.class).setup().get();
		MapView mapView = (MapView) screen.findViewById(R.id.mapview);
		List<Overlay> overlays = mapView.getOverlays();
		assertEquals(11, overlays.size());
		assertTrue(overlays.stream().allMatch(o -> o instanceof FlitserItemizedOverlay));
		Robolectric.buildService(LocationService.class).create();
		drive(fix(52.057, 4.49, 25f));
		assertEquals(1, overlays.stream().filter(o -> o instanceof PositionItemizedOverlay).count());
		assertEquals(12, overlays.size()); // the refresh replaced the cameras

		// GeoPoint takes microdegrees, so this is 52.0687 N, 4.995 E, where the fixed camera vas2
		// ("De Meern") sits.
		GeoPoint vas2 = new GeoPoint(52068700, 4995000);
		// Overlays are tried from last to first, stopping at the first whose onTap handles the
		// point.
		for (int i = overlays.size() - 1; i >= 0 && !overlays.get(i).onTap(vas2, mapView); i--);
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).startsWith("De Meern | "));

		screen.findViewById(R.id.list_button).performClick();
		assertEquals(FlitsersActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.file_button).performClick();
		assertEquals(FilesActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// After both clicks the map screen is finishing.
		assertTrue(screen.isFinishing());

		shadowOf(screen).clickMenuItem(R.id.gps);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(screen).clickMenuItem(R.id.gps);
		// The alert appears on the second click, made after the GPS provider is disabled in the
		// shadow location manager.
		assertEquals("Je GPS staat uit. Wil je het aanzetten?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void dashboardButtonFinishes() {
		FlitsMapActivity screen = Robolectric.buildActivity(FlitsMapActivity.class).setup().get();
		screen.findViewById(R.id.dashboard_button).performClick();
		assertTrue(screen.isFinishing());
	}
}
