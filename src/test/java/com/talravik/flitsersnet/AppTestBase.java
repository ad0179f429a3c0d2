package com.talravik.flitsersnet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitsersParser;
import com.talravik.flitsersnet.locationservice.GPSHandler;
import com.talravik.wingman.Wingman;
import com.talravik.wingman.ads.WingmanAds;
import com.talravik.wingman.targeting.WingmanTargeting;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.AdStandIn;
import standin.StandInServer;

/**
 * Runs each test against fresh server stand-ins, with the app's process-wide singletons cleared
 * (Robolectric keeps static state between tests) and AsyncTasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected SharedPreferences settings;
	protected LocationManager locationManager;
	private HttpServer server, adServer;

	@Before
	public void startHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		settings = PreferenceManager.getDefaultSharedPreferences(app);
		DataHandler old = ReflectionHelpers.getStaticField(DataHandler.class, "_sharedInstance");
		if (old != null) {
			((TimerTask) ReflectionHelpers.getField(old, "dataRefreshTask")).cancel();
		}
		ReflectionHelpers.setStaticField(DataHandler.class, "_sharedInstance", null);
		ReflectionHelpers.setStaticField(FlitsersParser.class, "_sharedInstance", null);
		LastKnownLocation.setLastKnownRoad(null);
		GPSHandler.setLocation(null);
		ReflectionHelpers.setStaticField(Wingman.class, "sSingleton", null);
		ReflectionHelpers.setStaticField(WingmanAds.class, "sSingleton", null);
		ReflectionHelpers.setStaticField(WingmanAds.class, "sActivity", null);
		((Map<?, ?>) ReflectionHelpers.getStaticField(WingmanAds.class, "observers")).clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(WingmanAds.class, "headers")).clear();
		ReflectionHelpers.setStaticField(WingmanTargeting.class, "sSingleton", null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		server = StandInServer.start(8089);
		adServer = AdStandIn.start(AdStandIn.PORT);
	}

	/**
	 * The response popups close from a Timer thread 4 s after they opened, maybe in a later test;
	 * closed here, that later close does nothing.
	 */
	@After
	public void stopHost() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		idle();
		server.stop(0);
		adServer.stop(0);
	}

	/**
	 * Runs what waits on the main looper. The host gives two ordered broadcasts that wait for one
	 * receiver the same pending result, so finishing the second one fails after its onReceive ran.
	 */
	public static void idle() {
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (IllegalStateException e) {
			if (!"Broadcast already finished".equals(e.getMessage())) {
				throw e;
			}
			idle();
		}
	}

	/** Idles the main looper until the condition holds, for answers that come from other threads. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			idle();
		}
	}

	/** Fails unless the screen's timer in this field was cancelled. */
	protected static void assertCancelled(Object screen, String field) {
		try {
			((Timer) ReflectionHelpers.getField(screen, field)).schedule(new TimerTask() {
				public void run() {}
			}, 60000);
			fail(field + " still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	protected static Location fix(double lat, double lon, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/** Feeds a fix from the device's GPS and runs what it leads to, as the host would. */
	protected void drive(Location location) {
		shadowOf(locationManager).simulateLocation(location);
		idle();
		runStartedServices();
	}

	/** Runs the started TrafficjamOrSpeedCameraService intents; the other started services are dropped. */
	protected void runStartedServices() {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (next.getComponent().getClassName().equals(TrafficjamOrSpeedCameraService.class.getName())) {
				Robolectric.buildIntentService(TrafficjamOrSpeedCameraService.class, next).create().handleIntent();
			}
		}
		idle();
	}

	/** The texts of a view tree, joined with " | ". */
	public static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder row = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String part = text(((ViewGroup) view).getChildAt(i));
				if (part.length() > 0) {
					row.append(row.length() > 0 ? " | " : "").append(part);
				}
			}
		}
		return row.toString();
	}
}
