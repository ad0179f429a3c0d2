/*
 * Routes clicks by view id: the info header turns on location tracking, and the list, file and
 * dashboard buttons start their activities from the stored context. Tracking is recorded in the
 * "gpsactive" preference, which DataHandler's refresh timer reads.
 */
package com.talravik.flitsersnet.ClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.talravik.flitsersnet.DashboardActivity;
import com.talravik.flitsersnet.FilesActivity;
import com.talravik.flitsersnet.FlitsersActivity;
import com.talravik.flitsersnet.R;
import com.talravik.flitsersnet.locationservice.GPSHandler;
import com.talravik.flitsersnet.locationservice.LocationService;

public class ClickListener implements View.OnClickListener {
	private Context _context;
	private SharedPreferences settings;
	/**
	 * One editor, made in the constructor, is reused for every write.
	 */
	private SharedPreferences.Editor editor;

	public ClickListener(Context context) {
		_context = context;
		settings = PreferenceManager.getDefaultSharedPreferences(_context);
		editor = settings.edit();
	}

	@Override
	public void onClick(View v) {
		Intent listIntent, fileIntent;

		switch (v.getId()) {
		case R.id.infoheader:
			checkGPSOn();
			break;
		case R.id.list_button:
			listIntent = new Intent().setClass(_context, FlitsersActivity.class);
			_context.startActivity(listIntent);
			break;
		case R.id.file_button:
			fileIntent = new Intent().setClass(_context, FilesActivity.class);
			_context.startActivity(fileIntent);
			break;
		case R.id.dashboard_button:
			Intent dashboardIntent = new Intent(_context, DashboardActivity.class);
			// CLEAR_TOP brings a dashboard already in the task to the front and closes the
			// activities above it, instead of stacking a new one.
			dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_context.startActivity(dashboardIntent);
			break;

		default:
			break;
		}

	}

	private void checkGPSOn() {
		// The service starts only while "gpsactive" is false, so later taps do nothing until the
		// flag is cleared. When GPS is unavailable, an alert is shown and the flag is left alone.
		if (GPSHandler.checkGPS(_context)) {
			// getting GPS status
			boolean isGPSEnabled = settings.getBoolean("gpsactive", false);
			if (isGPSEnabled == false) {
				_context.startService(new Intent(_context, LocationService.class));
				editor.putBoolean("gpsactive", true);
				editor.commit();
			}
		} else {
			GPSHandler.getInstance().buildAlertMessageNoGps(_context);
		}
	}

}
