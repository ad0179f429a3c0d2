/*
 * Variable-location variant of FlitsLocation that adds eight text fields and can travel through an
 * Android Parcel. writeToParcel and the Parcel constructor handle the same twelve values in the
 * same order, and each read in the constructor depends on that shared order.
 */
package com.talravik.flitsersnet.flitslocation;

import android.os.Parcel;
import android.os.Parcelable;

public class VariabelFlitser extends FlitsLocation implements Parcelable {

	/**
	 * userBev backs both setUserBev/getUserBev and setBevNaam/getBevNaam, so either pair sees what
	 * the other wrote.
	 */
	private String hmp, datum, user, userBev, tijdBev, van, richting, extra;

	public VariabelFlitser() {
		super();
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them; adding, removing or moving a
	 * field in one without the other shifts every later read. Region, snelweg, geoPoint and marker
	 * are not read, so they keep their defaults.
	 */
	public VariabelFlitser(Parcel source) {
		this();
		ID = source.readString();
		weg = source.readString();
		latitude = source.readDouble();
		longitude = source.readDouble();
		hmp = source.readString();
		datum = source.readString();
		richting = source.readString();
		van = source.readString();
		extra = source.readString();
		user = source.readString();
		userBev = source.readString();
		tijdBev = source.readString();
	}


	public String getHmp() {
		return hmp;
	}

	public void setHmp(String hmp) {
		this.hmp = hmp;
	}

	public String getDatum() {
		return datum;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserBev() {
		return userBev;
	}

	public void setUserBev(String userBev) {
		this.userBev = userBev;
	}

	public String getTijdBev() {
		return tijdBev;
	}

	public void setTijdBev(String tijdBev) {
		this.tijdBev = tijdBev;
	}
	
	public void setVan (String van) {
		this.van = van;
	}

	public String getVan (){
		return van;
	}

	public void setRichting (String richting){
		this.richting = richting;
	}

	public String getRichting(){
		return richting;
	}

	public void setExtra (String extra){
		this.extra = extra;
	}

	public String getExtra(){
		return extra;
	}

	public void setBevNaam (String userBev){
		this.userBev = userBev;
	}

	public String getBevNaam(){
		return userBev;
	}
	
	@Override
	public int describeContents() {
		// Returning 0 declares that the flattened data holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(weg);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(hmp);
		dest.writeString(datum);
		dest.writeString(richting);
		dest.writeString(van);
		dest.writeString(extra);
		dest.writeString(user);
		dest.writeString(userBev);
		dest.writeString(tijdBev);
	}

	/**
	 * Android looks this field up by the name CREATOR when unparceling; createFromParcel delegates
	 * to the Parcel constructor and newArray returns an array of nulls of the given size.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		public VariabelFlitser createFromParcel(Parcel source){
			return new VariabelFlitser(source);
		}

		public VariabelFlitser[] newArray(int size){
			return new VariabelFlitser[size];
		}
	};
}
