/*
 * Runs DashboardActivity under Robolectric from a plain main method. main starts StandInServer on
 * port 8089, runs the single start method through JUnit, prints any failure traces and exits with
 * 0 on success or 1 otherwise. start enables GPS in the shadow LocationManager, builds the
 * dashboard, taps its info header and creates LocationService. It then feeds one simulated fix and
 * runs each recorded TrafficjamOrSpeedCameraService intent by hand. print and shown read the road,
 * the speed, the headers and the list rows back from the views.
 */
package com.talravik.flitsersnet.example;

import static com.talravik.flitsersnet.AppTestBase.idle;
import static com.talravik.flitsersnet.AppTestBase.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talravik.flitsersnet.DashboardActivity;
import com.talravik.flitsersnet.R;
import com.talravik.flitsersnet.TrafficjamOrSpeedCameraService;
import com.talravik.flitsersnet.locationservice.LocationService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Starts the app as its host does: the server stand-in, then DashboardActivity under Robolectric.
 * It turns the GPS on, feeds one fix on the A12 and prints what the dashboard shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	public static void main(String[] args) throws Exception {
		HttpServer server = StandInServer.start(8089);
		// Request.method picks only "start", so JUnit runs it through the RobolectricTestRunner,
		// which sets up the Android environment a direct call would lack.
		Result result = new JUnitCore().run(Request.method(StartApp.class, "start"));
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// stop(0) shuts the server down without waiting for open exchanges, before System.exit
		// ends the process.
		server.stop(0);
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Marks the GPS provider enabled in the shadow manager, so code that asks whether GPS is
		// on gets true.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
		DashboardActivity dashboard = controller.get();
		print("Started", dashboard);

		// The user taps the info header: GPS on; the host runs the services it starts.
		dashboard.findViewById(R.id.infoheader).performClick();
		// Robolectric only records startService calls, so the service is built here and create()
		// runs its onCreate.
		Robolectric.buildService(LocationService.class).create();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.057);
		fix.setLongitude(4.49);
		// 25 m/s is 90 km/h (25 × 3.6), the speed named in the second print title.
		fix.setSpeed(25f);
		fix.setTime(System.currentTimeMillis());
		// The shadow manager hands the fix to the listeners registered on lm.
		shadowOf(lm).simulateLocation(fix);
		idle();
		Intent next;
		// getNextStartedService removes each recorded intent as it returns it, so the loop ends
		// once every recorded start is consumed; intents for other services are dropped without
		// running.
		while ((next = shadowOf(dashboard.getApplication()).getNextStartedService()) != null) {
			if (next.getComponent().getClassName().equals(TrafficjamOrSpeedCameraService.class.getName())) {
				// handleIntent passes the recorded intent to the service's onHandleIntent on this
				// thread.
				Robolectric.buildIntentService(TrafficjamOrSpeedCameraService.class, next).create().handleIntent();
			}
		}
		idle();
		print("After a fix at 52.057,4.49 at 90 km/h", dashboard);
	}

	private static void print(String title, DashboardActivity dashboard) {
		System.out.println("== " + title);
		System.out.println("Road: " + shown(dashboard, R.id.roadnumber) + "   Speed: " + shown(dashboard, R.id.speed) + " km/u");
		// Each row holds a header id, its updated-text id and its list id: first the flits views,
		// then the file views.
		for (int[] ids : new int[][] { { R.id.flitsheader, R.id.flitsupdated, R.id.flitserlist }, { R.id.fileheader, R.id.fileupdated, R.id.filelist } }) {
			System.out.println(shown(dashboard, ids[0]) + "   " + shown(dashboard, ids[1]));
			ListView list = (ListView) dashboard.findViewById(ids[2]);
			// getView with a null convertView builds a fresh row view for each index.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println("  - " + text(list.getAdapter().getView(i, null, list)));
			}
		}
	}

	private static String shown(DashboardActivity dashboard, int id) {
		return ((TextView) dashboard.findViewById(id)).getText().toString();
	}
}
