// Stand-in for Google Maps v1 (com.google.android.maps): a layer on a MapView that may take taps.
package com.google.android.maps;

public abstract class Overlay {
	/** A tap at p on the map; true when this overlay handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
