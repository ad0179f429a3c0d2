// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.Marker): a pin on the map, shown by its view.
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public final class Marker {
	private final LatLng position;
	private final View view;

	public Marker(LatLng position, View view) {
		this.position = position;
		this.view = view;
	}

	/** Takes the pin off the map; a pin already gone stays gone. */
	public void remove() {
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public LatLng getPosition() {
		return position;
	}
}
