// Stand-in for Google Maps v2 (com.google.android.gms.maps.GoogleMap): a map without tiles on a FrameLayout.
// Each marker is a clickable ImageView (its icon's drawable) in that layout, whose click goes to the
// OnMarkerClickListener; while the my-location layer is on, each fix of the device's GPS provider goes to
// the OnMyLocationChangeListener; a camera move goes to the OnCameraChangeListener.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final FrameLayout view;
	private OnCameraChangeListener cameraListener;
	private OnMyLocationChangeListener myLocationListener;
	private OnMarkerClickListener markerClickListener;
	private final LocationListener gpsListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (myLocationListener != null) {
				myLocationListener.onMyLocationChange(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}
	};

	GoogleMap(FrameLayout view) {
		this.view = view;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Starts or stops listening to the GPS provider for the my-location layer. */
	public void setMyLocationEnabled(boolean enabled) {
		LocationManager manager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (enabled) {
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
		} else {
			manager.removeUpdates(gpsListener);
		}
	}

	/** Places the marker's view in the map's layout. */
	public Marker addMarker(MarkerOptions options) {
		ImageView pin = new ImageView(view.getContext());
		final Marker marker = new Marker(options.getPosition(), pin);
		pin.setImageResource(options.getIcon().getResourceId());
		pin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		view.addView(pin);
		return marker;
	}

	/** Moves the camera at once (there is nothing to animate) and tells the camera listener. */
	public void animateCamera(CameraUpdate update) {
		if (cameraListener != null) {
			cameraListener.onCameraChange(update.position);
		}
	}

	/** No traffic layer is drawn here. */
	public void setTrafficEnabled(boolean enabled) {}

	/** Removes every marker. */
	public void clear() {
		view.removeAllViews();
	}
}
