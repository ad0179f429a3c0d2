/*
 * Checks that values changed on the settings screen reach the code that reads them. Turning
 * screen_on off leaves the file list without keep-screen-on. An alerttime of 10000 closes a popup
 * between 9 and 11 seconds. A timeoutgps of 60000 turns gpsactive off between 59 and 61 seconds.
 * The checked 3gchecked box governs the no-3G warning on the dashboard. Time is advanced on the
 * main looper, so the timers fire without real waiting.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.locationservice.LocationService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@SuppressWarnings("deprecation")
public class SettingsActivityTest extends AppTestBase {

	@Test
	public void changedSettingsAreWhatTheScreensRead() {
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBoxPreference) screen.findPreference("screen_on")).setChecked(false);
		((CheckBoxPreference) screen.findPreference("3gchecked")).setChecked(true);
		((ListPreference) screen.findPreference("alerttime")).setValue("10000");
		((ListPreference) screen.findPreference("timeoutgps")).setValue("60000");

		FilesActivity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
		assertFalse(files.findViewById(R.id.filelistView).getKeepScreenOn());
		// The POPUP broadcast carries the first camera from DataHandler as its item extra, which
		// is what makes a popup dialog appear.
		app.sendBroadcast(new Intent("android.intent.action.POPUP").putExtra("item", (Parcelable) DataHandler.getInstance(app).getFlitsers(0, 0, null)[0]));
		idle();
		Dialog popup = ShadowDialog.getLatestDialog();
		// 9 s and then 2 s bracket the 10 000 ms alert time: the popup must still show at 9 s and
		// be gone by 11 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertTrue(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(popup.isShowing());

		Robolectric.buildService(LocationService.class).create();
		// The same bracketing applies to the 60 000 ms GPS time-out, counted from service
		// creation: gpsactive is still true at 59 s and false at 61 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertTrue(settings.getBoolean("gpsactive", false));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(settings.getBoolean("gpsactive", true));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Wi-Fi is set connected and active before either dashboard opens. Both dashboards
		// therefore see the same network, and only the first one's lifecycle differs between them.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		ActivityController<DashboardActivity> seen = Robolectric.buildActivity(DashboardActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the checked box: the warning counts as seen
		seen.pause().stop().destroy(); // closing the dashboard clears it
		Robolectric.buildActivity(DashboardActivity.class).setup();
		assertEquals("Geen 3G beschikbaar! Hierdoor zal de app geen live data vertonen!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
