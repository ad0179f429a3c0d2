/*
 * Base location record whose protected fields VariabelFlitser and VasteFlitser read and write
 * directly when they pack and unpack a Parcel. The coordinates are held twice, as a GeoPoint and
 * as separate latitude and longitude doubles, and the setters for one never touch the other, so
 * callers keep them in step.
 */
package com.talravik.flitsersnet.flitslocation;

import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;

public class FlitsLocation {

	protected GeoPoint geoPoint;

	protected String ID;
	protected String weg;
	protected String direction;
	protected double latitude, longitude;
	protected int region;
	protected boolean snelweg;

	/**
	 * Starts null and neither subclass writes it to a Parcel, so a copy rebuilt from a Parcel has
	 * no marker; geoPoint, region and snelweg are left out too.
	 */
	private Marker marker = null;


	/**
	 * VasteFlitser.setFlitsType maps codes 1 to 7 onto these constants in declaration order.
	 */
	public static enum FlitsType	{
		RADAR_CONTROLE,
		LASER_CONTROLE,
		FLITSPAAL,
		STOPLICHT,
		TRAJECT_CONTROLE,
		ALGEMEEN,
		BINNENSTAD
	}

	public GeoPoint getGeoPoint() {
		return geoPoint;
	}

	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}

	public boolean isSnelweg() {
		return snelweg;
	}

	public void setSnelweg(boolean snelweg) {
		this.snelweg = snelweg;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getWeg() {
		return weg;
	}

	public void setWeg(String weg) {
		this.weg = weg;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setRegion(int region) {
		this.region = region;
	}

	public int getRegion() {
		return region;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	public Marker getMarker() {
		return marker;
	}
}
