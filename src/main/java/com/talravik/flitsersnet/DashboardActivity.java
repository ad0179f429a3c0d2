package com.talravik.flitsersnet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.talravik.flitsersnet.actionbar.SharedActionBar;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitsParserNotifier;
import com.talravik.flitsersnet.data.RestMethods;
import com.talravik.flitsersnet.data.RestNotifier;
import com.talravik.flitsersnet.filelocation.FileLocation;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;
import com.talravik.flitsersnet.listadapters.CustomFileListAdapter;
import com.talravik.flitsersnet.listadapters.CustomFlitserListAdapter;
import com.talravik.flitsersnet.locationservice.GPSHandler;
import com.talravik.flitsersnet.locationservice.LocationService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class listens to the changes in current location, and updates the UI based on these changes.
 */
@SuppressLint("NewApi")
public class DashboardActivity extends SherlockActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	private ListView fileList, flitserList;

	private TextView roadnumber, speed,kmperu;
	
	private Timer t;
	
	private BroadcastReceiver locationServiceReceiver, msgFromDatabaseReceiver,
			msgFromLocationService, dataRefreshReceiver, popupReceiver;
	
	private AlertDialog alert;
	
	private SharedActionBar actionBar;

	private SharedPreferences settings;
	
	private SharedPreferences.Editor editor;
	
	private static final int ORIENTATION_PORTRAIT = 1;

	private static final int ORIENTATION_LANDSCAPE = 2;

	private CustomFileListAdapter adapter;

	private CustomFlitserListAdapter flitsAdapter;

	private Timer timerForPopup;

	private String nearestRoad = "";

	private PopupDialog popupDialog = null;

	private final static int HOME_BUTTON_ID = android.R.id.home;

	private int previousNotMoving = 0, notMoving = 0;

	private DataHandler dataHandler;

	private RelativeLayout dashboardview;

	private Tracker tracker;

	private FlitsParserNotifier fileNotifier, flitsNotifier;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		// Change location view based on current device orientation (Lan/Port)
		if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
			setCurrentLocationViewToLandscape();
		}
		if (getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT) {
			setCurrentLocationViewToPortrait();
		}

	}

	private void initSettings() {
		// Get the Data Handler Singleton
		dataHandler = DataHandler.getInstance(this);
		// Get the shared preferences
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		// The editor for the shared preferences
		editor = settings.edit();
		// Commits it
		editor.commit();
		// Start an event for the Flurry event logging
		Map<String, String> tabParams = new HashMap<String, String>();
		tabParams.put("Tab", "Flitsers.net started");
		FlurryAgent.logEvent("Tab_selected", tabParams, false);
		// Start a GoogleAnalytics Easy Tracker
		EasyTracker.getInstance().setContext(this);
		tracker = EasyTracker.getTracker();
		// Check if the manual needs to be shown
		checkShowingManual();
		// Warn when no 3G connection is available
		check3GAvailable();
	}

	/**
	 * Check if the internet is available
	 * @return boolean if the internet is available or not
	 */
	public final boolean isInternetAvailable() {
		// Set Check to false
		boolean Check = false;
		// Get the manager and the active network
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		if (netInfo == null) {
			Log.d("Dashboard", "no mobilenetwork available!");
		} else
		// If network is mobile data
		if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			Log.d("Dashboard", "mobile"
					+ conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
			if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState() == NetworkInfo.State.CONNECTED)
				Check = true;
			else if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState() == NetworkInfo.State.DISCONNECTED)
				;
		} else
		// If network is WiFi
		if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			Log.d("Dashboard", "wifi"
					+ conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
			if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState() == NetworkInfo.State.CONNECTED)
				Check = true;
			else if (conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState() == NetworkInfo.State.DISCONNECTED)
				;
		}
		return Check;
	}

	/**
	 * Shows the popup for the nearest (variabel) speedcam
	 */
	@SuppressLint("NewApi")
	public void showPopupSpeedCam() {// show a popup unless there is no speedcam
										// on the list
		VariabelFlitser temp = (VariabelFlitser) flitsAdapter.getItem(0);
		if (temp.getExtra().contains("Geen flitsers")
				|| temp.getExtra().contains("Huidige weg")) {
		} else {
			// show popup
			new PopupDialog(new DialogNotifier() {

				public void onClickOfNextBtn() {

				}

				public void onClickOfReportBtn() {

				}

				public void onAddingToBackend(String roadNr,
						String hmp, String direction, Context context) {
					postNewSpeedCamera(roadNr, hmp, direction,
							context);
					tracker.trackEvent("ui_action", "button_press",
							"addFlitser_button", null);
				}

				public void onChangingSpeedCamToBackend(String id,
						String road, String hmp,
						String direction, Context context) {
					changeNewSpeedCamera(id, road, hmp,
							direction, context);
				}

				public void onClickOfChangeBtn() {

				}

				public void onShowingDialog() {

				}

				public void onShowingPopup(JSONObject postdata, Context context) {

				}

				public void onClickOfConfirmBtn(String flitslocation,
						Context context) {
					confirmNewSpeedCamera(flitslocation, context);
				}

				public void onClickOfDeclineBtn(String flitslocation,
						Context context) {
					declineNewSpeedCamera(flitslocation, context);
				}

			}, DashboardActivity.this, false, temp, getResources()
					.getConfiguration().orientation);
		}
	}

	private void declineNewSpeedCamera(String flitslocation, Context context) {
		RestMethods.declineSpeedCamera(new RestNotifier() {

			public void loadingStarted() {

			}

			public void loadingDone(JSONObject postdata) {
				showResponse(context, "Bedankt voor je afmelding!");
			}

			public void loadingFailed() {

			}
		}, flitslocation, context);
	}

	private void showResponse(Context context, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {

					}
				});

		alert = builder.create();
		alert.show();

		timerForPopup = new Timer();
		// Each task closes its own popup and timer, also when a second answer replaced the fields
		final AlertDialog shown = alert;
		final Timer timer = timerForPopup;
		timerForPopup.schedule(new TimerTask() {

			@Override
			public void run() {
				shown.dismiss();
				timer.cancel();
			}
		}, 4000, 4000);
	}

	private void confirmNewSpeedCamera(String flitslocation, Context context) {
		RestMethods.confirmSpeedCamera(new RestNotifier() {

			public void loadingStarted() {

			}

			public void loadingDone(JSONObject postdata) {
				showResponse(context, "Bedankt voor je aanmelding!");
			}

			public void loadingFailed() {

			}
		}, flitslocation, context);
	}

	private void initViews() {
		// Initialize all of the views
		dashboardview = (RelativeLayout) findViewById(R.id.dashboardView);
		fileList = (ListView) findViewById(R.id.filelist);
		flitserList = (ListView) findViewById(R.id.flitserlist);
		Button listButton = (Button) findViewById(R.id.list_button);
		listButton.setOnClickListener(new View.OnClickListener() {
			// Start the list activity when the button is clicked
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						FlitsersActivity.class);
				startActivity(intent);
			}
		});
		Button fileButton = (Button) findViewById(R.id.file_button);
		fileButton.setOnClickListener(new View.OnClickListener() {
			// Start the files activity wit a click of the button
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), FilesActivity.class);
				startActivity(intent);
			}
		});

		flitserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The changing and adding of a speedcamera will be done when a user clicks on the item where the closest (variabel) speedcam is shown
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPopupSpeedCam();
			}
		});
		LinearLayout infoHeader = (LinearLayout) findViewById(R.id.infoheader);
		infoHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When clicking on a header, it will turn on the gps
				if (!settings.getBoolean("gpsactive", false)) {
					if (GPSHandler.checkGPS(getBaseContext())) {
						// If the person didnt check the GPS field turn on the
						// gps service and save it to the shared preferences
						if (!settings.getBoolean("gpsactive", false)) {
							Intent intent = new Intent(getBaseContext(),
									LocationService.class);
							startService(intent);
							dataHandler.playSound(getBaseContext(), R.raw.sound_gps);
							editor.putBoolean("gpsactive", true);
						}
					} else {
						// Build a alertmessage saying that the GPS is not activated
						GPSHandler.getInstance()
								.buildAlertMessageNoGps(getBaseContext());
					}
				}
				editor.commit();
				actionBar.invalidateActionBar();
			}
		});
		roadnumber = (TextView) findViewById(R.id.roadnumber);

		speed = (TextView) findViewById(R.id.speed);
		kmperu = (TextView) findViewById(R.id.kmperu);
		// Initialize the files and flitsers list
		adapter = new CustomFileListAdapter(this, "", fileNotifier);
		flitsAdapter = new CustomFlitserListAdapter(this, "", 5, "Wegtype", flitsNotifier);
		addHeaders(false);
		// Set the adapters
		fileList.setAdapter(adapter);
		flitserList.setAdapter(flitsAdapter);
		// Disable the standard window animations
		getWindow().setWindowAnimations(0);
	}
	
	private void addHeaders(boolean positionKnown) {
		// Give the headers on top of the lists their correct text
		TextView headerTV = (TextView) findViewById(R.id.fileheader);
		TextView flitsHeaderTV = (TextView) findViewById(R.id.flitsheader);
		TextView flitsUpdated = (TextView) findViewById(R.id.flitsupdated);
		TextView fileUpdated = (TextView) findViewById(R.id.fileupdated);
		String extraString = "";
		if (positionKnown) {
			extraString = " huidige weg";
		}
		if (adapter.getCount() == 1) {
			FileLocation temp = (FileLocation) adapter.getItem(0);
			if (temp.getDesc().contains("Geen")
					|| temp.getDesc().contains("Huidige")) {
				headerTV.setText("Files" + extraString + " (0)");
			} else {
				headerTV.setText("Files" + extraString + " (" + adapter.getCount()
						+ ")");
			}
		} else {
			headerTV.setText("Files" + extraString + " (" + adapter.getCount() + ")");
		}
		if (flitsAdapter.getCount() == 1) {
			FlitsLocation temp = (FlitsLocation) flitsAdapter.getItem(0);
			if (temp.getWeg() == null) {
				flitsHeaderTV.setText("Flitsers" + extraString + " (0)");
			} else {
				flitsHeaderTV.setText("Flitsers" + extraString + " (" + flitsAdapter.getCount() + ")");
			}
		} else {
			flitsHeaderTV.setText("Flitsers" + extraString + " (" + flitsAdapter.getCount() + ")");
		}
		flitsUpdated.setText(dataHandler.getFlitsersUpdated());
		fileUpdated.setText(dataHandler.getFilesUpdated());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// If you are connected to the internet, inflate the options menu from the XML loaded.
		boolean shown = false;
		if (isInternetAvailable()) {
			this.getSupportMenuInflater().inflate(R.menu.main_activity, menu);
			// Show the GPS state if it was turned on previously
			if (settings.getBoolean("gpsactive", false)) {
				MenuItem item = menu.findItem(R.id.gps);
				if (LastKnownLocation.getLastKnownRoad() == null) {
					item.setIcon(R.drawable.gps_active_no_fix);
				} else {
					item.setIcon(R.drawable.gps_active);
				}
				// Keep the screen on while the GPS is active
				dashboardview.setKeepScreenOn(true);
				editor.putBoolean("screenstate", true);
				roadnumber.setVisibility(View.VISIBLE);
				
				speed.setVisibility(View.VISIBLE);
				
				kmperu.setVisibility(View.VISIBLE);
			} else
			// If the GPS is not turned on, do not show the speed and da roadnumber
			{

				roadnumber.setVisibility(View.INVISIBLE);
				
				speed.setVisibility(View.INVISIBLE);
				
				kmperu.setVisibility(View.INVISIBLE);
				
				dashboardview.setKeepScreenOn(false);
				editor.putBoolean("screenstate", false);
			}
			editor.commit();
			shown = super.onCreateOptionsMenu(menu);
		}
		return shown;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Too see the relevant id's look in the main_activity menu file
		boolean handled = true;
		Resources res = getResources();
		Drawable draw = res.getDrawable(R.drawable.gps_inactive);
		switch (item.getItemId()) {
		// If you press the home button, go to the dashboard map and finish
		case HOME_BUTTON_ID:
			Intent MapIntent = new Intent(this, DashboardMapActivity.class);
			startActivity(MapIntent);
			finish();
			break;
		// If gps was turned on, turn it off and log this in the GA event tracker and visa versa
		case R.id.gps:
			if (settings.getBoolean("gpsactive", false)) {

				try {
					stopService(new Intent(DashboardActivity.this,
							LocationService.class));
					tracker.trackEvent("ui_action",
							"button_press", "gps_deactivated", null);
				} catch (Exception e) {

				}
				draw = res.getDrawable(R.drawable.gps_inactive);
				roadnumber.setVisibility(View.INVISIBLE);
				speed.setVisibility(View.INVISIBLE);
				kmperu.setVisibility(View.INVISIBLE);
				editor.putBoolean("gpsactive", false);
			} else
			if (GPSHandler.checkGPS(this)) {

				if (!settings.getBoolean("gpsactive", false)) {
					startService(new Intent(DashboardActivity.this,
							LocationService.class));
					dataHandler.playSound(this, R.raw.sound_gps);
					if (LastKnownLocation.getLastKnownRoad() == null) {
						draw = res.getDrawable(R.drawable.gps_active_no_fix);
					} else {
						draw = res.getDrawable(R.drawable.gps_active);
					}
					dashboardview.setKeepScreenOn(true);
					editor.putBoolean("screenstate", true);
					editor.putBoolean("gpsactive", true);
					roadnumber.setVisibility(View.VISIBLE);
					
					speed.setVisibility(View.VISIBLE);
					
					kmperu.setVisibility(View.VISIBLE);
					tracker.trackEvent("ui_action",
							"button_press", "gps_activated", null);
				}

			} else {
				GPSHandler.getInstance().buildAlertMessageNoGps(this);

			}
			item.setIcon(draw);
			editor.commit();
			break;
		// If the person presses the add button, show the popup on top of the dashboard screen (activity)
		case R.id.add:
			Context context = getApplicationContext();
			PopupDialog popup = new PopupDialog(context);
			popup.addOrChangeSpeedCameraScreen(new DialogNotifier() {

				public void onClickOfNextBtn() {

				}

				public void onClickOfReportBtn() {

				}

				public void onAddingToBackend(String roadNr,
						String hmp, String direction, Context context) {
					postNewSpeedCamera(roadNr, hmp, direction,
							context);
					tracker.trackEvent("ui_action", "button_press",
							"addFlitser_button", null);
				}

				@Override
				public void onShowingPopup(JSONObject postdata, Context context) {

				}

				public void onChangingSpeedCamToBackend(String id,
						String road, String hmp,
						String direction, Context context) {
					changeNewSpeedCamera(id, road, hmp,
							direction, context);
				}

				public void onClickOfChangeBtn() {

				}

				public void onShowingDialog() {

				}

				public void onClickOfConfirmBtn(String flitslocation,
						Context context) {

				}

				public void onClickOfDeclineBtn(String flitslocation,
						Context context) {

				}
			}, DashboardActivity.this, null, getResources().getConfiguration().orientation);

			break;
		// Go to the preference activity if the person presses the preferences button
		case R.id.preferences:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			settings.registerOnSharedPreferenceChangeListener(this);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	private void changeNewSpeedCamera(String id, String road,
			String hmp, String direction, Context context) {
		RestMethods.changeSpeedCamera(new RestNotifier() {

			public void loadingStarted() {

			}

			public void loadingFailed() {

			}

			public void loadingDone(JSONObject postdata) {
				PopupDialog popup = new PopupDialog(context);
				String response = dataHandler.checkResponse(postdata, context);
				if (response.equals("Flitser gewijzigd")) {
					response = "Bedankt voor je wijziging!";
				}
				popup.showResponse(null, response, context);
			}
		}, id, hmp, context);
	}

	private void postNewSpeedCamera(String roadNr, String hmp,
			String direction, Context context) {
		try {
			RestMethods.postSpeedCamera(new RestNotifier() {

				public void loadingStarted() {

				}

				public void loadingFailed() {

				}

				public void loadingDone(JSONObject postdata) {
					PopupDialog popup = new PopupDialog(context);
					String response = dataHandler.checkResponse(postdata,
							context);
					if (response.equals("Flitser aangemeld")) {
						response = "Bedankt voor je aanmelding!";
					}
					popup.showResponse(null, response, context);
				}
			}, DashboardActivity.this, roadNr, hmp, direction);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the internet is available, initialize all the settings as listeners, object and so on.
		// If not, show a popup to alert the person about the status of the internet connection.
		if (isInternetAvailable()) {
			initSettings();
			initAnalytics();
			initializeFlitsersSettings();
		} else {
			showNoInternetPopup();
		}
	}

	private void showNoInternetPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Geen internet beschikbaar!");
		builder.setNegativeButton("Afsluiten",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.setNeutralButton("Opnieuw",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						onResume();
					}
				});
		builder.setPositiveButton("Instellingen",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						startActivity(new Intent(
								android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
					}
				});
		builder.setCancelable(false);
		AlertDialog myDialog = builder.create();
		myDialog.show();
	}

	private void initSettingsMenu() {
		// Check if the app is active and set the keepscreenon according to the settings
		editor.putBoolean("appactive", true);
		if (settings.getBoolean("screen_on", true)) {
			dashboardview.setKeepScreenOn(true);
		} else {
			dashboardview.setKeepScreenOn(false);
		}

		if (settings.getBoolean("gpsactive", false)) {
			startService(new Intent(DashboardActivity.this,
					LocationService.class));
			editor.putBoolean("gpsactive", true);
		}

		// Commit the changes to the sharedpreferences
		editor.commit();
	}
	
	private void initializeFlitsersSettings() {
		// Initialize the views
		initViews();
		// Initialize the settings of the phone according to previous user data
		initSettingsMenu();
		// Initialize the action bar
		if (actionBar == null) {
			actionBar = new SharedActionBar(this);
			actionBar.setIcon(R.drawable.dashboard_kaart);
		}
		// Invalidate the options of the action bar, so it will be refelected in the action bar
		invalidateOptionsMenu();
		// Initialize all receivers and filters for the UI
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
		locationServiceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Intent intentTrafficJamOrSpeedCamera = new Intent(context, TrafficjamOrSpeedCameraService.class);
				intentTrafficJamOrSpeedCamera.putExtras(intent);
				intentTrafficJamOrSpeedCamera.putExtra("nearestRoad", nearestRoad);
				startService(intentTrafficJamOrSpeedCamera);
			}
		};
		registerReceiver(locationServiceReceiver, intentFilter);
		msgFromDatabaseReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateUIFields(context, intent);
			}
		};
		IntentFilter intentFilterDatabase = new IntentFilter("msgFromDatabase");
		registerReceiver(msgFromDatabaseReceiver, intentFilterDatabase);
		msgFromLocationService = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				roadnumber.setVisibility(View.INVISIBLE);
				speed.setVisibility(View.INVISIBLE);
				kmperu.setVisibility(View.INVISIBLE);
			}
		};
		IntentFilter intentFilterLocationService = new IntentFilter("msgFromLocationService");
		registerReceiver(msgFromLocationService, intentFilterLocationService);
		popupReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new PopupDialog(new DialogNotifier() {

					public void onClickOfNextBtn() {

					}

					public void onClickOfReportBtn() {

					}

					public void onAddingToBackend(String roadNr,
							String hmp, String direction,
							Context context) {
						postNewSpeedCamera(roadNr, hmp, direction,
								context);
						tracker.trackEvent("ui_action", "button_press",
								"addFlitser_button", null);
					}

					public void onChangingSpeedCamToBackend(String id,
							String road, String hmp,
							String direction, Context context) {
						changeNewSpeedCamera(id, road, hmp,
								direction, context);
					}

					public void onClickOfChangeBtn() {

					}

					public void onShowingPopup(JSONObject postdata,
							Context context) {

					}

					public void onShowingDialog() {

					}

					public void onClickOfConfirmBtn(String flitslocation,
							Context context) {

					}

					public void onClickOfDeclineBtn(String flitslocation,
							Context context) {

					}
				}, context, true, (FlitsLocation) intent
						.getParcelableExtra("item"), getResources()
						.getConfiguration().orientation);
			}
		};
		IntentFilter filter = new IntentFilter("android.intent.action.POPUP");
		registerReceiver(popupReceiver, filter);
		dataRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				adapter = new CustomFileListAdapter(getBaseContext(), nearestRoad, fileNotifier);
				fileList.setAdapter(adapter);
				flitsAdapter = new CustomFlitserListAdapter(getBaseContext(), nearestRoad, 5, "Wegtype", flitsNotifier);
				flitserList.setAdapter(flitsAdapter);
				addHeaders(true);
				flitserList.invalidate();
				fileList.invalidate();
				addHeaders(!nearestRoad.equals(""));
			}
		};
		registerReceiver(dataRefreshReceiver, new IntentFilter("android.intent.action.DATA"));

		if (dataHandler.getVisits(this) > 0
				&& dataHandler.checkUserName(this)) {
			if (dataHandler.getEnableGPSDirectly()) {
				dataHandler.setEnableGPSDirectly(false);
			}
		} else
			// Set the default values for the preferences on the first visit
			if (dataHandler.getVisits(this) == 0) {
			editor.putInt("vardistance", 400);
			editor.putInt("vastdistance", 200);
			editor.putInt("alerttime", 20000);
			editor.putString("timeoutgps", "300000");
		}

		try {
			long gpsTimeout = settings.getLong("timeoutgps", 5 * 60 * 1000);
			editor.putString("timeoutgps", Long.toString(gpsTimeout));

		} catch (Exception e) {
			try {
				int x = settings.getInt("timeoutgps", 5 * 60 * 1000);
				editor.putString("timeoutgps", Integer.toString(x));
			} catch (Exception e1) {

			}
		}
		// Compares the movement counter every 5 seconds
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if (previousNotMoving == notMoving) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
				previousNotMoving = notMoving;
			}
		}, 5 * 1000, 5 * 1000);
		// Fill in the road field with the last known road, if there is one
		if (LastKnownLocation.getLastKnownRoad() != null)
		{
		roadnumber.setText(LastKnownLocation.getLastKnownRoad());
		}

	}

	@Override
	public void onBackPressed() {
		// Show the popup at a backpress
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Flitsers.net volledig sluiten?").setCancelable(false)
				.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							stopService(new Intent(
									DashboardActivity.this,
									LocationService.class));
							tracker.trackEvent("ui_action",
									"button_press", "gps_deactivated", null);
							FlurryAgent.logEvent("gps_deactivated");
						} catch (Exception e) {

						}
						editor.putBoolean("gpsactive", false);
						finish();
					}
				})
				.setNegativeButton("Nee", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister all receivers and stop the timer if onResume set them up, and set the activty to not active
		if (locationServiceReceiver != null) {
			unregisterReceiver(locationServiceReceiver);
			unregisterReceiver(msgFromDatabaseReceiver);
			unregisterReceiver(msgFromLocationService);
			unregisterReceiver(popupReceiver);
			unregisterReceiver(dataRefreshReceiver);
			locationServiceReceiver = null;
			t.cancel();
			if (editor != null) {
				editor.putBoolean("appactive", false);
				editor.commit();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (settings != null) {
			settings.unregisterOnSharedPreferenceChangeListener(this);
		}
		// If the internet is on, reset the 3gchecked boolean
		if (isInternetAvailable()) {
			if (editor != null) {
				editor.putBoolean("3gchecked", false);
				editor.commit();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// If the gpsactive boolean changes, reinvalidate the options menu, so the option in the action bar will refresh
		if (key.equals("gpsactive")) {
			invalidateOptionsMenu();
		}
		editor = settings.edit();
		// Set the keepscreen on if the settings tell it is
		if (sharedPreferences.getBoolean("screen_on", true)) {
			editor.putBoolean("screenstate", true);
		} else {
			editor.putBoolean("screenstate", false);
		}
		editor.commit();
	}

	public void check3GAvailable() {
		// Warn once until the dashboard is destroyed: "3gchecked" is set when the warning shows
		if (!settings.getBoolean("3gchecked", false)) {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getActiveNetworkInfo();
			if (mWifi == null || !mWifi.isConnected()
					|| mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
				buildAlertMessageNo3G();
			}
		}
	}

	public void buildAlertMessageNo3G() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"Geen 3G beschikbaar! Hierdoor zal de app geen live data vertonen!")
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {

						dialog.dismiss();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
		editor.putBoolean("3gchecked", true);
		editor.commit();
	}

	private void checkShowingManual() {
		// Shows the manual when started the firs time
		if (dataHandler.getVisits(this) == 0) {
			Intent intent = new Intent(this, ManualActivity.class);
			startActivityForResult(intent, GET_CODE);
		}
		dataHandler.handleUserData(this);
	}
	private static final int GET_CODE = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//Get the code from the manual and load the username popup
		if (requestCode == GET_CODE) {
			if (resultCode == RESULT_OK && popupDialog == null) {
				popupDialog = new PopupDialog(this);
				popupDialog.ShowUserNamePopup(this);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//Checks if you entered you username when pressing back
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (dataHandler.checkUserName(this)) {
				super.onKeyDown(keyCode, event);
			} else {
				if (popupDialog == null) {
					popupDialog = new PopupDialog(this);
				}
				popupDialog.ShowUserNamePopup(this);
			}
			handled = true;
		}
		return handled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		//Shows the changes in layout if the phone is in landscape or portrait
		if (newConfig.orientation == ORIENTATION_LANDSCAPE) {
			setCurrentLocationViewToLandscape();
		}
		if (newConfig.orientation == ORIENTATION_PORTRAIT) {
			setCurrentLocationViewToPortrait();
		}
		super.onConfigurationChanged(newConfig);
	}

	private void setCurrentLocationViewToPortrait() {
		LinearLayout roadLinearLayout = (LinearLayout) findViewById(R.id.lin_road);
		LinearLayout speedLinearLayout = (LinearLayout) findViewById(R.id.lin_speed);
		TextView roadnumberTextView = (TextView) findViewById(R.id.roadnumber);
		TextView roadnumberPrefixTextView = (TextView) findViewById(R.id.roadnumberprefix);

		roadLinearLayout.setOrientation(LinearLayout.VERTICAL);
		speedLinearLayout.setOrientation(LinearLayout.VERTICAL);

		roadnumberTextView.setPadding(0, 0, 0, 0);
		roadnumberPrefixTextView.setPadding(0, 0, 0, 0);
		roadnumberTextView.setTextSize(35);
	}

	private void setCurrentLocationViewToLandscape() {
		LinearLayout roadLinearLayout = (LinearLayout) findViewById(R.id.lin_road);
		LinearLayout speedLinearLayout = (LinearLayout) findViewById(R.id.lin_speed);
		TextView roadnumberTextView = (TextView) findViewById(R.id.roadnumber);
		TextView roadnumberPrefixTextView = (TextView) findViewById(R.id.roadnumberprefix);

		roadLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		speedLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

		roadnumberTextView.setPadding(35, 0, 0, 0);
		roadnumberPrefixTextView.setPadding(0, 0, 0, 0);
		roadnumberTextView.setTextSize(30);
	}
	@Override
	public void onStart() {

		super.onStart();
	}

	private void initAnalytics() {
		// Start Flurry and GA when you enter the dashboard
		EasyTracker.getInstance().activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		//Stops the analytics when you stop the dashboard view
		if (isInternetAvailable()) {
			EasyTracker.getInstance().activityStop(this);
			FlurryAgent.onEndSession(this);
		}
	}
	
	public void updateUIFields(Context context, Intent intent) {
		//Updates the UI with all the relevant information out of the intent
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			roadnumber.setText(intent.getStringExtra("nearestRoad"));
			//Set this position as the last known position
			LastKnownLocation.setLastKnownRoad(intent
					.getStringExtra("nearestRoad"));
			Float temp = intent.getFloatExtra("speed", 0);
			int speedvalue = temp.intValue();
			if (speedvalue < 10) {
				speedvalue = 0;
			}
			notMoving++;
			speed.setText(speedvalue + "");
			nearestRoad = intent.getStringExtra("nearestRoad");
			newList = intent.getBooleanExtra("newList", false);
			if (newList || bundle.getBoolean("refresh")) {
				flitsAdapter = new CustomFlitserListAdapter(
						getBaseContext(), nearestRoad, 5, "Wegtype",
						flitsNotifier);
				flitserList.setAdapter(flitsAdapter);
				adapter = new CustomFileListAdapter(getBaseContext(),
						nearestRoad, fileNotifier);
				fileList.setAdapter(adapter);
				addHeaders(true);
				newList = false;
			}
			fileList.invalidate();
			flitserList.invalidate();
		}
		this.invalidateOptionsMenu();
	}

	private boolean newList = false;

}
