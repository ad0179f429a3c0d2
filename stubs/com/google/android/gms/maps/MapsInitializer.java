// Stand-in for Google Maps v2 (com.google.android.gms.maps.MapsInitializer): there is no Play services library
// to set up here, so initialize does nothing.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
	public static void initialize(Context context) {}
}
