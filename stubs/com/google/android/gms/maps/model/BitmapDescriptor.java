// Stand-in for Google Maps v2 (com.google.android.gms.maps.model.BitmapDescriptor): a marker's image, here a
// drawable resource.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource shown for the marker. */
	public int getResourceId() {
		return resourceId;
	}
}
