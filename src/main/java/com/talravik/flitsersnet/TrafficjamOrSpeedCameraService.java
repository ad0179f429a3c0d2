package com.talravik.flitsersnet;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.talravik.flitsersnet.data.DataHandler;

/**
 * Handles one intent at a time on a worker thread and always answers with a broadcast, even
 * without a bundle.
 */
@SuppressLint("NewApi")
public class TrafficjamOrSpeedCameraService extends IntentService {
	private DataHandler dataHandler;

	public TrafficjamOrSpeedCameraService() {
		super("TrafficjamOrSpeedCameraService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle bundle = intent.getBundleExtra("bundle");

		if (bundle != null) {
			dataHandler = DataHandler.getInstance(this);
			Location location = bundle.getParcelable("location");  
			// m/s times 3.6 gives km/h: 25 m/s is 90 km/h.
			Float temp = (float) (location.getSpeed() * 3.6);  /*** Speed of the current user in km/h ***/
			intent.putExtra("speed", temp);
			String newRoadnumber = dataHandler.getNearestRoad(location.getLatitude(), location.getLongitude());   /*** Get nearest road number by given Latitude and longitude parameter ***/
			String nearestRoad = intent.getStringExtra("nearestRoad"); /*** previously known nearest Road ***/
			// When the road is unchanged, newList and nearestRoad are left as the caller sent
			// them.
			if (!newRoadnumber.equals(nearestRoad)) {	/*** The nearest road changed, so flag that a new list is needed ***/			
				nearestRoad = newRoadnumber;
				intent.putExtra("newList", true);
				intent.putExtra("nearestRoad", nearestRoad);
			}
		}
		sendReadyMessage(intent);
	}

	private void sendReadyMessage(Intent updatedintent) {
		Intent intent = new Intent();
		intent.setAction("msgFromDatabase");
		// Limited to this app's package; carries every extra of the incoming intent plus those
		// added here.
		intent.setPackage(getPackageName());
		intent.putExtras(updatedintent);
		sendBroadcast(intent);
	}
}
