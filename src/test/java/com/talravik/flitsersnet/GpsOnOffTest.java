/*
 * Covers the dashboard's GPS switch and the LocationService lifecycle. Turning GPS on from the
 * menu requests the service, sets "gpsactive" and leaves one notification posted. Fixes then set
 * the road and speed labels and narrow the camera list to that road. The off switch, a
 * "timeoutgps" period, or a disabled provider each clear the flag; the last two also remove the
 * notification and make the service stop itself. With the device's GPS provider off, the menu
 * shows an alert instead of starting anything.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talravik.flitsersnet.locationservice.LocationService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class GpsOnOffTest extends AppTestBase {

	private String text(DashboardActivity d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Counts the notifications currently posted through the shadow NotificationManager.
	 */
	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
	}

	@Test
	public void gpsItemStartsTheServiceWhoseFixesFollowTheRoadAndStopsIt() {
		DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		shadowOf(d).clickMenuItem(R.id.gps);
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Robolectric only records the start request, so the test builds and creates the service
		// itself before checking the flag and the notification.
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		assertTrue(settings.getBoolean("gpsactive", false));
		assertEquals(1, notifications());

		drive(fix(52.0642, 5.07, 25f));
		ListView list = (ListView) d.findViewById(R.id.flitserlist);
		assertEquals("A12", text(d, R.id.roadnumber));
		assertEquals(2, list.getAdapter().getCount());
		Location next = fix(52.077, 5.07, 30f); // 1.4 km on, onto the A2: no refresh, only the road changes
		next.setElapsedRealtimeNanos(10_000_000_000L); // past the 5 s minimum of the provider
		ReflectionHelpers.setField(service, "timeOutLocationChanged", 0L); // and of the service (wall clock)
		drive(next);
		// 108 matches the 30 passed to fix taken as m/s: 30 × 3.6 = 108 km/h.
		assertEquals("A2 | 108", text(d, R.id.roadnumber) + " | " + text(d, R.id.speed));
		// On the A2 only one camera remains, the one at hmp 50.3.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(text(list.getAdapter().getView(0, null, list)).startsWith("A2 | 50.3"));

		shadowOf(d).clickMenuItem(R.id.gps);
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(settings.getBoolean("gpsactive", true));
		// Switching off hides the road label again.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.roadnumber).getVisibility());
	}

	@Test
	public void deviceWithGpsOffGetsTheAlertInsteadOfTheService() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		shadowOf(d).clickMenuItem(R.id.gps);
		assertEquals("Je GPS staat uit. Wil je het aanzetten?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// No service start was requested, so the flag stays false.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(settings.getBoolean("gpsactive", false));
	}

	@Test
	public void inactivityTimeoutAndDisabledProviderStopIt() {
		DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// "timeoutgps" is a string preference holding milliseconds, here one minute; it is written
		// before the service is created.
		settings.edit().putString("timeoutgps", "60000").commit();
		shadowOf(d).clickMenuItem(R.id.gps);
		LocationService service = Robolectric.buildService(LocationService.class).create().get();
		assertEquals(View.VISIBLE, d.findViewById(R.id.roadnumber).getVisibility());
		// After 59 s on the idle main looper the service is still active; 2 s more passes the 60 s
		// limit, and the service clears the flag, drops its notification and stops itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(settings.getBoolean("gpsactive", false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(settings.getBoolean("gpsactive", true));
		assertEquals(0, notifications());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertEquals(View.INVISIBLE, d.findViewById(R.id.roadnumber).getVisibility());

		// A fresh service posts its notification again, giving the provider case something to
		// remove.
		service = Robolectric.buildService(LocationService.class).create().get();
		assertEquals(1, notifications());
		// onProviderDisabled is called directly, as LocationManager would call it when GPS is
		// switched off.
		service.onProviderDisabled(LocationManager.GPS_PROVIDER);
		assertFalse(settings.getBoolean("gpsactive", true));
		assertEquals(0, notifications());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
