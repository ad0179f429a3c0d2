package com.talravik.flitsersnet.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VasteFlitser;

/**
 * Checks a GPS fix against the cameras: the nearest one within "vardistance" metres (mobile
 * checks, default 400) or "vastdistance" (fixed ones, default 200) that has not alerted in the
 * last 5 minutes is recorded as last fired and sent as the "item" of a POPUP broadcast.
 */
public class FlitserChecker extends AsyncTask<Location, Void, FlitsLocation> {
	private static final long ALERT_INTERVAL = 5 * 60 * 1000;
	private static Context _context;
	private static FlitserChecker _sharedInstance = null;

	/**
	 * Keeps the context the checks read settings from and broadcast with.
	 */
	public static FlitserChecker getInstance(Context context) {
		_context = context;
		if (_sharedInstance == null)
			_sharedInstance = new FlitserChecker();
		return _sharedInstance;
	}

	@Override
	protected FlitsLocation doInBackground(Location... params) {
		Location fix = params[0];
		DataHandler dataHandler = DataHandler.getInstance(null);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(_context);
		int varDistance = settings.getInt("vardistance", 400);
		int vastDistance = settings.getInt("vastdistance", 200);
		long now = System.currentTimeMillis();
		FlitsLocation nearest = null;
		float[] distance = new float[1];
		float nearestDistance = Float.MAX_VALUE;
		for (FlitsLocation flitser : dataHandler.getFlitsers(fix.getLatitude(), fix.getLongitude(), null)) {
			if (now - dataHandler.getAlertFired(flitser.getID()) < ALERT_INTERVAL)
				continue;
			Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), flitser.getLatitude(), flitser.getLongitude(), distance);
			if (distance[0] <= (flitser instanceof VasteFlitser ? vastDistance : varDistance) && distance[0] < nearestDistance) {
				nearest = flitser;
				nearestDistance = distance[0];
			}
		}
		if (nearest != null) {
			dataHandler.putAlertFired(nearest.getID(), now);
			dataHandler.putLastFired(nearest);
		}
		return nearest;
	}

	@Override
	protected void onPostExecute(FlitsLocation flitser) {
		if (flitser != null)
			_context.sendBroadcast(new Intent("android.intent.action.POPUP").putExtra("item", (Parcelable) flitser));
	}
}
