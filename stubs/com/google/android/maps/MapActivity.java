// Stand-in for Google Maps v1 (com.google.android.maps, the Maps add-on): the activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** Whether the activity shows route information; required by the real map service. */
	protected abstract boolean isRouteDisplayed();
}
