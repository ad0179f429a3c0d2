/*
 * Fixed-location variant of FlitsLocation that adds a place, a speed text, a title and a
 * FlitsType, and can be sent through an Android Parcel. setFlitsType fills type and title together
 * from a numeric code. The Parcel constructor and writeToParcel must handle their eight values in
 * the same order.
 */
package com.talravik.flitsersnet.flitslocation;

import android.os.Parcel;
import android.os.Parcelable;

public class VasteFlitser extends FlitsLocation implements Parcelable {

	private String snelheid, title, plaats;
	private FlitsType type;

	public VasteFlitser() {
		super();
	}

	/**
	 * With a null source no reads happen and every field keeps its default, including a null type.
	 */
	public VasteFlitser(Parcel source) {
		this();
		if (source != null) {
			ID = source.readString();
			weg = source.readString();
			latitude = source.readDouble();
			longitude = source.readDouble();
			plaats = source.readString();
			snelheid = source.readString();
			title = source.readString();
			// The enum goes through writeValue/readValue, so it comes back as an Object and is
			// cast; it must stay the last read to match the write order.
			type = (FlitsType) source.readValue(this.getClass().getClassLoader());
		}
	}

	public String getSnelheid() {
		return snelheid;
	}

	public void setSnelheid(String snelheid) {
		this.snelheid = snelheid;
	}

	/**
	 * Codes 1 to 7 pick a constant and a matching title, e.g. 4 gives STOPLICHT with the title
	 * "Flitspaal bij stoplicht"; any other code, such as 0 or 8, leaves type and title as they
	 * were.
	 */
	public void setFlitsType(int flitsType){
		switch (flitsType){
		case 1:
			setType(FlitsType.RADAR_CONTROLE);
			setTitle("Rader controle");
			break;
		case 2:
			setType(FlitsType.LASER_CONTROLE);
			setTitle("Laser controle");
			break;
		case 3:
			setType(FlitsType.FLITSPAAL);
			setTitle("Flitspaal");
			break;
		case 4:
			setType(FlitsType.STOPLICHT);
			setTitle("Flitspaal bij stoplicht");
			break;
		case 5:
			setType(FlitsType.TRAJECT_CONTROLE);
			setTitle("Traject controle");
			break;
		case 6:
			setType(FlitsType.ALGEMEEN);
			setTitle("Algemende controle");
			break;
		case 7:
			setType(FlitsType.BINNENSTAD);
			setTitle("Snelheidscontrole");
			break;
		}
	}

	public void setType(FlitsType type) {
		this.type = type;
	}

	public FlitsType getType() {
		return type;
	}

	public void setPlaats (String plaats) {
		this.plaats = plaats;
	}

	public String getPlaats() {
		return plaats;
	}

	public void setTitle (String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(ID);
		dest.writeString(weg);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(plaats);
		dest.writeString(snelheid);
		dest.writeString(title);
		dest.writeValue(type);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		public VasteFlitser createFromParcel(Parcel source){
			return new VasteFlitser(source);
		}

		public VasteFlitser[] newArray(int size){
			return new VasteFlitser[size];
		}
	};

	/**
	 * A non-static inner class, so creating one needs an enclosing VasteFlitser; the framework
	 * uses the static CREATOR field when unparceling.
	 */
	public class MyCreator implements Parcelable.Creator<VasteFlitser>{

		public VasteFlitser createFromParcel(Parcel source){
			return new VasteFlitser(source);
		}

		public VasteFlitser[] newArray(int size){
			return new VasteFlitser[size];
		}
	}
}
