/*
 * Runs a sticky background service that listens for GPS fixes and handles at most one every five
 * seconds. Each handled fix goes to GPSHandler, to a new FlitserChecker, and to an ordered
 * broadcast inside this package; the fix time is also written to shared preferences. Data is
 * fetched through DataHandler on the first fix, and again once the device has moved 5000 m or
 * 300000 ms have passed. A countdown restarts whenever the device moves more than 8 m; if it runs
 * out, the service stops itself and broadcasts that GPS stopped. The notification manager,
 * preferences editor and timer are shared across the callbacks.
 */
package com.talravik.flitsersnet.locationservice;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.talravik.flitsersnet.DashboardActivity;
import com.talravik.flitsersnet.R;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitserChecker;
import com.talravik.wingman.targeting.WingmanTargeting;

@SuppressLint("InlinedApi")
public class LocationService extends Service implements LocationListener{
	
	/**
	 * 5000 ms is used both as the minimum update time requested from LocationManager and as the
	 * throttle window in onLocationChanged.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 5;

	/**
	 * Minimum movement, in metres, that is passed to requestLocationUpdates.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private LocationManager lm;
	private GPSHandler gpsHandler;
	private boolean checking;
	/**
	 * The previous handled fix; checkGPSRelevant measures the distance from it.
	 */
	private Location lastLocation;
	private MyCount gpsTimer;
	/**
	 * The fix at which data was last fetched; while it is null, the next fix forces a fetch.
	 */
	private Location lastRefreshedLocation;
	private DataHandler dataHandler = null;
	private long currentTimeLocationChanged = 0l;
	/**
	 * Wall-clock time before which new fixes are ignored; it starts at 0 so that the first fix is
	 * handled.
	 */
	private long timeOutLocationChanged = 0l;
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private NotificationManager notificationManager;
	/**
	 * The same id is used to post the notification and to cancel it.
	 */
	private static final int NOTIFICATION_EX = 1; 
	
	@Override
	  public void onCreate() {	    
	    // Settings and editor must exist before activateGPS writes "gpsactive" and before
	    // startNewTimer reads "timeoutgps".
	    settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    editor = settings.edit();
	    dataHandler = DataHandler.getInstance(null);
	    gpsHandler = GPSHandler.getInstance();
	    FlitserChecker.getInstance(getBaseContext());
	    checking = false;
	    activateGPS();
	    // Starting a timer again here is harmless, because startNewTimer cancels the one that
	    // activateGPS started.
	    startNewTimer();
	  }

	  @Override
	  public IBinder onBind(Intent intent) {
	    // Returning null means the service cannot be bound and can only be started.
	    return null;
	  }
	  
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId) {
		  // With START_STICKY the system recreates the service after killing it, so onCreate
		  // registers for GPS again.
		  return START_STICKY;
	  }
	  
	 
	/**
	 * Posts an ongoing notification that opens DashboardActivity with FLAG_ACTIVITY_CLEAR_TASK;
	 * this method also assigns notificationManager, which later cancel calls rely on.
	 */
	private void setAppActiveNotification(){	
		 final String ns = Context.NOTIFICATION_SERVICE;
		 notificationManager = (NotificationManager) getSystemService(ns);

		 final int icon = R.drawable.ic_notify;
		 CharSequence tickerText = "Flitsers.net actief!";
		 final Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

		 final Context context = getApplicationContext();
		 CharSequence contentTitle = "Flitsers.net";
		 CharSequence contentText = "Flitsers.net actief!";

		 final Intent notificationIntent = new Intent("android.intent.action.MAIN");
		 notificationIntent.setClass(this.getApplicationContext(), DashboardActivity.class);
		 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		 final PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		 notification.flags |= Notification.FLAG_ONGOING_EVENT;

		 notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		 notificationManager.notify(NOTIFICATION_EX, notification);		

	}
	
	@Override
	public void onDestroy() {
		if(lm != null){
			this.lm.removeUpdates(this);	
			this.lm = null;
		}		
		// notificationManager is assigned in setAppActiveNotification, which onCreate reaches through
		// activateGPS.
		notificationManager.cancel(NOTIFICATION_EX);	
		// A timer left running would later stop GPS for a newer instance of the service.
		gpsTimer.cancel();
	}
	
	private long getCurrentTime(){
		return System.currentTimeMillis();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Example: a fix at t=10000 with a timeout of 0 is handled and sets the timeout to 15000;
		// a fix at 12000 is then skipped, and one at 15001 is handled.
		currentTimeLocationChanged = getCurrentTime();
		// handle at most one update per MIN_TIME_BW_UPDATES
		if (currentTimeLocationChanged > timeOutLocationChanged)
		{
			timeOutLocationChanged = getCurrentTime();
			timeOutLocationChanged += MIN_TIME_BW_UPDATES;
			if (this.lm != null || location != null)
			{ 
				// This must run before lastLocation changes, because it compares the new fix with
				// the previous one.
				checkGPSRelevant(location);
				gpsHandler.setLocation(location);
				
				 if(!checking){
					 checking = true;
					 new FlitserChecker().execute(location);
					 checking = false;
				 }
				 
				 sendLocationBroadcast(location);
				long gpsFixTime = location.getTime();
				// disableGPS resets this key to 0.
				editor.putFloat("gpsfix", gpsFixTime);
				editor.commit();
			}
			lastLocation = location;
		}
	}

	
	/**
	 * getRefreshable can fetch data as a side effect; setPackage limits delivery to receivers in
	 * this app.
	 */
	private void sendLocationBroadcast(Location location) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("location", location);
		bundle.putBoolean("refresh", getRefreshable(location));
		Intent i = new Intent("android.intent.action.MAIN").putExtra("bundle", bundle);
		i.setPackage(getPackageName());
		sendOrderedBroadcast(i,null);
		
	}

	/**
	 * Example: the last refresh was 6 km away and 200 s ago, so 6000 > 5000 triggers a fetch. The
	 * first fetch requests only flitsers; later fetches also request files.
	 */
	private boolean getRefreshable(Location location) {
		if(lastRefreshedLocation == null){
			dataHandler.getFlitsers(location.getLatitude(), location.getLongitude(), null);
			lastRefreshedLocation = location;
			sendDataRefreshedBroadcast();
			return true;
		}else if(lastRefreshedLocation.distanceTo(location) > 5000f || location.getTime() - lastRefreshedLocation.getTime() > 300000){
			dataHandler.getFlitsers(location.getLatitude(), location.getLongitude(), null);
			dataHandler.getFiles(location.getLatitude(), location.getLongitude(), null);
			lastRefreshedLocation = location;
			sendDataRefreshedBroadcast();
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Unlike the location broadcast, this intent is not limited to this package.
	 */
	private void sendDataRefreshedBroadcast() {	
		Intent i = new Intent("android.intent.action.DATA").putExtra("refreshed", true);
		sendOrderedBroadcast(i,null);
	}

	/**
	 * Example: a 5 m move leaves the countdown running, while a 9 m move restarts it, so a device
	 * that stays still lets the timeout expire.
	 */
	private void checkGPSRelevant(Location location) {
		if(lastLocation != null){
			float distance = location.distanceTo(lastLocation);
			if(distance > 8){
				startNewTimer();
			}
		}
		lastLocation = location;
	}
	@Override
	public void onProviderDisabled(String provider) {
		// When the GPS provider is switched off, the service shuts down.
		notificationManager.cancel(NOTIFICATION_EX);
		disableGPS();
	}

	@Override
	public void onProviderEnabled(String provider) {	
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	
	
	/**
	 * The notification is posted first so that notificationManager is set. The last known fix, if
	 * there is one, is passed to WingmanTargeting at once, without waiting for a new update.
	 */
	private void activateGPS() {
		setAppActiveNotification();
		System.out.println("activeGPS");
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
		startNewTimer();
		dataHandler.playSound(this, R.raw.sound_gps);
		editor.putBoolean("gpsactive", true);
		editor.commit();
		Location lastKnown = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(lastKnown != null){
			System.out.println("lastKnown != null");
			WingmanTargeting.getInstance(this).addLocation(lastKnown);
		}
	}
	
	/**
	 * stopSelf leads to onDestroy, which removes the GPS updates and cancels the timer.
	 */
	private void disableGPS() {
		stopSelf();
		editor.putBoolean("gpsactive", false);
		editor.putFloat("gpsfix", 0);
		editor.commit();
		notificationManager.cancel(NOTIFICATION_EX);
	}


        
	private void startNewTimer(){
		if(gpsTimer != null)
			gpsTimer.cancel();		
		// The timeout is stored as a string in milliseconds, with 300000 as the default; a value
		// that is not a number makes Long.parseLong throw.
		final long gpsTimeout = Long.parseLong(settings.getString("timeoutgps", "300000"));
		// The interval equals the duration, so the work is done in onFinish.
		gpsTimer = new MyCount(gpsTimeout,gpsTimeout);
		gpsTimer.start();
	}
	
	public class MyCount extends CountDownTimer{

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The service is stopped first, and then listeners are told that GPS stopped and that
			// labels need updating.
			disableGPS();
			sendGPSStoped();
			sendUpdateLabelsMessage();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
		
	}
	
	
	/**
	 * This uses the same action as the location broadcast; receivers tell the two apart by the
	 * "Service" extra instead of the "bundle" extra.
	 */
	public void sendGPSStoped(){
		Intent i = new Intent("android.intent.action.MAIN");
		i.putExtra("Service", "Stoped");
		sendOrderedBroadcast(i, null);
	}
	
	   /**
	    * Sent as a normal broadcast, not an ordered one, with its own action string.
	    */
	   private void sendUpdateLabelsMessage()
		{
			Intent intent = new Intent();
			
			intent.setAction("msgFromLocationService");
			
			sendBroadcast(intent);
		}
}
