/*
 * Lists speed cameras through a CustomFlitserListAdapter built with "non", region 5 and the
 * current sort, and handles the options menu. The menu offers the GPS toggle (LocationService plus
 * the "gpsactive" preference), the add-camera popup, the sort dialog, the settings and the home
 * item back to FlitsMapActivity. onCreate builds the views and starts a 20 s timer that redraws
 * the menu so the GPS icon follows LastKnownLocation. Between onResume and onPause, "appactive" is
 * true and popupReceiver listens for POPUP broadcasts. dialogNotifier sends add, change, confirm
 * and decline actions to RestMethods, and responseNotifier shows the server's answer in a popup.
 */
package com.talravik.flitsersnet;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.talravik.flitsersnet.ClickListener.ClickListener;
import com.talravik.flitsersnet.actionbar.SharedActionBar;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitsParserNotifier;
import com.talravik.flitsersnet.data.RestMethods;
import com.talravik.flitsersnet.data.RestNotifier;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.listadapters.CustomFlitserListAdapter;
import com.talravik.flitsersnet.listadapters.CustomMapsettingsAdapter;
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
 * Shows every mobile speed check in one list, sorted by road type or by time, and puts the GPS
 * switch, the add-camera action, the sort dialog and the settings in the options menu. A tap on
 * a camera opens its detail popup.
 */
public class FlitsersActivity extends SherlockListActivity {
	/**
	 * Made and registered in each onResume and unregistered in onPause, so at most one is
	 * registered at a time.
	 */
	private BroadcastReceiver popupReceiver;
	/**
	 * A final field set from a constant, which lets it serve as a case label in
	 * onOptionsItemSelected.
	 */
	private final int HOME_BUTTON_ID = android.R.id.home;
	private Handler uiThreadHandler;
	/**
	 * Started in checkIFGPSStillNeedsToBeActivated, cancelled in onDestroy.
	 */
	private Timer timerForGPS;
	private SharedPreferences settings;
	private DataHandler dataHandler;
	/**
	 * One editor is shared by every write in this class; each method that puts values commits them
	 * itself.
	 */
	private SharedPreferences.Editor editor;
	private Tracker tracker;
	private CustomFlitserListAdapter adapter;
	private ListView lv;
	private SharedActionBar actionBar;
	private FlitsParserNotifier notifier;
	private LinearLayout flitserlistview;
	/**
	 * Sort key handed to the adapter; the sort dialog replaces it with "Wegtype" or "Tijd".
	 */
	private String sort = "Wegtype";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flitserlist);
		dataHandler = DataHandler.getInstance(this);
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		editor = settings.edit();
		Map<String, String> tabParams = new HashMap<String, String>();
		tabParams.put("Activity", "FlitserList");
		// Logs the switch to this screen as an untimed Flurry event.
		FlurryAgent.logEvent("Activity_switched", tabParams, false);
		EasyTracker.getInstance().setContext(this);
		tracker = EasyTracker.getTracker();
		// One ClickListener, given this activity, serves all three bottom buttons.
		ClickListener clickListener = new ClickListener(this);
		findViewById(R.id.dashboard_button).setOnClickListener(clickListener);
		findViewById(R.id.list_button).setOnClickListener(clickListener);
		findViewById(R.id.file_button).setOnClickListener(clickListener);
		initViews();
		checkIFGPSStillNeedsToBeActivated();
	}

	// Periodically refreshes the options menu so the GPS icon follows the current fix.
	private void checkIFGPSStillNeedsToBeActivated() {
		// Created on the main thread, the Handler is bound to its looper, so handleMessage runs
		// there even though the Timer thread sends the messages.
		this.uiThreadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				invalidateOptionsMenu();
			}
		};
		timerForGPS = new Timer();
		// First run 20 s after onCreate, then every 20 s until onDestroy cancels the timer.
		timerForGPS.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// The message carries nothing; any message triggers a menu refresh.
				uiThreadHandler.sendMessage(new Message());
			}
		}, 20000L, 20000L);
	}

	private void initViews() {
		flitserlistview = (LinearLayout) findViewById(R.id.flitserlistView);
		lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The adapter field is read at click time, so after a re-sort the item comes from
				// the new adapter.
				FlitsLocation camera = (FlitsLocation) adapter.getItem(pos);
				// The "Geen flitsers" placeholder has no ID and opens no popup.
				if (camera.getID() != null) {
					// The popup reports its button actions to dialogNotifier; the popup opened by
					// the POPUP broadcast passes true here instead of false.
					new PopupDialog(dialogNotifier, FlitsersActivity.this, false, camera,
							getResources().getConfiguration().orientation);
				}
			}
		});
		fillList();
		// 0 selects no window animation for this screen.
		getWindow().setWindowAnimations(0);
	}

	// "non" with region 5 keeps every camera; the adapter keeps the mobile checks.
	private void fillList() {
		// A new adapter is built on every call, so a sort change replaces the list contents
		// instead of updating them.
		adapter = new CustomFlitserListAdapter(this, "non", 5, sort, notifier);
		lv.setAdapter(adapter);
	}

	private void showSortDialog() {
		final Dialog sortDialog = new Dialog(this);
		final CustomMapsettingsAdapter sortAdapter = new CustomMapsettingsAdapter(this,
				new String[] { "Wegtype", "Tijd" });
		ListView sortList = new ListView(this);
		sortList.setAdapter(sortAdapter);
		sortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The tapped label becomes the sort key, so sort only ever holds one of the two
				// strings given to the dialog's adapter.
				sort = sortAdapter.getItemText(pos);
				fillList();
				sortDialog.dismiss();
			}
		});
		sortDialog.setContentView(sortList);
		sortDialog.setTitle("Sorteren op");
		sortDialog.show();
	}

	private void initSettingsMenu() {
		editor.putBoolean("appactive", true);
		// Defaults to true: the list keeps the screen on unless the setting turns it off.
		flitserlistview.setKeepScreenOn(settings.getBoolean("screen_on", true));
		// The default is true here but false in the menu methods. On a first resume with no stored
		// value, the service starts and true is written, so the menu then shows GPS as on.
		if (settings.getBoolean("gpsactive", true)) {
			startService(new Intent(this, LocationService.class));
			editor.putBoolean("gpsactive", true);
		}
		// One commit saves appactive and gpsactive together.
		editor.commit();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onResume() {
		super.onResume();
		initSettingsMenu();
		// Made once and kept across later resumes.
		if (actionBar == null) {
			actionBar = new SharedActionBar(this);
		}
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		// Redraws the menu so the GPS icon reflects the gpsactive value just written by
		// initSettingsMenu.
		invalidateOptionsMenu();

		// Each POPUP broadcast opens the detail popup of the camera in the "item" extra, closed
		// after alerttime. No callback acts here, as on the other screens.
		popupReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				new PopupDialog(new DialogNotifier() {
					public void onClickOfNextBtn() {
					}

					public void onClickOfReportBtn() {
					}

					public void onClickOfChangeBtn() {
					}

					public void onAddingToBackend(String roadNr, String hmp, String direction, Context context) {
					}

					public void onShowingPopup(JSONObject postdata, Context context) {
					}

					public void onShowingDialog() {
					}

					public void onClickOfConfirmBtn(String id, Context context) {
					}

					public void onChangingSpeedCamToBackend(String id, String road, String hm, String spinner,
							Context context) {
					}

					public void onClickOfDeclineBtn(String id, Context context) {
					}
				}, context, true, (FlitsLocation) intent.getParcelableExtra("item"),
						getResources().getConfiguration().orientation);
			}
		};
		// Same action string that FlitserChecker broadcasts.
		registerReceiver(popupReceiver, new IntentFilter("android.intent.action.POPUP"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.flitsers_activity, menu);
		// The icon changes only while GPS is on: gps_active_no_fix while LastKnownLocation has no
		// road, gps_active once it has one; otherwise the inflated icon stays.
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
		// Icon for the off case. Only a successful switch-on replaces it, so turning GPS off and
		// the no-GPS alert both end with gps_inactive.
		Drawable draw = res.getDrawable(R.drawable.gps_inactive);
		switch (item.getItemId()) {
		case HOME_BUTTON_ID:
			Intent mapintent = new Intent(this, FlitsMapActivity.class);
			mapintent.putExtra("type", true);
			startActivity(mapintent);
			// Finishing this activity means back does not return to the list.
			finish();
			return true;
		case R.id.gps:
			if (settings.getBoolean("gpsactive", false)) {
				// Any exception from stopping the service or from tracking is caught, and
				// gpsactive is still written false afterwards.
				try {
					stopService(new Intent(this, LocationService.class));
					tracker.trackEvent("ui_action", "button_press", "gps_deactivated", null);
					FlurryAgent.logEvent("gps_deactivated");
				} catch (Exception e) {
				}
				editor.putBoolean("gpsactive", false);
			} else if (GPSHandler.checkGPS(this)) {
				startService(new Intent(this, LocationService.class));
				dataHandler.playSound(this, R.raw.sound_gps);
				if (LastKnownLocation.getLastKnownRoad() == null) {
					draw = res.getDrawable(R.drawable.gps_active_no_fix);
				} else {
					draw = res.getDrawable(R.drawable.gps_active);
				}
				editor.putBoolean("gpsactive", true);
				tracker.trackEvent("ui_action", "button_press", "gps_activated", null);
				FlurryAgent.logEvent("gps_activated");
			} else {
				// The alert is shown and gpsactive keeps its stored value.
				GPSHandler.getInstance().buildAlertMessageNoGps(this);
			}
			// Each of the three branches reaches this, so the icon is always reset to draw.
			item.setIcon(draw);
			editor.commit();
			return true;
		case R.id.add:
			// No camera is passed; whatever the add screen produces comes back through
			// dialogNotifier.
			new PopupDialog(getApplicationContext()).addOrChangeSpeedCameraScreen(dialogNotifier, this, null,
					getResources().getConfiguration().orientation);
			return true;
		case R.id.sort:
			showSortDialog();
			return true;
		case R.id.preferences:
			startActivity(new Intent(this, SettingsActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Serves both the add flow and the detail popup of a row: adding, changing, confirming and
	// declining go to the server, and its answer is shown.
	private final DialogNotifier dialogNotifier = new DialogNotifier() {
		public void onClickOfNextBtn() {
		}

		public void onClickOfReportBtn() {
		}

		public void onClickOfChangeBtn() {
		}

		public void onShowingPopup(JSONObject postdata, Context context) {
		}

		public void onShowingDialog() {
		}

		public void onAddingToBackend(String roadNr, String hmp, String direction, Context context) {
			// Posts first, then logs the press to both analytics services.
			postNewSpeedCamera(roadNr, hmp, direction, context);
			tracker.trackEvent("ui_action", "button_pressed", "addFlitser_button", null);
			FlurryAgent.logEvent("addFlitser_pressed");
		}

		public void onChangingSpeedCamToBackend(String id, String road, String hm, String spinner, Context context) {
			// Only id and hm go to the server. The reply text "Flitser gewijzigd" is shown as the
			// change thanks; any other reply is shown as checkResponse returns it.
			RestMethods.changeSpeedCamera(responseNotifier(context, "Flitser gewijzigd", "Bedankt voor je wijziging!"),
					id, hm, context);
		}

		public void onClickOfConfirmBtn(String id, Context context) {
			RestMethods.confirmSpeedCamera(responseNotifier(context, null, "Bedankt voor je aanmelding!"), id, context);
		}

		public void onClickOfDeclineBtn(String id, Context context) {
			RestMethods.declineSpeedCamera(responseNotifier(context, null, "Bedankt voor je afmelding!"), id, context);
		}
	};

	/**
	 * Shows the server's answer in a response popup. With result null the thanks is shown for any
	 * answer; otherwise that success text is swapped for the thanks and any other answer is shown
	 * as DataHandler.checkResponse reads it.
	 */
	private RestNotifier responseNotifier(final Context context, final String result, final String thanks) {
		// loadingStarted and loadingFailed do nothing, so a failed request shows no popup at all.
		return new RestNotifier() {
			public void loadingStarted() {
			}

			public void loadingFailed() {
			}

			public void loadingDone(JSONObject postdata) {
				// With result "Flitser aangemeld" and checkResponse returning "Flitser aangemeld",
				// the popup shows "Bedankt voor je aanmelding!"; a different reply, such as an
				// error text, is shown unchanged.
				String response = thanks;
				if (result != null) {
					response = dataHandler.checkResponse(postdata, context);
					// equals is called on checkResponse's return value, so it has to be non-null
					// here.
					if (response.equals(result)) {
						response = thanks;
					}
				}
				new PopupDialog(context).showResponse(null, response, context);
			}
		};
	}

	private void postNewSpeedCamera(String roadNr, String hmP, String direction, Context context) {
		try {
			// This activity is passed as the request's context, while the notifier shows its popup
			// with the context the dialog supplied.
			RestMethods.postSpeedCamera(responseNotifier(context, "Flitser aangemeld", "Bedankt voor je aanmelding!"),
					this, roadNr, hmP, direction);
		} catch (UnsupportedEncodingException e) {
			// An encoding or JSON error is only printed; the user sees no popup.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the registerReceiver in onResume, so POPUP broadcasts sent while this screen is
		// paused open nothing here.
		unregisterReceiver(popupReceiver);
		editor.putBoolean("appactive", false);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Timer thread so it no longer posts refresh messages to the handler once the
		// activity is gone.
		timerForGPS.cancel(); // started in onCreate
	}

	@Override
	public void onStart() {
		super.onStart();
		// Both analytics sessions open in onStart and close in onStop.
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
