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
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.talravik.flitsersnet.actionbar.SharedActionBar;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitsParserNotifier;
import com.talravik.flitsersnet.data.RestMethods;
import com.talravik.flitsersnet.data.RestNotifier;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;
import com.talravik.flitsersnet.flitslocation.VasteFlitser;
import com.talravik.flitsersnet.itemizedoverlays.FlitserItemizedOverlay;
import com.talravik.flitsersnet.itemizedoverlays.PositionItemizedOverlay;
import com.talravik.flitsersnet.locationservice.GPSHandler;
import com.talravik.flitsersnet.locationservice.LocationService;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity represents the map on which all the speedcameras are displayed.
 * You can go to the FlitsersActivity, the FilesActivity or back to the dashboard through the buttons.
 * 
 *
 */
@SuppressLint("NewApi")
public class FlitsMapActivity extends SherlockMapActivity {
		private static final int ROAD_ZOOMLEVEL = 16;
		private static final int NETHERLANDS_ZOOMLEVEL = 9;
		private static final int NETHERLANDS_LATITUDE = 52094790;
		private static final int NETHERLANDS_LONGITUDE = 5116569;
		private MapController controller;
		private MapView mapView;
		private PositionItemizedOverlay position; //The overlay that display you on the screen.
		private FlitserItemizedOverlay flitser; //The overlay on which the speedcameras are drawn 'onto'
		private List<Overlay> mapOverlays;
		private BroadcastReceiver mReceiver; //The receiver that receives location messages from the LocationService.
		private BroadcastReceiver popupReceiver; //receives requests to show a speedcamera popup
		private DataHandler dataHandler = null; //Instance of the DataHandler
		private SharedActionBar actionBar;
		private FlitsParserNotifier notifier; //used when parsing the files/flitsers
		private SharedPreferences settings; //to get various settings
		private SharedPreferences.Editor editor; //to save various settings
		private Button flitsButton; //button for FlitsersActivity
		private Button fileButton;	//button for FilesActivity
		private Boolean flitsBool; //boolean that tells if you are in Flitsers or Files view
		private FlitsLocation[] allFlitsers; //list of all the speedcameras
		private Tracker tracker;
		private final int HOME_BUTTON_ID = android.R.id.home;
		
		
		@Override
		public void onCreate(Bundle savedBundleInstance) {
			super.onCreate(savedBundleInstance);
			setContentView(R.layout.flitsmap);
			flitsBool = getIntent().getBooleanExtra("type", true); //get flitsers or files view to show
			
			//FlurryLogging
			Map<String, String> tabParams = new HashMap<String, String>();
 	        tabParams.put("Activity", "FlitsMapActivity");
 	        FlurryAgent.logEvent("Activity_switched", tabParams, false);
			
			//GoogleAnalytics
			EasyTracker.getInstance().setContext(this);
			tracker = EasyTracker.getTracker();
			
			initMapView();//init mapView
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			editor = settings.edit(); //used later to set checkboxes etc
			dataHandler = DataHandler.getInstance(this); //singleton instance
			if (allFlitsers == null) {//if not already collected
				allFlitsers = dataHandler.getFlitsers(0,0, notifier); //collect all speedcams
			}
			Button mapButton = (Button) findViewById(R.id.dashboard_button);
			mapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish(); //return to dashboard/homescreen
				}
			});
			flitsButton = (Button) findViewById(R.id.list_button);
			flitsButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), FlitsersActivity.class);
					startActivity(intent);
					finish(); //go to FlitsersActivity
				}
			});
			fileButton = (Button) findViewById(R.id.file_button);
			fileButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getBaseContext(), FilesActivity.class);
					startActivity(intent);
					finish(); //go to FilesActivity
				}
			});
			getWindow().setWindowAnimations(0); //disable animations
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuInflater inflater = getSupportMenuInflater(); //inflate map_activity into menu
			inflater.inflate(R.menu.map_activity, menu);
			if (settings.getBoolean("gpsactive", false)) { //if GPS is on
				menu.findItem(R.id.gps).setIcon(R.drawable.gps_active);
			}
			return true;
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) { //if item in menu is clicked
			boolean handled = true;
			Resources res = getResources();
			Drawable draw = res.getDrawable(R.drawable.gps_inactive);
			SharedPreferences.Editor editor = settings.edit();
			switch (item.getItemId()) { //get the id of the menu item and do something
				case HOME_BUTTON_ID: {
					if(flitsBool){
						Intent listIntent = new Intent(this,FlitsersActivity.class);
						startActivity(listIntent);
						finish();											
					} else {
						Intent listIntent = new Intent(this,FilesActivity.class);
						startActivity(listIntent);
						finish();		
					}					
				} break;
				case R.id.gps: {
					if (settings.getBoolean("gpsactive", false)) { //if gps was on
						try{
							stopService(new Intent(this, LocationService.class)); //stop service
							tracker.trackEvent("ui_action", "button_press", "gps_deactivated", null);
							FlurryAgent.logEvent("gps_deactivated");
						} catch (Exception e) {}
						draw = res.getDrawable(R.drawable.gps_inactive);
						editor.putBoolean("gpsactive", false);
					} else { //if gps was off
						if (GPSHandler.checkGPS(this)) { //checkGPS if turned on on handheld
							if(!settings.getBoolean("gpsactive", false)){
								startService(new Intent(this, LocationService.class)); //start GPS
								dataHandler.playSound(this, R.raw.sound_gps); //play audio
								draw = res.getDrawable(R.drawable.gps_active);
								editor.putBoolean("gpsactive", true);
								//GoogleAnalytics
								tracker.trackEvent("ui_action", "button_press", "gps_activated", null);
								//Flurry
								FlurryAgent.logEvent("gps_activated");
							}
						} else {
								GPSHandler.getInstance().buildAlertMessageNoGps(this); //if not, create message
						}
					}
					item.setIcon(draw); //indicate whether GPS is on/off
					editor.commit();
				} break;
				case R.id.add: { //target to add speedcamera
					PopupDialog popupDialog = new PopupDialog(getApplicationContext());
					popupDialog.addOrChangeSpeedCameraScreen(new DialogNotifier() {
						@Override
						public void onShowingPopup(JSONObject postdata, Context context) {}
						
						@Override
						public void onShowingDialog() {}
						
						@Override
						public void onClickOfNextBtn() {}
						
						@Override
						public void onClickOfDeclineBtn(String id,Context context) {}
						
						@Override
						public void onClickOfConfirmBtn(String id,Context context) {}
						
						@Override
						public void onClickOfChangeBtn() {}

						@Override
						public void onAddingToBackend(String roadNr, String hmp,String direction,Context context) {
							postNewSpeedCamera(roadNr, hmp,direction,context);
							FlurryAgent.logEvent("addFlitser_pressed");
							tracker.trackEvent("ui_action", "button_pressed", "addFlitser_pressed", null);
						}
						
						@Override
						public void onClickOfReportBtn() {
							
						}
						@Override
						public void onChangingSpeedCamToBackend(String id,
								String road, String hmp, String direction,
								Context context) {
							changeNewSpeedCamera(id, road, hmp, direction,context);
							
						}
					},this,null,getResources().getConfiguration().orientation);
				} break;
				case R.id.preferences: { //filter list settings
					 Intent intent = new Intent(this, SettingsActivity.class);
					 startActivity(intent);
				} break;
				case R.id.viewmenu: { //Map settings
					showMapsettingsDialog();
				} break;
				default: {
					handled = super.onOptionsItemSelected(item);
				} break;
			}
			return handled;
		}
		private void changeNewSpeedCamera(String id, String road,String hmp, String direction, final Context context) {
			RestNotifier notifier = new RestNotifier() {
				@Override
				public void loadingStarted() {}
				@Override
				public void loadingFailed() {}
				@Override
				public void loadingDone(JSONObject postdata) {
					PopupDialog popD = new PopupDialog(context);
					String text = dataHandler.checkResponse(postdata,context);
					if(text.equals("Flitser gewijzigd")) {
						text = "Bedankt voor je wijziging!";
					}
					popD.showResponse(null,text,context);
				
				}
			};
			RestMethods.changeSpeedCamera(notifier,id,hmp,context);
		}
		private void postNewSpeedCamera(String roadNr, String hmp,String direction, final Context context) {
			RestNotifier notifier = new RestNotifier() {
				@Override
				public void loadingStarted() {}
				@Override
				public void loadingFailed() {}
				@Override
				public void loadingDone(JSONObject postdata) {
					PopupDialog popD = new PopupDialog(context);
					String text =  dataHandler.checkResponse(postdata,context);
					if(text.equals("Flitser aangemeld")) {
						text="Bedankt voor je aanmelding!";
					}
					popD.showResponse(null,text,context);
				}
			};
			try {
				RestMethods.postSpeedCamera(notifier, this,roadNr,hmp,direction);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		
		@Override
		protected void onResume() {
			super.onResume();
			editor.putBoolean("appactive", true); //save that app is now active / used to check if app was used earlier
			editor.commit();
			if (settings.getBoolean("gpsactive", true)) { //if GPS is on / get your current location
				startService(new Intent(this, LocationService.class));
				editor.putBoolean("gpsactive", true);
				editor.commit();
			}
			if (actionBar == null) {  //set actionbar
				actionBar = new SharedActionBar(this);
			}
			if (flitsBool) { //if list view is active set icon
				actionBar.setIcon(R.drawable.flitsers_kaart);
				flitsButton.setBackgroundResource(R.drawable.active_button); //set background to active button
				getFlitsItems(); //get all the flitsers
			} else {
				actionBar.setIcon(R.drawable.files_kaart);
				fileButton.setBackgroundResource(R.drawable.active_button);
			}
			invalidateOptionsMenu(); //make sure the menu is up to date
			IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN); //to receive message from LocationService when new location is found (intents with action Intent.ACTION_MAIN)
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					messageReceived(intent);
				}
			};
			this.registerReceiver(mReceiver, filter); //register to receive messages, mReceiver contains the messageRecieved method 
			//new receiver that has the message if you are near
			popupReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					PopupDialog popupDialog = new PopupDialog(new DialogNotifier() {
						@Override
						public void onShowingPopup(JSONObject postdata, Context context) {}
						
						@Override
						public void onShowingDialog() {}
						
						@Override
						public void onClickOfNextBtn() {}
						
						@Override
						public void onClickOfDeclineBtn(String id, Context context) {}
						
						@Override
						public void onClickOfConfirmBtn(String id, Context context) {}
						
						@Override
						public void onClickOfChangeBtn() {}

						@Override
						public void onAddingToBackend(String roadNr, String hmp,String direction,Context context) {}

						@Override
						public void onClickOfReportBtn() {
							
						}
						@Override
						public void onChangingSpeedCamToBackend(String id,
								String road, String hmp, String direction,
								Context context) {
							
						}
						
					}, context,true,(FlitsLocation) intent.getParcelableExtra("item"),getResources().getConfiguration().orientation);
				}
			};
	        IntentFilter popupFilter = new IntentFilter("android.intent.action.POPUP");
	        this.registerReceiver(popupReceiver, popupFilter);
		}
		
		/**
		 * When a message is received from the services.
		 * @param intent
		 */
		private void messageReceived(Intent intent) {
			Bundle bundle = intent.getBundleExtra("bundle");
			if (bundle != null) {
				Location location = bundle.getParcelable("location");//parse the received bundle into a new location
				boolean refresh = bundle.getBoolean("refresh"); //also check if we need to refresh the content in this view
				if (refresh) {
					allFlitsers = dataHandler.getFlitsers(location.getLatitude(), location.getLongitude(), notifier); //retrieve flitsers near new loc
					if (flitsBool) {
						getFlitsItems(); //refresh the list of flitsers
					}
				}
				double lat = location.getLatitude() * 1E6; //get the latitude/longitude
				double lng = location.getLongitude() * 1E6;
				GeoPoint point = new GeoPoint((int) lat, (int) lng);
				OverlayItem overlayitem = new OverlayItem(point, "Positie", "Positie"); //create new item to add to position overlay
				mapView.getOverlays().remove(position); //delete previous location overlay from map
				position = new PositionItemizedOverlay(getResources().getDrawable(R.drawable.auto1));
				position.addOverlay(overlayitem);
				mapOverlays.add(position);
				if (settings.getBoolean("followposition", false)) {
					controller.animateTo(point);
				}
			}
			mapView.invalidate(); //update map
		}
		
		/**
		 * Centers the map on the last known location of the handheld device if known, otherwise the map will be center on the Netherlands.
		 */
		private void setMapViewToCurrentGPSLocation() {
			if (GPSHandler.getLocation() == null) { //if location not known, view Holland
				GeoPoint point = new GeoPoint(NETHERLANDS_LATITUDE, NETHERLANDS_LONGITUDE);
				controller.setCenter(point);
				controller.setZoom(NETHERLANDS_ZOOMLEVEL);
			} else {
				Location currentlocation = GPSHandler.getLocation(); //get last known location
				GeoPoint point = new GeoPoint((int) (currentlocation.getLatitude() * 1E6), (int) (currentlocation.getLongitude() * 1E6)); //set point based on latlong
				controller.setCenter(point); //zoom in to current position
				controller.setZoom(ROAD_ZOOMLEVEL);
			}
		}
		
		private void initMapView() { //initialize Google Maps
			mapView = (MapView) findViewById(R.id.mapview);
			mapView.setBuiltInZoomControls(true);
			mapView.setTraffic(true);
			controller = mapView.getController();
			setMapViewToCurrentGPSLocation();
			mapOverlays = mapView.getOverlays();
		}
		
		@Override
		protected void onPause() { //unregister receivers when app no longer visible
			super.onPause();
			unregisterReceiver(mReceiver);
			unregisterReceiver(popupReceiver);
			editor.putBoolean("appactive", false); //indicate that app has been used
			editor.commit();
		}
		
		@Override
		protected boolean isRouteDisplayed() { //standard / not used here
			return false;
		}
		
		/**
		 * Creates List of items from the speedcameras and adds them to the MapView.
		 */
		private void getFlitsItems(){			
			for (int i = mapOverlays.size() - 1; i >= 0; i--) { //drop the speedcameras of the previous call
				if (mapOverlays.get(i) instanceof FlitserItemizedOverlay) {
					mapOverlays.remove(i);
				}
			}
			for(int i = 0; i < allFlitsers.length; i++){
				String title = "";
				String info = "";
				Drawable drawable = null;
				if (allFlitsers[i] instanceof VasteFlitser) { //if the flitser is of type vasteflitser
					drawable = getResources().getDrawable(R.drawable.pin); //set the drawable to be used for the corresponding item
					VasteFlitser vastefiltser = (VasteFlitser) allFlitsers[i];
					info = vastefiltser.getID();
					title = vastefiltser.getID();
				} else if (allFlitsers[i] instanceof VariabelFlitser) { //if the flitser is of type variabelflitser
					drawable = getResources().getDrawable(R.drawable.pin); //drawable
					VariabelFlitser variabelflitser = (VariabelFlitser) allFlitsers[i];
					info = variabelflitser.getID();
					title = variabelflitser.getID();
				}
				GeoPoint point = new GeoPoint((int) (allFlitsers[i].getLatitude() * 1E6), (int) (allFlitsers[i].getLongitude() * 1E6)); //GeoPoint based on latlong
				OverlayItem overlayItem = new OverlayItem(point, info, title); //create new item to add to flitsers overlay
				flitser = new FlitserItemizedOverlay(drawable,this);
				flitser.addOverlay(overlayItem);
				mapOverlays.add(flitser);
			}
			mapView.invalidate(); //update map to make sure all the overlays are drawn
		}
		/**
		 * Creates a dialog in which the user can choose whether the map has to recenter on her current position.
		 */
		private void showMapsettingsDialog() {
			final Dialog sortDialog = new Dialog(this);
			sortDialog.setContentView(R.layout.mapsettings_dialog); //put mapsettings_dialog into dialog
			sortDialog.setTitle("Kaart instellingen");
			LinearLayout checkBoxWraper = (LinearLayout) sortDialog.findViewById(R.id.followText);
			final CheckBox follow = (CheckBox) sortDialog.findViewById(R.id.mapsettings_checkbox);
			follow.setChecked(settings.getBoolean("followposition", false));
			checkBoxWraper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					follow.setChecked(!follow.isChecked()); //set follow to not what it is
					editor.putBoolean("followposition", follow.isChecked()); //button to set the boolean to follow the position
					editor.commit();
				}
			});
			follow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
					editor.putBoolean("followposition", isChecked);
					editor.commit();
				}
			});
			sortDialog.show();
		}
		
		@Override
		public void onStart(){
			super.onStart();
			EasyTracker.getInstance().activityStart(this); //to track where the user is
			FlurryAgent.onStartSession(this, "FLURRY_API_KEY"); //to track where the user is
		}
		
		@Override
		public void onStop(){
			super.onStop();
			EasyTracker.getInstance().activityStop(this); //to track where the user is
			FlurryAgent.onEndSession(this);
		}
	}
