package com.talravik.flitsersnet.locationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.talravik.flitsersnet.AppTestBase;
import com.talravik.flitsersnet.data.DataHandler;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class LocationServiceTest extends AppTestBase {
	private LocationService service;

	@Before
	public void create() {
		settings.edit().putString("timeoutgps", "60000").commit();
		DataHandler.getInstance(app);
		service = Robolectric.buildService(LocationService.class).create().get();
	}

	/** Hands the service a fix; the "refresh" of its MAIN broadcast, null when it sent none. */
	private Boolean feed(double lat, double lon, long time) {
		Location location = fix(lat, lon, 0);
		location.setTime(time);
		shadowOf(app).clearBroadcastIntents();
		service.onLocationChanged(location);
		idle();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (Intent.ACTION_MAIN.equals(i.getAction()) && i.hasExtra("bundle")) {
				return i.getBundleExtra("bundle").getBoolean("refresh");
			}
		}
		return null;
	}

	/** Feeds a fix past the 5 s window, which runs on the wall clock. */
	private Boolean next(double lat, double lon, long time) {
		ReflectionHelpers.setField(service, "timeOutLocationChanged", 0L);
		return feed(lat, lon, time);
	}

	private void clock(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void refreshesOnFirstFixFarMoveAndAfterFiveMinutes() {
		long t = 1_000_000_000L;
		assertEquals(true, feed(52.0, 4.5, t));
		assertEquals(false, next(52.036, 4.5, t + 60000)); // 4 km, 1 min
		assertEquals(true, next(52.046, 4.5, t + 120000)); // 5.1 km from the last refresh, 1.1 km from the last fix
		assertEquals(false, next(52.046, 4.5, t + 420000)); // exactly 5 min after that refresh
		assertEquals(true, next(52.046, 4.5, t + 420001));
	}

	@Test
	public void handlesAtMostOneFixPerFiveSeconds() throws InterruptedException {
		long t = System.currentTimeMillis();
		assertEquals(true, feed(52.0, 4.5, t));
		assertNull(feed(52.1, 4.5, t + 1000));
		Thread.sleep(5100);
		assertEquals(true, feed(52.1, 4.5, t + 6000));
	}

	@Test
	public void movingMoreThanEightMetresRestartsTheInactivityTimer() {
		clock(50);
		feed(52.0, 4.5, 1);
		clock(6);
		next(52.00018, 4.5, 2); // 20 m: the timer runs 60 s from here
		clock(6);
		next(52.000225, 4.5, 3); // 5 m: no restart
		clock(47);
		assertTrue(settings.getBoolean("gpsactive", false));
		clock(8);
		assertFalse(settings.getBoolean("gpsactive", true));
	}

	@Test
	public void aStoppedServiceLeavesTheGpsToTheNextOne() {
		service.onDestroy();
		clock(30);
		Robolectric.buildService(LocationService.class).create(); // times out 60 s from here
		clock(40); // past the time-out of the first one
		assertTrue(settings.getBoolean("gpsactive", false));
	}
}
