package com.talravik.flitsersnet.locationservice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Keeps the last GPS fix and checks whether the device's GPS provider is on.
 */
public class GPSHandler {
	private static GPSHandler _sharedInstance = null;
	private static Location location = null;

	public static GPSHandler getInstance() {
		if (_sharedInstance == null)
			_sharedInstance = new GPSHandler();
		return _sharedInstance;
	}

	public static boolean checkGPS(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Asks to turn GPS on; Ja opens the location settings. The context may be a non-activity one,
	 * hence the new-task flag.
	 */
	public void buildAlertMessageNoGps(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Je GPS staat uit. Wil je het aanzetten?").setCancelable(false)
				.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}).setNegativeButton("Nee", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	public static Location getLocation() {
		return location;
	}

	public static void setLocation(Location newLocation) {
		location = newLocation;
	}
}
