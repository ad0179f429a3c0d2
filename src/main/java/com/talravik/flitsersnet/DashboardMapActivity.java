/*
 * Runs the map dashboard screen: it hosts a map fragment, shows the current road and speed, and
 * lets the user toggle GPS tracking, add or change speed cameras, and open the list, file and
 * settings screens. Position updates arrive as broadcasts, go through messageReceived into the
 * text views, and may reload the camera data through DataHandler. The GPS state lives in the
 * shared preference "gpsactive", which the menu toggle, the menu rebuild, onResume and
 * onBackPressed all read or write. The options menu is rebuilt on every resume, every position
 * update and every 20 seconds from a timer, and each rebuild sets the GPS icon and the visibility
 * of the road and speed views. Receivers registered in onResume are unregistered in onPause, so
 * those two calls must stay paired.
 */
package com.talravik.flitsersnet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.MapsInitializer;
import com.talravik.flitsersnet.actionbar.SharedActionBar;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitsParserNotifier;
import com.talravik.flitsersnet.data.RestMethods;
import com.talravik.flitsersnet.data.RestNotifier;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;
import com.talravik.flitsersnet.flitslocation.VasteFlitser;
import com.talravik.flitsersnet.locationservice.GPSHandler;
import com.talravik.flitsersnet.locationservice.LocationService;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DashboardMapActivity extends SherlockFragmentActivity implements
		OnActivityCommunicationListener,
		OnSharedPreferenceChangeListener {

	/**
	 * These match the values of Configuration.ORIENTATION_LANDSCAPE (2) and ORIENTATION_PORTRAIT
	 * (1), so they are compared directly with configuration.orientation.
	 */
	private static final int ORIENTATION_LANDSCAPE = 2;
	private static final int ORIENTATION_PORTRAIT = 1;

	/**
	 * Replaced with a new instance in every onResume and unregistered in onPause; it turns
	 * location broadcasts into messageReceived calls.
	 */
	private BroadcastReceiver locationServiceReceiver;
	/**
	 * Replaced with a new instance in every onResume; it opens a popup for each matching
	 * broadcast.
	 */
	private BroadcastReceiver popupReceiver;
	private TextView roadnumber;
	private TextView speed;
	private TextView kmperu;
	private GPSHandler gpsHandler;
	private SharedPreferences settings;
	/**
	 * Shared editor whose puts build up until some method calls commit, so a put without its own
	 * commit is saved by the next commit anywhere in the class; onSharedPreferenceChanged replaces
	 * it.
	 */
	private Editor editor;
	/**
	 * Holds the result of the last getFlitsers call: first for coordinates 0,0 in onCreate, then
	 * around the current fix when a location bundle asks for a refresh.
	 */
	private FlitsLocation[] allFlitsers;
	private FlitsParserNotifier notifier;
	private Tracker tracker;
	private LinearLayout mapview;
	private GoogleMapFragment googleMap;
	private DataHandler dataHandler = null;
	private final int HOME_BUTTON_ID = android.R.id.home;
	/**
	 * Created on the UI thread, so the timer's messages run invalidateOptionsMenu there instead of
	 * on the timer thread.
	 */
	private Handler uiThreadHandler;
	/**
	 * Started in checkIFGPSStillNeedsToBeActivated and cancelled in onDestroy.
	 */
	private Timer timerForGPS;
	private SharedActionBar actionBar;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.map);

		// The location view layout is set from the starting orientation before the view fields are
		// looked up; onConfigurationChanged repeats this on rotation.
		if (this.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
			setCurrentLocationViewToLandscape();
		}

		if (this.getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT) {
			setCurrentLocationViewToPortrait();
		}
		mapview = (LinearLayout) findViewById(R.id.mapView);

		this.gpsHandler = GPSHandler.getInstance();

		// get the dataHandler
		this.dataHandler = DataHandler.getInstance(this);

		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();
		// This put has no commit of its own; it is saved by the first later commit, such as the
		// one in initSettingsMenu during onResume.
		this.editor.putBoolean("followposition", true);

		if (allFlitsers == null) {
			// There is no position yet, so the first load asks for coordinates 0,0;
			// messageReceived reloads around the real position.
			this.allFlitsers = this.dataHandler.getFlitsers(0, 0, this.notifier);
		}

		Map<String, String> tabParams = new HashMap<String, String>();
		tabParams.put("Activity", "DashboardMap");
		FlurryAgent.logEvent("Activity_switched", tabParams, false);

		EasyTracker.getInstance().setContext(this);

		tracker = EasyTracker.getTracker();

		// initViews binds the road, speed and km/h fields that the menu and the location handling
		// use later, so it must run before any of them.
		initViews();
		fetchIntent();

		initGoogleMaps();

		// Starts the periodic menu refresh last, once the views and map the menu touches are in
		// place.
		checkIFGPSStillNeedsToBeActivated();
	}

	/*
	 * Logs the hash of the signing key, as needed for Google Maps
	 */
	private void getShaKey() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo("com.talravik.flitsersnet",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.v("error", "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {

			e.printStackTrace();
		}
	}

	private void checkIFGPSStillNeedsToBeActivated() {
		// A Handler made with no arguments uses the looper of the thread that creates it, which is
		// the UI thread here because onCreate calls this method.
		uiThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				invalidateOptionsMenu();
			}
		};

		timerForGPS = new Timer();
		// The timer first fires after 20 seconds and then every 20 seconds. Each tick posts a
		// message, and the handler rebuilds the options menu so the GPS icon switches between
		// no-fix and active as the last known road appears.
		timerForGPS.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = "disableGPS";
				uiThreadHandler.sendMessage(msg);
			}
		}, 20 * 1000, 20 * 1000);
	}

	private void initGoogleMaps() {

		// Adds a new GoogleMapFragment into the googleMapView container. The menu handler keeps
		// the googleMap reference to pass GPS on/off changes to it.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		this.googleMap = new GoogleMapFragment();
		ft.add(R.id.googleMapView, googleMap);
		ft.commit();

		try {
			// Any exception while the Maps library initialises is printed, and the activity
			// carries on with its creation.
			MapsInitializer.initialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public Context onDataHandlerReceive() {
		return getApplicationContext();
	}

	@Override
	public void onPinClicked(FlitsLocation flitslocation) {
		// Shows a popup for the tapped pin. Only the add and change callbacks do anything; both
		// forward to the REST helpers further down.
		new PopupDialog(new DialogNotifier() {

			@Override
			public void onShowingPopup(JSONObject postdata, Context context) {}

			@Override
			public void onAddingToBackend(String roadnumber, String hmP,
					String direction, Context context) {
				postNewSpeedCamera(roadnumber, hmP, direction, context);
			}

			@Override
			public void onClickOfConfirmBtn(String flitslocationID,
					Context context) {}

			@Override
			public void onClickOfDeclineBtn(String flitslocationID,
					Context context) {}

			@Override
			public void onShowingDialog() {}

			@Override
			public void onClickOfChangeBtn() {}

			@Override
			public void onChangingSpeedCamToBackend(String pk, String roadNr,
					String hmP, String direction, Context context) {
				changeNewSpeedCamera(pk, roadNr, hmP, direction, context);
			}

			@Override
			public void onClickOfNextBtn() {}

			@Override
			public void onClickOfReportBtn() {}

		}, this, false, flitslocation, getResources().getConfiguration().orientation);
	}

	/*
	 * Initialize the views to show the data etc.
	 */
	private void initViews() {
		roadnumber = (TextView) findViewById(R.id.map_roadnumber);
		speed = (TextView) findViewById(R.id.map_speed);
		kmperu = (TextView) findViewById(R.id.kmperu);

		Button listButton = (Button) findViewById(R.id.list_button);
		listButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The list and file buttons open their screens on top of this one without
				// finishing it.
				Intent intent = new Intent(getBaseContext(), FlitsersActivity.class);
				startActivity(intent);
			}
		});

		Button fileButton = (Button) findViewById(R.id.file_button);
		fileButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), FilesActivity.class);
				startActivity(intent);
			}
		});
		// Disable window animations
		getWindow().setWindowAnimations(0);

	}

	/**
	 * Opens a popup straight away when the starting intent carries a location under "item". Any
	 * object that is not a VariabelFlitser is cast to VasteFlitser. Any exception, including a
	 * failed cast, is dropped, and then no popup is shown.
	 */
	private void fetchIntent() {
		try {
			FlitsLocation temp = getIntent()
					.getParcelableExtra("item");
			if (temp != null) {
				if (temp instanceof VariabelFlitser) {
					VariabelFlitser variabelFlitser = (VariabelFlitser) temp;
					new PopupDialog(new DialogNotifier() {

						@Override
						public void onShowingPopup(JSONObject postdata, Context context) {}

						@Override
						public void onAddingToBackend(String roadnumber, String hmP,
								String direction, Context context) {}

						@Override
						public void onClickOfConfirmBtn(String flitslocationID,
								Context context) {}

						@Override
						public void onClickOfDeclineBtn(String flitslocationID,
								Context context) {}

						@Override
						public void onShowingDialog() {}

						@Override
						public void onClickOfChangeBtn() {}

						@Override
						public void onChangingSpeedCamToBackend(String pk,
								String roadNr, String hmP, String direction,
								Context context) {}

						@Override
						public void onClickOfNextBtn() {}

						@Override
						public void onClickOfReportBtn() {}
						
					}, this, false, variabelFlitser, getResources().getConfiguration().orientation);
				} else {
					VasteFlitser vasteFlitser = (VasteFlitser) temp;
					new PopupDialog(new DialogNotifier() {

						@Override
						public void onShowingPopup(JSONObject postdata, Context context) {}

						@Override
						public void onAddingToBackend(String roadnumber, String hmP,
								String direction, Context context) {}

						@Override
						public void onClickOfConfirmBtn(String flitslocationID,
								Context context) {}

						@Override
						public void onClickOfDeclineBtn(String flitslocationID,
								Context context) {}

						@Override
						public void onShowingDialog() {}

						@Override
						public void onClickOfChangeBtn() {}

						@Override
						public void onChangingSpeedCamToBackend(String pk,
								String roadNr, String hmP, String direction,
								Context context) {}

						@Override
						public void onClickOfNextBtn() {}

						@Override
						public void onClickOfReportBtn() {}
						
					}, this, false, vasteFlitser, getResources().getConfiguration().orientation);
				}
			}
		} catch (Exception ex) {
			// Just ignore
		}
	}

	/**
	 * Returns true only when the active network is mobile or Wi-Fi and that network type is in
	 * state CONNECTED. It returns false when there is no active network, when the type is
	 * something else, and for any other state, such as CONNECTING.
	 */
	public final boolean isInternetAvailable() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			Log.d("Dashboard", "no mobilenetwork available!");
		}

		else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			Log.d("Dashboard", "mobile" + cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
				return true;
			} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.DISCONNECTED) {
				return false;
			}

		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			Log.d("Dashboard", "wifi" + cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));

			if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
				return true;
			} else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.DISCONNECTED) {
				return false;
			}
		}
		return false;
	}

	/*
	 * Create options menu for ActionBar
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// When offline, returning false means no menu is shown at all, and the screen-on and
		// visibility updates below are skipped for that rebuild.
		if (isInternetAvailable()) {
			getSupportMenuInflater().inflate(R.menu.map_activity, menu);

			// Each menu rebuild brings the GPS icon, the keep-screen-on flag and the road and
			// speed views in line with the stored "gpsactive" value.
			if (settings.getBoolean("gpsactive", false)) {
				/* GPS is active */
				MenuItem item = menu.findItem(R.id.gps);
				// A null last known road means no position has been matched to a road yet, so the
				// no-fix icon is shown.
				if (LastKnownLocation.getLastKnownRoad() == null) {
					item.setIcon(R.drawable.gps_active_no_fix);
				} else {
					item.setIcon(R.drawable.gps_active);
				}
				mapview.setKeepScreenOn(true);
				roadnumber.setVisibility(View.VISIBLE);
				speed.setVisibility(View.VISIBLE);
				kmperu.setVisibility(View.VISIBLE);
				editor.putBoolean("screenstate", true);
			} else {
				/* GPS is inactive */
				roadnumber.setVisibility(View.INVISIBLE);
				speed.setVisibility(View.INVISIBLE);
				kmperu.setVisibility(View.INVISIBLE);
				mapview.setKeepScreenOn(false);
				editor.putBoolean("screenstate", false);
			}
			editor.commit();
			return super.onCreateOptionsMenu(menu);
		}
		return false;

	}

	/*
	 * Deal with click events in the options menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Resources res = this.getResources();
		Drawable draw = res.getDrawable(R.drawable.gps_inactive);
		// This local editor hides the field of the same name, so the commit at the end of the GPS
		// case saves only the changes made here.
		Editor editor = settings.edit();

		switch (item.getItemId()) {
			case HOME_BUTTON_ID : {
				// Going home starts the dashboard screen and finishes this one, so back does not
				// return to the map.
				Intent intent = new Intent(this, DashboardActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
			case R.id.gps: {
				// Turning GPS off stops LocationService and tells the map fragment. Any exception
				// from those calls or from analytics is dropped, and the preferences and views are
				// updated anyway.
				if (settings.getBoolean("gpsactive", false)) {
					/* GPS is active - deactivate it */
					Intent service = new Intent(this, LocationService.class);
					try {
						stopService(service);
						googleMap.onGPSChange(false);
						tracker.trackEvent("ui_action", "button_press",
								"gps_deactivated", null);
						FlurryAgent.logEvent("gps_deactivated");
					} catch (Exception ex) {}

					draw = res.getDrawable(R.drawable.gps_inactive);
					mapview.setKeepScreenOn(false);
					editor.putBoolean("screenstate", false);
					editor.putBoolean("gpsactive", false);
					roadnumber.setVisibility(View.INVISIBLE);
					speed.setVisibility(View.INVISIBLE);
					kmperu.setVisibility(View.INVISIBLE);
					editor.putBoolean("gpsactive", false);
				} else if (GPSHandler.checkGPS(this)) {
					if (!settings.getBoolean("gpsactive", false)) {
						/* GPS is inactive - activate it */
						startService(new Intent(this, LocationService.class));
						googleMap.onGPSChange(true);
						// Plays a sound when tracking starts.
						dataHandler.playSound(this, R.raw.sound_gps);

						if (LastKnownLocation.getLastKnownRoad() == null) {
							draw = res.getDrawable(R.drawable.gps_active_no_fix);
						} else {
							draw = res.getDrawable(R.drawable.gps_active);
						}
						mapview.setKeepScreenOn(true);
						editor.putBoolean("screenstate", true);
						editor.putBoolean("gpsactive", true);
						roadnumber.setVisibility(View.VISIBLE);
						speed.setVisibility(View.VISIBLE);
						kmperu.setVisibility(View.VISIBLE);
						editor.putBoolean("gpsactive", true);
						tracker.trackEvent("ui_action", "button_press",
								"gps_activated", null);
						FlurryAgent.logEvent("gps_activated");
					}
				} else {
					this.gpsHandler.buildAlertMessageNoGps(this);
				}
				// The icon is set on the item that was tapped, without waiting for the next menu
				// rebuild.
				item.setIcon(draw);
				editor.commit();
				return true;
			}
			case R.id.add: {
				Context con = getApplicationContext();

				// The dialog is built with the application context, but the add/change screen is
				// handed this activity.
				PopupDialog dialog = new PopupDialog(con);

				dialog.addOrChangeSpeedCameraScreen(new DialogNotifier() {

					@Override
					public void onShowingPopup(JSONObject postdata, Context context) {}

					@Override
					public void onAddingToBackend(String roadnumber, String hmP,
							String direction, Context context) {
						postNewSpeedCamera(roadnumber, hmP, direction, context);
						tracker.trackEvent("ui_action", "button_press",
								"addflitser_button", null);
						FlurryAgent.logEvent("addFlitser_pressed");
					}

					@Override
					public void onClickOfConfirmBtn(String flitslocationID,
							Context context) {}

					@Override
					public void onClickOfDeclineBtn(String flitslocationID,
							Context context) {}

					@Override
					public void onShowingDialog() {}

					@Override
					public void onClickOfChangeBtn() {}

					@Override
					public void onChangingSpeedCamToBackend(String pk,
							String roadNr, String hmP, String direction,
							Context context) {
						changeNewSpeedCamera(pk, roadNr, hmP, direction, context);
					}

					@Override
					public void onClickOfNextBtn() {}

					@Override
					public void onClickOfReportBtn() {}

				}, this, null, getResources().getConfiguration().orientation);
				return true;
			}
			case R.id.preferences: {
				Intent preferences_intent = new Intent(this,
						SettingsActivity.class);
				startActivity(preferences_intent);
				// The change listener is registered only after the settings screen has been opened
				// from this menu, so before that onSharedPreferenceChanged is never called.
				settings.registerOnSharedPreferenceChangeListener(this);
				return true;
			}
			case R.id.viewmenu:
				showMapsettingsDialog();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Only pk, hmP and the context go to RestMethods.changeSpeedCamera. When the result arrives,
	 * the server message is checked and shown in a popup; the success text "Flitser gewijzigd" is
	 * replaced by a thank-you message.
	 */
	private void changeNewSpeedCamera(final String pk, String roadNr,
			String hmP, String direction, final Context context) {

		RestMethods.changeSpeedCamera(new RestNotifier() {

			@Override
			public void loadingStarted() {
			}

			@Override
			public void loadingDone(JSONObject postdata) {
				// The popup uses the context passed in by the dialog callback, not this activity.
				PopupDialog popup = new PopupDialog(context);
				String response = dataHandler.checkResponse(postdata, context);
				if (response.equals("Flitser gewijzigd")) {
					response = "Bedankt voor je wijziging!";
				}
				popup.showResponse(null, response, context);

			}

			@Override
			public void loadingFailed() {
			}

		}, pk, hmP, context);

	}

	/*
	 * Add a new speed camera when the user clicks the OK- button from the
	 * addflitser dialog
	 */
	private void postNewSpeedCamera(String roadNr, String hmP,
			String direction, final Context context) {
		try {
			RestMethods.postSpeedCamera(new RestNotifier() {

				@Override
				public void loadingStarted() {
				}

				@Override
				public void loadingDone(JSONObject postdata) {
					PopupDialog popup = new PopupDialog(context);
					String response = dataHandler.checkResponse(postdata, context);
					if (response.equals("Flitser aangemeld")) {
						response = "Bedankt voor je aanmelding!";
					}
					popup.showResponse(null, response, context);

				}

				@Override
				public void loadingFailed() {
				}

			}, this, roadNr, hmP, direction);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*
	 * Initialize the preferences
	 */
	private void initSettingsMenu() {
		// "appactive" is true between onResume and onPause.
		editor.putBoolean("appactive", true);

		/* Check if the screen has to be set to on */
		if (settings.getBoolean("screen_on", true)) {

			mapview.setKeepScreenOn(true);
		} else {
			mapview.setKeepScreenOn(false);
		}

		/*
		 * If gps was activated, (re)start the location service
		 */
		if (settings.getBoolean("gpsactive", false)) {
			startService(new Intent(this, LocationService.class));
			editor.putBoolean("gpsactive", true);
		}
		editor.commit();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shows the last road at once, without waiting for the next location broadcast.
		if (LastKnownLocation.getLastKnownRoad() != null) {
			roadnumber.setText(LastKnownLocation.getLastKnownRoad());
		}

		/* Init preferences */
		initSettingsMenu();

		if (this.actionBar == null) {
			this.actionBar = new SharedActionBar(this);
		}
		this.actionBar.setIcon(R.drawable.dashboard_mijn_weg);

		// Rebuilds the menu so that the icon and views match the preferences initSettingsMenu has
		// just applied.
		this.invalidateOptionsMenu();
		popupReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(final Context context, Intent intent) {
				// Each broadcast with action "android.intent.action.POPUP" opens a popup for the
				// FlitsLocation in its "item" extra. The add and change callbacks go to the same
				// REST helpers as the menu.
				new PopupDialog(new DialogNotifier() {

					@Override
					public void onShowingPopup(JSONObject postdata, Context context) {}

					@Override
					public void onAddingToBackend(String roadNr, String hmP,
							String direction, Context context) {
						postNewSpeedCamera(roadNr, hmP, direction, context);
						tracker.trackEvent("ui_action", "button_press",
								"addFlitser_button", null);
					}

					@Override
					public void onClickOfConfirmBtn(String flitslocationID,
							Context context) {}

					@Override
					public void onClickOfDeclineBtn(String flitslocationID,
							Context context) {}

					@Override
					public void onShowingDialog() {}

					@Override
					public void onClickOfChangeBtn() {}

					@Override
					public void onChangingSpeedCamToBackend(String pk,
							String roadNr, String hmP, String direction,
							Context context) {
						changeNewSpeedCamera(pk, roadNr, hmP, direction, context);
					}

					@Override
					public void onClickOfNextBtn() {
						// Not in this activity to use

					}

					@Override
					public void onClickOfReportBtn() {
						// Not in this activity to use
					}

				}, context, true,
						(FlitsLocation) intent.getParcelableExtra("item"),
						getResources().getConfiguration().orientation
				);
			}
		};
		registerReceiver(popupReceiver, new IntentFilter(
				"android.intent.action.POPUP"));

		// Broadcasts with action "android.intent.action.MAIN" carry the location bundle that
		// messageReceived reads.
		IntentFilter intentFilter = new IntentFilter("android.intent.action.MAIN");
		locationServiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				messageReceived(intent);
			}
		};
		registerReceiver(locationServiceReceiver, intentFilter);
	}

	@Override
	public void onBackPressed() {
		// The dialog cannot be cancelled, so the user must pick an answer. Both answers finish the
		// activity; only "Ja" also stops the location service and marks GPS inactive.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Flitsers.net volledig sluiten?")
				.setCancelable(false)
				.setPositiveButton("Ja",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								try {

									Intent service = new Intent(
											getBaseContext(),
											LocationService.class);
									stopService(service);
									tracker.trackEvent("ui_action",
											"button_press", "gps_deactivated",
											null);
									FlurryAgent.logEvent("gps_deactivated");
								} catch (Exception ex) {}
								// This put is saved by the next commit on the shared editor.
								editor.putBoolean("gpsactive", false);
								finish();
							}
						})
				.setNegativeButton("Nee", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Ignores intents without a "bundle" extra. Otherwise it updates the road text and the last
	 * known road, rebuilds the menu so the GPS icon can leave the no-fix state, and shows the
	 * speed.
	 */
	private void messageReceived(Intent intent) {
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			Location location = bundle.getParcelable("location");
			// Location speed is in metres per second, and times 3.6 gives km/h; intValue cuts off
			// the fraction. For example, 13.9 m/s gives 50.04 and shows 50, while 2.5 m/s gives 9
			// and is then shown as 0.
			Float temp = (float) (location.getSpeed() * 3.6);
			int speedvalue = temp.intValue();
			// Treat speeds below 10 km/h as standing still
			speedvalue = (speedvalue < 10) ? 0 : speedvalue;
			roadnumber.setText(dataHandler.getNearestRoad(
					location.getLatitude(), location.getLongitude()));
			LastKnownLocation.setLastKnownRoad(dataHandler.getNearestRoad(
					location.getLatitude(), location.getLongitude()));
			this.invalidateOptionsMenu();
			speed.setText(speedvalue + "");
			// The "refresh" flag in the bundle decides whether the camera data is reloaded around
			// this position.
			if (bundle.getBoolean("refresh")) {
				allFlitsers = dataHandler.getFlitsers(location.getLatitude(),
						location.getLongitude(), notifier);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the two registerReceiver calls in onResume. Each resume registers fresh
		// receivers, so skipping this would leave the old ones registered.
		unregisterReceiver(locationServiceReceiver);
		unregisterReceiver(popupReceiver);
		editor.putBoolean("appactive", false);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic menu refresh so that no more messages go to a destroyed activity.
		timerForGPS.cancel(); // started in onCreate
	}

	private void showMapsettingsDialog() {
		Dialog sortDialog = new Dialog(this);
		sortDialog.setContentView(R.layout.mapsettings_dialog);
		sortDialog.setTitle("Kaart instellingen");

		LinearLayout checkBoxWraper = (LinearLayout) sortDialog
				.findViewById(R.id.followText);

		final CheckBox follow = (CheckBox) sortDialog
				.findViewById(R.id.mapsettings_checkbox);

		// The stored value is loaded before the change listener is attached, so filling in the box
		// does not write back to the preferences.
		follow.setChecked(settings.getBoolean("followposition", false));

		checkBoxWraper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the row toggles the box. setChecked also fires the checked-change
				// listener below, so the same value is written twice.
				follow.setChecked(!follow.isChecked());
				editor.putBoolean("followposition", follow.isChecked());
				editor.commit();
			}
		});

		follow.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				editor.putBoolean("followposition", isChecked);
				editor.commit();
			}
		});

		sortDialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the menu, then changes the location view layout to fit the new orientation.
		this.invalidateOptionsMenu();

		/* Check orientation and call the right view */
		if (newConfig.orientation == ORIENTATION_LANDSCAPE) {
			setCurrentLocationViewToLandscape();
		}

		if (newConfig.orientation == ORIENTATION_PORTRAIT) {
			setCurrentLocationViewToPortrait();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Set the current location control to portrait view
	 */
	private void setCurrentLocationViewToPortrait() {
		LinearLayout roadLinearLayout = (LinearLayout) findViewById(R.id.map_lin_road);
		LinearLayout speedLinearLayout = (LinearLayout) findViewById(R.id.map_lin_speed);
		TextView roadnumberTextView = (TextView) findViewById(R.id.map_roadnumber);
		TextView roadnumberPrefixTextView = (TextView) findViewById(R.id.roadnumberprefix);

		roadLinearLayout.setOrientation(LinearLayout.VERTICAL);
		speedLinearLayout.setOrientation(LinearLayout.VERTICAL);

		roadnumberTextView.setPadding(0, 0, 0, 0);
		roadnumberPrefixTextView.setPadding(0, 0, 0, 0);

		roadnumberTextView.setTextSize(35);
	}

	/**
	 * Set the current location control to landscape view
	 */
	private void setCurrentLocationViewToLandscape() {
		LinearLayout roadLinearLayout = (LinearLayout) findViewById(R.id.map_lin_road);
		LinearLayout speedLinearLayout = (LinearLayout) findViewById(R.id.map_lin_speed);
		TextView roadnumberTextView = (TextView) findViewById(R.id.map_roadnumber);
		TextView roadnumberPrefixTextView = (TextView) findViewById(R.id.roadnumberprefix);

		roadnumberTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		roadLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		speedLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		roadnumberTextView.setPadding(35, 0, 0, 0);
		roadnumberPrefixTextView.setPadding(0, 0, 0, 0);

		roadnumberTextView.setTextSize(20);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics sessions are opened here and closed in onStop, so the two calls must stay
		// paired.
		EasyTracker.getInstance().activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Makes a new editor for the shared field. Whatever key changed, the screen state is
		// worked out again from "screen_on", which defaults to true.
		editor = settings.edit();

		/* Is the screen enabled? */
		if (sharedPreferences
				.getBoolean("screen_on", true)) {
			editor.putBoolean("screenstate", true);
			mapview.setKeepScreenOn(true);
		} else {
			editor.putBoolean("screenstate", false);
			mapview.setKeepScreenOn(false);
		}
		editor.commit();
	}

}
