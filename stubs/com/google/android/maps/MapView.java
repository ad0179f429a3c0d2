// Stand-in for Google Maps v1 (com.google.android.maps): a map view without tiles. It keeps the centre and
// zoom that its MapController sets and its overlays; a touch is turned into a GeoPoint (a flat projection of
// 256 * 2^zoom pixels around the world, the centre in the middle of the view) and offered to the overlays,
// top one first, as the real map does.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No zoom buttons are drawn here. */
	public void setBuiltInZoomControls(boolean on) {}

	/** No traffic layer is drawn here. */
	public void setTraffic(boolean on) {}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	double pixelsPerDegree() {
		return 256 * Math.pow(2, controller.zoom) / 360;
	}

	/** Screen x of a longitude (microdegrees). */
	float toPixelX(int longitudeE6) {
		return (float) ((longitudeE6 - controller.center.getLongitudeE6()) / 1E6 * pixelsPerDegree() + getWidth() / 2);
	}

	/** Screen y of a latitude (microdegrees). */
	float toPixelY(int latitudeE6) {
		return (float) ((controller.center.getLatitudeE6() - latitudeE6) / 1E6 * pixelsPerDegree() + getHeight() / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			double ppd = pixelsPerDegree();
			GeoPoint p = new GeoPoint(
					(int) Math.round(controller.center.getLatitudeE6() - (event.getY() - getHeight() / 2) / ppd * 1E6),
					(int) Math.round(controller.center.getLongitudeE6() + (event.getX() - getWidth() / 2) / ppd * 1E6));
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(p, this)) {
					break;
				}
			}
		}
		return true;
	}
}
