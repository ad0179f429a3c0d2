/*
 * Shows a sectioned list of road categories and keeps GPS state, analytics sessions and a popup
 * receiver in step with the activity lifecycle. onCreate builds the buttons and the list, then
 * starts a timer that every twenty seconds asks the UI thread to rebuild the options menu, so the
 * GPS icon follows whether a last known road exists. onResume reapplies saved preferences,
 * possibly starting the location service, and registers a receiver for popup broadcasts that
 * onPause unregisters. Menu actions toggle the location service, open settings, or show a dialog
 * whose callbacks post or change speed camera reports through RestMethods.
 */
package com.talravik.flitsersnet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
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
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.listadapters.CustomFileListAdapter;
import com.talravik.flitsersnet.listadapters.CustomListAdapter;
import com.talravik.flitsersnet.locationservice.GPSHandler;
import com.talravik.flitsersnet.locationservice.LocationService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FilesActivity extends SherlockListActivity {
	/**
	 * Created anew on every onResume and unregistered in onPause, so each registration is paired
	 * with exactly one unregistration.
	 */
	private BroadcastReceiver popupReceiver;
	private final int HOME_BUTTON_ID = android.R.id.home;
	/**
	 * Created in onCreate on the main thread, so messages sent from the timer thread are handled
	 * on the UI thread, where menu invalidation must run.
	 */
	private Handler uiThreadHandler;
	/**
	 * Scheduled in checkIFGPSStillNeedsToBeActivated and cancelled in onDestroy.
	 */
	private Timer timerForGPS;
	private SharedPreferences settings;
	private DataHandler dataHandler;
	/**
	 * Single editor shared by every method here; changes persist only once commit is called, which
	 * each writer does.
	 */
	private SharedPreferences.Editor editor;
	private Tracker tracker;
	private CustomListAdapter adapter;
	private ListView lv;
	private SharedActionBar actionBar;
	private FlitsParserNotifier notifier;
	private LinearLayout filelistview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filelist);
		dataHandler = DataHandler.getInstance(this);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();
		Map<String, String> tabParams = new HashMap<String, String>();
		tabParams.put("Activity", "FileList");
		FlurryAgent.logEvent("Activity_switched", tabParams, false);
		EasyTracker.getInstance().setContext(this);
		tracker = EasyTracker.getTracker();
		initButtons();
		initViews();
		checkIFGPSStillNeedsToBeActivated();
	}


	// Periodically refreshes the options menu so the GPS icon follows the current fix.
	private void checkIFGPSStillNeedsToBeActivated() {
		// A Handler built without a Looper binds to the creating thread's looper. The message
		// content is ignored: any message triggers invalidateOptionsMenu, which makes
		// onCreateOptionsMenu run again.
		this.uiThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				invalidateOptionsMenu();
			}
		};
		timerForGPS = new Timer();
		// The first run comes after 20000 ms, then every 20000 ms. TimerTask runs on the timer's
		// background thread, so it posts through the handler instead of touching the menu
		// directly.
		timerForGPS.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.obj = "disableGPS";
				uiThreadHandler.sendMessage(msg);
			}
		}, 20000L, 20000L);
	}

	private void initViews() {
		filelistview = (LinearLayout) findViewById(R.id.filelistView);
		lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, final View v, int pos,
					long id) {

			}
		});
		// The adapter must exist before addAllSelections adds sections to it and before it is
		// attached to the list.
		adapter = new CustomListAdapter(this);

		addAllSelections("road");
		lv.setAdapter(adapter);
		// Passing 0 clears the window's animation style.
		getWindow().setWindowAnimations(0);
	}

	private void initSettingsMenu() {
		// appactive stays true while the activity is resumed and is set back to false in onPause.
		editor.putBoolean("appactive", true);
		// screen_on defaults to true when it was never saved, so the screen stays on by default.
		if (settings.getBoolean("screen_on", true)) {
			filelistview.setKeepScreenOn(true);
		} else {
			filelistview.setKeepScreenOn(false);
		}
		// gpsactive defaults to true here. On a first run with no saved value, the service starts
		// and true is committed, so the false default used by the menu code no longer applies.
		if (settings.getBoolean("gpsactive", true)) {
			startService(new Intent(this, LocationService.class));
			editor.putBoolean("gpsactive", true);
		}
		editor.commit();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onResume(){
		super.onResume();
		initSettingsMenu();
		// Created once per activity instance and reused across later resumes.
		if(actionBar == null){
			actionBar = new SharedActionBar(this);
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Rebuilds the menu so the GPS icon matches the state just applied by initSettingsMenu.
		invalidateOptionsMenu();
		
		popupReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast opens a PopupDialog for the FlitsLocation parcelled under "item",
				// using the current orientation. Every callback is empty, so the dialog's buttons
				// trigger nothing in this activity.
				new PopupDialog(new DialogNotifier() {

					public void onClickOfNextBtn() {
					}

					public void onClickOfReportBtn() {
					}

					public void onClickOfChangeBtn() {
					}

					public void onAddingToBackend(String roadNr, String hmp,
							String direction, Context context) {
					}

					public void onShowingPopup(JSONObject postdata,
							Context context) {
					}

					public void onShowingDialog() {
					}

					public void onClickOfConfirmBtn(String id, Context context) {
					}

					public void onChangingSpeedCamToBackend(String id,
							String road, String hm, String spinner,
							Context context) {
					}

					public void onClickOfDeclineBtn(String id, Context context) {
					}
				}, context, true, (FlitsLocation) intent.getParcelableExtra("item"), getResources().getConfiguration().orientation);
			}
		};
		// Only intents with the action android.intent.action.POPUP reach the receiver.
		registerReceiver(popupReceiver, new IntentFilter("android.intent.action.POPUP"));
	}

	/**
	 * @param sortType
	 *            - sets given section in listadapter for displaying in list;
	 */
	private void addAllSelections(String sortType) {
		// sets road or flitsertype list to view in adapter
		if (sortType.equals("road")) {
			// Titles are added in this order, so the A section is listed before the N section.
			// Each section gets its own CustomFileListAdapter keyed by that letter. Any sortType
			// other than "road" adds nothing.
			String[] roads = { "A-wegen", "N-wegen" };
			CustomFileListAdapter tempA = new CustomFileListAdapter(this,
					"A", notifier);
			CustomFileListAdapter tempN = new CustomFileListAdapter(this,
					"N", notifier);
			adapter.addSection(roads[0], tempA);
			adapter.addSection(roads[1], tempN);
		}
	}

	private void initButtons() {
		Button mapButton = (Button) findViewById(R.id.dashboard_button);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns to whatever activity lies below in the back stack.
				finish();
			}
		});
		Button listButton = (Button) findViewById(R.id.list_button);
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens FlitsersActivity, then finishes so this list is not kept in the back
				// stack.
				Intent intent = new Intent(getBaseContext(),FlitsersActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.file_activity, menu);
		// The icon is replaced only when GPS is on: no known road gives the no-fix icon, otherwise
		// the active icon. When GPS is off, the icon from the menu resource stays.
		if (settings.getBoolean("gpsactive", false)) {
			MenuItem item = menu.findItem(R.id.gps);
			if (LastKnownLocation.getLastKnownRoad() == null) {
				item.setIcon(R.drawable.gps_active_no_fix);
			} else {
				item.setIcon(R.drawable.gps_active);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Resources res = getResources();
		// Default icon. It is still the one shown when GPS was off and GPSHandler.checkGPS fails.
		Drawable draw = res.getDrawable(R.drawable.gps_inactive);
		switch (item.getItemId()) {
		case HOME_BUTTON_ID:
			Intent mapintent = new Intent(this, FlitsMapActivity.class);
			mapintent.putExtra("type", false);
			startActivity(mapintent);
			finish();
			return true;
		case R.id.gps:
			if (settings.getBoolean("gpsactive", false)) {
				// Exceptions from stopping the service or logging are swallowed, so the flag is
				// still set to false and the icon still updated.
				try {
					stopService(new Intent(this, LocationService.class));
					tracker.trackEvent("ui_action", "button_press", "gps_deactivated", null);
					FlurryAgent.logEvent("gps_deactivated");
				} catch (Exception e) {
				}
				draw = res.getDrawable(R.drawable.gps_inactive);
				editor.putBoolean("gpsactive", false);
			} else {
				// The service starts only when GPSHandler.checkGPS passes. Otherwise an alert is
				// shown and the flag stays false.
				if (GPSHandler.checkGPS(this)) {
					if (!settings.getBoolean("gpsactive", false)) {
						startService(new Intent(this, LocationService.class));
						dataHandler.playSound(this, R.raw.sound_gps);
						if (LastKnownLocation.getLastKnownRoad() == null) {
			                draw = res.getDrawable(R.drawable.gps_active_no_fix);
			            }
			            else {
			                draw = res.getDrawable(R.drawable.gps_active);
						}
						editor.putBoolean("gpsactive", true);
						tracker.trackEvent("ui_action", "button_press", "gps_activated", null);
						FlurryAgent.logEvent("gps_activated");
					}
				}
				else {
					GPSHandler.getInstance().buildAlertMessageNoGps(this);
				}
			}
			// Every gps branch reaches here, so the icon and the committed flag change together.
			item.setIcon(draw);
			editor.commit();
			return true;
		case R.id.add:
			Context context = getApplicationContext();
			PopupDialog popup = new PopupDialog(context);
			// Of all the callbacks, only onAddingToBackend and onChangingSpeedCamToBackend act;
			// the rest are empty.
			popup.addOrChangeSpeedCameraScreen(new DialogNotifier() {

				public void onClickOfNextBtn() {
				}

				public void onClickOfReportBtn() {
				}

				public void onClickOfChangeBtn() {
				}

				public void onAddingToBackend(String roadNr, String hmp,
						String direction, Context context) {
					// Posts the report first, then records the tap in both analytics services.
					postNewSpeedCamera(roadNr, hmp, direction, context);
					tracker.trackEvent("ui_action", "button_pressed", "addFlitser_button", null);
					FlurryAgent.logEvent("addFlitser_pressed");
				}

				public void onShowingPopup(JSONObject postdata, Context context) {
				}

				public void onShowingDialog() {
				}

				public void onChangingSpeedCamToBackend(String id, String road,
						String hm, String spinner, Context context) {
					changeNewSpeedCamera(id, road, hm, spinner, context);
				}

				public void onClickOfConfirmBtn(String id, Context context) {
				}

				public void onClickOfDeclineBtn(String id, Context context) {
				}
			}, this, null, getResources().getConfiguration().orientation);
			return true;
		case R.id.preferences:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void changeNewSpeedCamera(String id, String road, String hm,
			String spinner, Context context) {
		// Forwards only id and hm with the context to RestMethods.changeSpeedCamera. The three
		// callbacks are empty, so nothing is shown for the result.
		RestMethods.changeSpeedCamera(new RestNotifier() {

			public void loadingStarted() {
			}

			public void loadingFailed() {
			}

			public void loadingDone(JSONObject postdata) {
			}
		}, id, hm, context);

	}

	private void postNewSpeedCamera(String roadNr, String hmP, String direction, final Context context) {
		try {
			RestMethods.postSpeedCamera(new RestNotifier() {

				public void loadingStarted() {
				}

				public void loadingFailed() {
				}

				public void loadingDone(JSONObject postdata) {
					PopupDialog popup = new PopupDialog(context);
					// checkResponse turns the server reply into a message. Only the exact text
					// "Flitser aangemeld" is replaced by a thank-you message; any other message is
					// shown unchanged.
					String response = dataHandler.checkResponse(postdata, context);
					if (response.equals("Flitser aangemeld")) {
						response = "Bedankt voor je aanmelding!";
					}
					popup.showResponse(null, response, context);
				}
			}, this, roadNr, hmP, direction);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the repeating task so it no longer posts to the handler after the activity is
		// destroyed.
		timerForGPS.cancel(); // started in onCreate
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Paired with registerReceiver in onResume, so popup broadcasts sent while paused are not
		// received here.
		unregisterReceiver(popupReceiver);
		editor.putBoolean("appactive", false);
		editor.commit();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both analytics sessions start in onStart and end in onStop, bracketing the activity's
		// visible lifetime.
		EasyTracker.getInstance().activityStart(this);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
		FlurryAgent.onEndSession(this);
	}
}
