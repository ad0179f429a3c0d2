/*
 * Keeps one shared cache of flitser and file locations fetched through FlitsersParser and hands
 * filtered views of it to the screens. The arrays are filled lazily on first request and then
 * replaced by refreshData. A Timer runs refreshData every five minutes while the "gpsactive"
 * preference is set, and checkIfGPSFixed runs it when a GPS fix first appears. Each refresh
 * updates the data date and last-updated stamps, then broadcasts "android.intent.action.DATA". The
 * static context is replaced by each non-null getInstance call and by playSound, and is the one
 * used for that broadcast and for sound playback. Smaller helpers record alert times, play raw
 * sounds and pass visit and user-name calls to DatabaseHelper.
 */
package com.talravik.flitsersnet.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.talravik.flitsersnet.filelocation.FileLocation;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;
import com.talravik.flitsersnet.locationservice.GPSHandler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DataHandler {
	private static Context _context;
	private static DataHandler _sharedInstance = null;
	private String nearestRoad = "", date = "";
	// Volatile: the refresh timer's thread replaces these arrays while the UI thread reads them.
	private volatile FlitsLocation[] flitsLocations;
	private FlitsLocation lastFired = null;
	private String flitsersUpdated = "";
	private String filesUpdated = "";
	private volatile FileLocation[] fileLocations;
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean enableGPSDirectly = true;
	private SharedPreferences settings;
	/**
	 * Both hold the "gpsfix" preference value seen at the last empty filter result and are used to
	 * choose the placeholder text.
	 */
	private float lastFlitserLocationTime = 0;
	private float lastFileLocationTime = 0;
	private boolean refreshable = false;
	private boolean gpsFixedLastTime = false;
	/**
	 * Maps an alert key to the value last given to putAlertFired; absent keys read as 0.
	 */
	private HashMap<String, Long> firedAlerts = new HashMap<String, Long>();
	private FlitsersParser flitsersParser = FlitsersParser.getInstance();
	private DataRefreshTask dataRefreshTask = new DataRefreshTask();

	private DataHandler(Context context) {
		Timer dataTimer = new Timer();
		// The first run comes after 500 ms, then every 5 * 60 * 1000 = 300000 ms, on the Timer's
		// own thread.
		dataTimer.schedule(dataRefreshTask, 500, 5 * (60 * 1000));
		this.settings = PreferenceManager.getDefaultSharedPreferences(context);
		_context = context;
	}

	public static DataHandler getInstance(Context context) {
		// The first call builds the timer and reads preferences from its context; later non-null
		// contexts only replace the static one.
		if (_sharedInstance == null)
			_sharedInstance = new DataHandler(context);
		if (context != null) {
			_context = context;
		}
		return _sharedInstance;
	}

	public void checkIfGPSFixed(double lat) {
		// A latitude of exactly 0 counts as no fix. Data is refreshed only on the change from no
		// fix to a fix, so latitudes 0, 52.1, 52.2 refresh once, at 52.1.
		if (lat != 0) {
			if (gpsFixedLastTime == false) {
				refreshData();
				gpsFixedLastTime = true;
			}
		} else {
			gpsFixedLastTime = false;
		}
	}

	public FlitsLocation[] getFlitsers(double lat, double lon, FlitsParserNotifier notifier) {
		// Fetched only while nothing is cached. Later calls return the cached array whatever the
		// coordinates, until refreshData replaces it.
		if (flitsLocations == null)
			flitsLocations = flitsersParser.getFlitsers(lat, lon, notifier);
		checkIfGPSFixed(lat);
		return flitsLocations;
	}

	public FileLocation[] getFiles(double lat, double lon, FlitsParserNotifier notifier) {
		if (fileLocations == null)
			fileLocations = flitsersParser.getFiles(lat, lon, notifier);
		return fileLocations;
	}

	/**
	 * Set the last updated date for flitsers.
	 */
	private void setFlitsersLastUpdated() {
		Calendar today = Calendar.getInstance();
		String date = getCurrentDate();
		if (date.length() > 1) {
			String minutes = today.get(Calendar.MINUTE) + "";
			if (minutes.length() < 2) {
				minutes = "0" + minutes;
			}
			// Keeps the date from its sixth character on and adds the hour and a zero-padded
			// minute, so 9 h 5 min gives "9:05"; the hour itself is not padded. Nothing changes
			// when the date is empty or one character long.
			flitsersUpdated = getCurrentDate().substring(5) + " " + today.get(Calendar.HOUR_OF_DAY) + ":" + minutes;
		}
	}

	/**
	 * Set the last updated date for files.
	 */
	private void setFilesLastUpdated() {
		Calendar today = Calendar.getInstance();
		String date = getCurrentDate();
		if (date.length() > 1) {
			String minutes = today.get(Calendar.MINUTE) + "";
			if (minutes.length() < 2) {
				minutes = "0" + minutes;
			}
			// Uses the same format as setFlitsersLastUpdated.
			filesUpdated = getCurrentDate().substring(5) + " " + today.get(Calendar.HOUR_OF_DAY) + ":" + minutes;
		}
	}

	public String getNearestRoad(double lat, double lon) {
		return getNewRoad(lat, lon);
	}

	// Get the current road.
	public String getNewRoad(double lat, double lon) {
		// Unlike the date, the road is asked of the parser on every call.
		nearestRoad = flitsersParser.getNearestRoad(lat, lon);
		return nearestRoad;
	}

	public String getCurrentDate() {
		// The date is fetched once and cached; getNewCurrentDate and refreshData replace it.
		if (date == "")
			date = getNewCurrentDate();
		return date;
	}

	public String getNewCurrentDate() {
		date = flitsersParser.getDate();
		return date;
	}

	public long getAlertFired(String key) {
		// 0 means no alert has been recorded for the key.
		return (firedAlerts.get(key) == null ? 0 : firedAlerts.get(key));
	}

	public void putAlertFired(String key, long value) {
		firedAlerts.put(key, value);
	}

	/**
	 * Get the files for the current road.
	 */
	public FileLocation[] filterFiles(String road, Context context, FlitsParserNotifier notifier) {
		if (fileLocations == null) {
			fileLocations = getFiles(0, 0, notifier);
		}
		// One read of the field, so a refresh on the timer thread can't swap the array mid-loop.
		FileLocation[] fileLocations = this.fileLocations;

		int i = 0, j;
		int index = 0;
		FileLocation[] files = new FileLocation[i];

		if (fileLocations != null) {
			for (i = 0; i < fileLocations.length; i++) {
				// A one-character road matches every location whose road contains it; a longer
				// road must match exactly. An empty road never adds anything, because of the check
				// below.
				if (road.length() == 1 && fileLocations[i].getWeg().contains(road) || fileLocations[i].getWeg().equals(road)) {
					if (road.equals("") == false) {
						// Copy array to temporary one
						FileLocation[] temp = files;
						// Increase the new array size by 1.
						files = new FileLocation[temp.length + 1];
						// index always equals temp.length here, so the new entry lands in the slot
						// just added.
						for (j = 0; j < temp.length; j++) {
							files[j] = temp[j];
						}
						// Add the file to the new array.
						files[index] = fileLocations[i];
						index++;
					}
				}
			}
		}
		if (files.length == 0) { // Empty? Then add an empty FileLocation
			files = new FileLocation[1];
			FileLocation temp = new FileLocation();

			// The placeholder reads "Geen files" when the "gpsfix" value is positive and the
			// current value minus the previous one is below 30 * 1000. For example, 100000 then
			// 120000 gives a difference of 20000. Otherwise it says no files are known on the
			// current road, and the value is stored for the next comparison.
			float currentFileLocationTime = PreferenceManager.getDefaultSharedPreferences(context).getFloat("gpsfix", 0);

			if (currentFileLocationTime > 0 && currentFileLocationTime - lastFileLocationTime < 30 * 1000) {
				temp.setDesc("Geen files");
			} else {
				temp.setDesc("Geen files bekend op huidige weg");
			}
			lastFileLocationTime = currentFileLocationTime;
			files[0] = temp;
		}

		return files;
	}

	public FlitsLocation[] filterFlitsers(Context context, String road, int region, FlitsParserNotifier notifier) {
		if (flitsLocations == null)
			flitsLocations = getFlitsers(0, 0, notifier);
		FlitsLocation[] flitsLocations = this.flitsLocations; // one read, as in filterFiles

		int i = 0, j;
		FlitsLocation[] flitsers = new FlitsLocation[i];
		int tempCounter = 0;
		if (flitsLocations != null && flitsLocations.length != 0) {
			for (i = 0; i < flitsLocations.length; i++) {
				// A location is kept when its road matches as in filterFiles, when its region
				// equals the given one, or always when region is 5 and the road is "non". Unlike
				// filterFiles, an empty road can still match through the region.
				if ((road.length() == 1 && flitsLocations[i].getWeg().contains(road)) || (road.length() > 1 && flitsLocations[i].getWeg().equals(road)) || flitsLocations[i].getRegion() == region || (region == 5 && road.equals("non"))) {
					// Copy array to temporary one
					FlitsLocation[] temp = flitsers;
					// Increase the new array size by 1.
					flitsers = new FlitsLocation[temp.length + 1];
					for (j = 0; j < temp.length; j++) {
						flitsers[j] = temp[j];
					}
					// Add the FlitsLocation to the new array.
					flitsers[tempCounter] = flitsLocations[i];
					tempCounter++;
				}
			}
			if (flitsers.length == 0) { // Empty? Then add an empty FlitsLocation
				flitsers = new VariabelFlitser[1];
				VariabelFlitser temp = new VariabelFlitser();

				// Without a context the preference can't be read, so the short text is used and
				// the stored time is left unchanged.
				if (context != null) {
					float currentFlitserLocationTime = PreferenceManager.getDefaultSharedPreferences(context).getFloat("gpsfix", 0);

					if (currentFlitserLocationTime > 0 && currentFlitserLocationTime - lastFlitserLocationTime < 30 * 1000) {
						temp.setExtra("Geen flitsers");
					} else {
						temp.setExtra("Geen flitsers bekend op huidige weg");
					}

					lastFlitserLocationTime = currentFlitserLocationTime;
				} else {
					temp.setExtra("Geen flitsers");
				}

				flitsers[0] = temp;
			}
			return flitsers;
		} else {
			// A missing or empty cache yields a single "Geen flitsers" placeholder without
			// touching the stored time.
			flitsers = new VariabelFlitser[1];
			VariabelFlitser temp = new VariabelFlitser();
			temp.setExtra("Geen flitsers");
			flitsers[0] = temp;
			return flitsers;
		}
	}

	public FlitsLocation getFlitsItem(String ID) {
		FlitsLocation[] flitsLocations = this.flitsLocations; // one read, as in filterFiles
		// Returns the first location with an equal ID, or null when none match.
		for (int i = 0; i < flitsLocations.length; i++) {
			if (flitsLocations[i].getID().equals(ID)) {
				return flitsLocations[i];
			}
		}
		return null;
	}

	public int getVisits(Context context) {
		// Each call opens a new DatabaseHelper for the given context.
		DatabaseHelper myDbHelper = new DatabaseHelper(context);
		return myDbHelper.getVisits();
	}

	public void increaseVisits(Context context) {
		DatabaseHelper myDbHelper = new DatabaseHelper(context);
		myDbHelper.increaseVisits();
	}

	/**
	 * Reads the "message" of an "error" object first. If that fails, it reads "result" from the
	 * object under key "0". If both fail, the second exception's text is returned instead.
	 */
	public String checkResponse(JSONObject postData, Context context) {
		String returnString;
		try {
			JSONObject json = postData.getJSONObject("error");
			Log.d("response", json.getString("message"));
			returnString = json.getString("message");
		} catch (Exception e) {
			Log.v("response", e.toString());
			JSONObject json;
			try {
				json = postData.getJSONObject("0");
				Log.d("response", json.getString("result"));
				returnString = json.getString("result");
			} catch (Exception f) {
				returnString = f.toString();
				Log.v("response", f.toString());
			}
		}
		return returnString;

	}

	/**
	 * Retrieves the directions for a road.
	 */
	public List<String> getDirectionArray(String roadNumber, Context context) {
		DatabaseHelper myDbHelper = new DatabaseHelper(context);
		return myDbHelper.getDirectionArray(roadNumber);
	}

	/**
	 * Check for a user name
	 */
	public boolean checkUserName(Context context) {
		DatabaseHelper myDbHelper = new DatabaseHelper(context);
		return myDbHelper.checkUserName();
	}

	/**
	 * Handling user data currently only counts a visit.
	 */
	public void handleUserData(Context context) {
		this.increaseVisits(context);
	}

	/**
	 * Set a user name
	 */
	public void putUserName(String userName, Context context) {
		DatabaseHelper myDbHelper = new DatabaseHelper(context);
		myDbHelper.putUserName(userName);
	}

	public void playSound(Context context, int sound) {
		// The task reads the static context, so this call points it at the caller's context.
		_context = context;
		SoundTask task = new SoundTask();
		task.execute(sound);
	}

	protected class SoundTask extends AsyncTask<Integer, Void, Void> {
		@Override
		protected Void doInBackground(Integer... params) {
			// Runs on a background thread. The one shared MediaPlayer is reset, so a new sound
			// cuts off any sound still playing.
			AssetFileDescriptor afd = _context.getResources().openRawResourceFd(params[0]);
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				AudioManager amanager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Raises the music stream to its maximum before playback and leaves it there.
				amanager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
					}
				});
				afd.close();
			} catch (Exception e) {
				// A failure is logged with the resource id, and that sound is skipped.
				Log.e("DataHandler", "could not play sound " + params[0], e);
			}
			return null;
		}
	}

	public void putLastFired(FlitsLocation flitser) {
		this.lastFired = flitser;
	}

	// Getters
	public FlitsLocation getLastFired() {
		return lastFired;
	}

	public String getFilesUpdated() {
		return filesUpdated;
	}

	public String getFlitsersUpdated() {
		return flitsersUpdated;
	}

	public Context getContext() {
		return _context;
	}

	public boolean getEnableGPSDirectly() {
		return enableGPSDirectly;
	}

	public void setEnableGPSDirectly(boolean value) {
		this.enableGPSDirectly = value;
	}

	public boolean getRefreshable() {
		// A one-shot flag: a true reading clears it, so only the first caller after it is set sees
		// true.
		if (refreshable == true) {
			refreshable = false;
			return true;
		}
		return false;
	}

	// Task to get the data
	private void refreshData() {
		// Without a known location, the parser is asked for coordinates 0, 0.
		Location loc = GPSHandler.getLocation();
		if (loc != null) {
			flitsLocations = flitsersParser.getFlitsers(loc.getLatitude(), loc.getLongitude(), null);
			fileLocations = flitsersParser.getFiles(loc.getLatitude(), loc.getLongitude(), null);
		} else {
			flitsLocations = flitsersParser.getFlitsers(0, 0, null);
			fileLocations = flitsersParser.getFiles(0, 0, null);
		}
		// The date of the data just fetched, so the last-updated stamps follow a change of day.
		getNewCurrentDate();
		setFilesLastUpdated();
		setFlitsersLastUpdated();
		// Sent as an ordered broadcast through the static context, which is whichever context was
		// set last.
		Intent refreshIntent = new Intent("android.intent.action.DATA").putExtra("refreshed", true);
		_context.sendOrderedBroadcast(refreshIntent, null);
	}

	class DataRefreshTask extends TimerTask {
		@Override
		public void run() {
			// Refreshes only while the "gpsactive" flag set by ClickListener is on; the timer
			// keeps firing either way.
			boolean isGPSEnabled = settings.getBoolean("gpsactive", false);
			if (isGPSEnabled) {
				refreshData();
			}
		}
	}

}
