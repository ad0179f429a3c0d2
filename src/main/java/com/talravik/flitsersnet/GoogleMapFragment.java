package com.talravik.flitsersnet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitsParserNotifier;
import com.talravik.flitsersnet.data.FlitsersParser;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;
import com.talravik.flitsersnet.flitslocation.VasteFlitser;
import com.talravik.flitsersnet.locationservice.GPSHandler;

import java.util.ArrayList;

/**
 * Map showing speed camera pins; the host activity must implement OnActivityCommunicationListener.
 */
public class GoogleMapFragment extends SupportMapFragment{
	private FlitsParserNotifier notifier;
	private SharedPreferences settings;
  private boolean firsttimeGPSFix = true;
	private static final int NETHERLANDS_ZOOMLEVEL = 7;
	private static final double NETHERLANDS_LATITUDE = 52.09479;
	private static final double NETHERLANDS_LONGITUDE = 5.116569;
	
	
	private static final float ROAD_ZOOMLEVEL = 17;
	private static final float TILT_LEVEL = 80;
	private static final int ORIENTATION_EAST = 0;
	
	private GoogleMap mapView;
	/**
	 * allMarkerOptions and allMarkers are index-parallel to allFlitsers; they grow as needed and
	 * never shrink.
	 */
	private ArrayList<MarkerOptions> allMarkerOptions;
	private ArrayList<Marker> allMarkers;
	private FlitsLocation[] allFlitsers;
	/**
	 * Static, so shared by every instance; it only holds the position of the pin being placed.
	 */
	private static LatLng SpeedCamMarkerLocation;
	
	private OnActivityCommunicationListener listener;
	private DataHandler dataHandler = null;
	
	public GoogleMapFragment(){}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);

	}
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}
	
	/**		Called once the view is created, so component initialization can happen.
	 */	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initGoogleMap();
		setMapViewToCurrentGPSLocation();
	}
	
	/**		Initialize the Google map component and its listeners.
	 */
	private void initGoogleMap(){
		allMarkerOptions = new ArrayList<MarkerOptions>();
		allMarkers = new ArrayList<Marker>();
		mapView = getMap ();
		
		mapView.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){
			public void onCameraChange(CameraPosition arg0)
			{
				//Do nothing
			}
		});
		
		mapView.setOnMyLocationChangeListener( new GoogleMap.OnMyLocationChangeListener()
		{
				public void onMyLocationChange(Location loc)
				{
					goToNewPositionWithCamera(loc);
				}
		});
		
		mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener(){
			public boolean onMarkerClick(Marker clickedMarker)
			{
				// Returning false keeps the map's default click handling, such as showing the
				// marker's info window.
				listener.onPinClicked(getMatchingSpeedCam(clickedMarker));
				return false;
			}
		});
		
		// Enabling the my-location layer is what delivers onMyLocationChange, which drives pin
		// drawing and camera follow.
		mapView.setMyLocationEnabled(true);
	}
	/**
	 * 		Gets the speedcam that belongs to the currently opened marker
	 * 		@param currentMarker	the clicked marker
	 * 		@return	the speedcam sharing the marker
	 */
	private FlitsLocation getMatchingSpeedCam(Marker currentMarker)
	{
		// allFlitsers is only set by drawSpeedCamPins. Cameras are matched by marker position, so
		// when two share a position the first wins; null if none match.
		for(int i = 0;i < allFlitsers.length;i++)
		{
			if(allFlitsers[i] instanceof VasteFlitser)
			{
				Marker anotherMarker = allFlitsers[i].getMarker();
				if(anotherMarker.getPosition().equals(currentMarker.getPosition()))
					return allFlitsers[i];
			}
			else if(allFlitsers[i] instanceof VariabelFlitser)
			{
				Marker anotherMarker = allFlitsers[i].getMarker();
				if(anotherMarker.getPosition().equals(currentMarker.getPosition()))
					return allFlitsers[i];
			}
		}
		return null;
	}
	/**	For each speed cam found in database 
	 * 	a pin marker will be added to the map.
	 */
	private void drawSpeedCamPins()
	{
		// Pins are drawn only once GPSHandler has a location; the first such call tells the parser
		// the map has a fix.
		if(GPSHandler.getLocation() != null)
		{
		  if(firsttimeGPSFix){
        //This is the first location fix of the map.
        firsttimeGPSFix = false;
        FlitsersParser.getInstance().setMapViewHasGPSFix(true);
      }
  		
  		dataHandler = DataHandler.getInstance(listener.onDataHandlerReceive());
  		allFlitsers = dataHandler.getFlitsers(0, 0, notifier);
  		for(Marker old : allMarkers)
  		{
  			if(old != null)
  				old.remove(); // the pins of the previous call
  		}
  		
  		for(int i = 0;i<allFlitsers.length;i++)
  		{
  			// Grow both lists in step so index i always exists; the null marker is a placeholder
  			// replaced below.
  			if(i >= allMarkerOptions.size())
  			{
  				allMarkerOptions.add(new MarkerOptions());
  				allMarkers.add(null);
  			}
  			if(allFlitsers[i] instanceof VasteFlitser)
  			{
  				VasteFlitser temp = (VasteFlitser)allFlitsers[i];
  				SpeedCamMarkerLocation = new LatLng (temp.getLatitude (), temp.getLongitude ()); 
  				allMarkerOptions.get(i).position(SpeedCamMarkerLocation);
  				allMarkerOptions.get(i).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
  				// Adds a new marker on every call; the old ones were removed above, and
  				// mapView.clear() in onGPSChange(false) removes them all.
  				allMarkers.set(i, mapView.addMarker(allMarkerOptions.get(i)));
  				allFlitsers[i].setMarker(allMarkers.get(i));
  				temp.setMarker(allMarkers.get(i));
  			}
  			else if(allFlitsers[i] instanceof VariabelFlitser)
  			{
  				VariabelFlitser temp = (VariabelFlitser)allFlitsers[i];
  				SpeedCamMarkerLocation = new LatLng (temp.getLatitude (), temp.getLongitude ());  
  				allMarkerOptions.get(i).position(SpeedCamMarkerLocation);
  				allMarkerOptions.get(i).icon(BitmapDescriptorFactory.fromResource(R.drawable.pin));
  				allMarkers.set(i, mapView.addMarker(allMarkerOptions.get(i)));
  				allFlitsers[i].setMarker(allMarkers.get(i));
  				temp.setMarker(allMarkers.get(i));
  			}
  		}
		}

		
	}
	/**		When application launches (when the MapView displayed first at user screen)
	 * 		the camera will be forced to move to current location of user. 
	 * 
	 */
	private void setMapViewToCurrentGPSLocation()
	{
		CameraPosition currentMapLocation = null;
		LatLng currentLatLong = null;
		//If GPS present and turned on:
		if(settings.getBoolean("gpsactive", false))
		{
			// With GPS enabled but no location yet, the camera is left where it is.
			if(GPSHandler.getLocation() != null)
			{
			
				Location currentLocation = GPSHandler.getLocation();
				//Start cameraposition where the car is:
				currentLatLong = new LatLng (currentLocation.getLatitude (), currentLocation.getLongitude ());
				// Road view: zoom 17, bearing 0, tilt 80 degrees.
				currentMapLocation = new CameraPosition.Builder().target(currentLatLong).zoom(ROAD_ZOOMLEVEL).bearing(ORIENTATION_EAST).tilt(TILT_LEVEL).build();
				mapView.animateCamera(CameraUpdateFactory.newCameraPosition(currentMapLocation));
			}
		}
		//If GPS not present or not turned on:
		else
		{
			displayMapOfNetherlands(currentLatLong, currentMapLocation);
		}
		
	}
	/**		Display the map of the Netherlands for when GPS location not present (so no autozoom ect)
	 * 		@param tempGPSLocation	ignored, overwritten with the center of the Netherlands
	 * 		@param currentMapLocation	ignored, overwritten with the overview camera position
	 */
	private void displayMapOfNetherlands(LatLng tempGPSLocation, CameraPosition currentMapLocation)
	{
		// Turning the my-location layer off stops onMyLocationChange, so pins are not refreshed
		// until onGPSChange(true).
		mapView.setMyLocationEnabled(false);
		tempGPSLocation = new LatLng(NETHERLANDS_LATITUDE,NETHERLANDS_LONGITUDE);
		currentMapLocation = new CameraPosition.Builder().target(tempGPSLocation).zoom(NETHERLANDS_ZOOMLEVEL).bearing(ORIENTATION_EAST).tilt(0).build();
		mapView.animateCamera(CameraUpdateFactory.newCameraPosition(currentMapLocation));
	}
	
	/**
	 * 		Whenever the location of the GPS is updated, update the mapview to this location.
	 * 		@param loc The new location
	 */
	private void goToNewPositionWithCamera(Location loc)
	{
		// drawSpeedCamPins is only called from here, so with followposition off no pins are drawn.
		if(settings.getBoolean("followposition", false))
		{
			drawSpeedCamPins();
  		//Always be the last bearing:
  		LatLng currentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
  		// Argument order is target, zoom, tilt, bearing; the bearing follows the direction of
  		// travel, 0 when the fix has none.
  		CameraPosition currentPosition = new CameraPosition(currentLocation, ROAD_ZOOMLEVEL, TILT_LEVEL, loc.getBearing());
  		mapView.animateCamera(CameraUpdateFactory.newCameraPosition(currentPosition));
		}
	}
	
	
  @Override
  public void onAttach(Activity currentActivity) 
  {
      super.onAttach(currentActivity);
      // Make sure that container activity implement the callback interface
      try {
          // A host that does not implement the listener fails here, at attach time, rather than on
          // first use.
          listener = (OnActivityCommunicationListener) currentActivity;
      } catch (ClassCastException e) {
          throw new ClassCastException(currentActivity.toString()
                  + " must implement OnActivityCommunicationListener");
      }
      
  }
  
 

  @Override
  public void onDetach() 
  {
      super.onDetach();
      // Cleared so the detached activity is no longer referenced.
      listener = null;
  }
  
	/**	Called when the GPS is switched on or off.
	 * 	@param gpsHasChanged: true when gps activated
	 */
	public void onGPSChange(boolean gpsHasChanged) {
		// true: centre on the current fix at country zoom with traffic shown; without a fix the
		// camera stays put.
		if(gpsHasChanged)
		{
			if(GPSHandler.getLocation() != null)
			{
				Location currentLocation = GPSHandler.getLocation();
				LatLng currentLatLong = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
					  
				CameraPosition currentMapLocation = new CameraPosition.Builder().target(currentLatLong).zoom(NETHERLANDS_ZOOMLEVEL).bearing(ORIENTATION_EAST).tilt(0).build();
				mapView.setTrafficEnabled(true);
				mapView.animateCamera(CameraUpdateFactory.newCameraPosition(currentMapLocation));
			}
		}
		else
		{
			// false: remove every marker and the traffic overlay and return to the country
			// overview.
			LatLng currentLatLong = new LatLng(NETHERLANDS_LATITUDE,NETHERLANDS_LONGITUDE);
			CameraPosition currentMapLocation = new CameraPosition.Builder().target(currentLatLong).zoom(NETHERLANDS_ZOOMLEVEL).bearing(ORIENTATION_EAST).tilt(0).build();
			mapView.setTrafficEnabled(false);
			mapView.clear();
			mapView.animateCamera(CameraUpdateFactory.newCameraPosition(currentMapLocation));
		}
		// Done last so the my-location layer, and with it location callbacks, matches the new GPS
		// state.
		mapView.setMyLocationEnabled(gpsHasChanged);
	}
}
