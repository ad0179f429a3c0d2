// Stand-in for Google Maps v1 (com.google.android.maps): moves a MapView's centre and zoom (no animation here).
package com.google.android.maps;

public class MapController {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public int setZoom(int zoomLevel) {
		zoom = Math.max(1, Math.min(21, zoomLevel));
		return zoom;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
