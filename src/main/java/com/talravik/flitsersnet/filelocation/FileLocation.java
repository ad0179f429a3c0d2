/*
 * Mutable holder of eleven string values, each with one setter and one getter that store and
 * return the reference as given, with no parsing, trimming or checks.
 */
package com.talravik.flitsersnet.filelocation;

public class FileLocation {
	
	/**
	 * Every field, the lat and lon ones included, stays null until its setter runs, and the
	 * coordinates are kept as text, so callers must parse them themselves.
	 */
	private String weg, hmpa, hmpb, lata, latb, lona, lonb, van, desc, length, richting;

	public FileLocation() {
		super();
	}

	public void setWeg(String weg) {
		this.weg = weg;
	}

	/**
	 * The setter is spelled setHMPa while its getter is getHmpa; both use the hmpa field, and
	 * setHMPb/getHmpb work the same way.
	 */
	public void setHMPa(String hmpa) {
		
		this.hmpa = hmpa;
	}
	
	public void setHMPb(String hmpb) {
		
		this.hmpb = hmpb;
	}
	
	public void setLata(String lata) {
		this.lata = lata;
	}
	public void setLatb(String latb) {
		this.latb = latb;
	}
	
	public void setLona(String lona) {
		this.lona = lona;
	}
	public void setLonb(String lonb) {
		this.lonb = lonb;
	}
	
	public void setVan(String van) {

		this.van = van;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
		
	}
	
	public void setLength(String length) {
		this.length = length;
		
	}
	
	public void setRichting(String richting) {
		this.richting = richting;
		
	}
	public String getWeg() {
		return weg;
	}
	
	public String getHmpa() {
		return hmpa;
	}
	
	public String getHmpb() {
		return hmpb;
	}
	
	public String getLata() {
		return lata;
	}
	public String getLatb() {
		return latb;
	}
	public String getLona() {
		return lona;
	}
	public String getLonb() {
		return lonb;
	}
	
	public String getVan() {
		return van;
	}
	public String getRichting() {
		return richting;
	}
	public String getDesc() {
		return desc;
	}
	public String getLength() {
		return length;
	}
}
