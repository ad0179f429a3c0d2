package com.talravik.flitsersnet.data;

import com.talravik.flitsersnet.R;
import com.talravik.flitsersnet.filelocation.FileLocation;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;
import com.talravik.flitsersnet.flitslocation.VasteFlitser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the speed cameras, the traffic jams and the nearest road from the app's server, on the
 * calling thread. A failed fetch gives an empty array or "".
 */
public class FlitsersParser {
	private static FlitsersParser _sharedInstance = null;
	private String date = "";
	private boolean mapViewHasGPSFix = false;

	public static FlitsersParser getInstance() {
		if (_sharedInstance == null)
			_sharedInstance = new FlitsersParser();
		return _sharedInstance;
	}

	public FlitsLocation[] getFlitsers(double lat, double lon, FlitsParserNotifier notifier) {
		if (notifier != null)
			notifier.loadingStart();
		FlitsLocation[] flitsers = makeLocationArray(get("flitsers?lat=" + lat + "&lon=" + lon));
		if (notifier != null)
			notifier.loadingDone();
		return flitsers;
	}

	public FileLocation[] getFiles(double lat, double lon, FlitsParserNotifier notifier) {
		if (notifier != null)
			notifier.loadingStart();
		JSONObject answer = get("files");
		JSONArray list = answer == null ? null : answer.optJSONArray("files");
		FileLocation[] files = new FileLocation[list == null ? 0 : list.length()];
		for (int i = 0; i < files.length; i++) {
			JSONObject o = list.optJSONObject(i);
			files[i] = new FileLocation();
			files[i].setWeg(o.optString("weg"));
			files[i].setHMPa(o.optString("hmpa"));
			files[i].setHMPb(o.optString("hmpb"));
			files[i].setLata(o.optString("lata"));
			files[i].setLona(o.optString("lona"));
			files[i].setLatb(o.optString("latb"));
			files[i].setLonb(o.optString("lonb"));
			files[i].setVan(o.optString("van"));
			files[i].setRichting(o.optString("richting"));
			files[i].setDesc(o.optString("desc"));
			files[i].setLength(o.optString("length"));
		}
		if (answer != null)
			date = answer.optString("date", date);
		if (notifier != null)
			notifier.loadingDone();
		return files;
	}

	/**
	 * The cameras in a server answer {"date":..,"flitsers":[..]}: an ID holding "var" makes a
	 * VariabelFlitser, any other a VasteFlitser. No list gives an empty array.
	 */
	public FlitsLocation[] makeLocationArray(JSONObject json) {
		JSONArray list = json == null ? null : json.optJSONArray("flitsers");
		FlitsLocation[] flitsers = new FlitsLocation[list == null ? 0 : list.length()];
		for (int i = 0; i < flitsers.length; i++) {
			JSONObject o = list.optJSONObject(i);
			if (o.optString("id").contains("var")) {
				VariabelFlitser temp = new VariabelFlitser();
				temp.setHmp(o.optString("hmp"));
				temp.setDatum(o.optString("datum"));
				temp.setVan(o.optString("van"));
				temp.setRichting(o.optString("richting"));
				temp.setExtra(o.optString("extra"));
				temp.setUser(o.optString("user"));
				temp.setUserBev(o.optString("userBev"));
				temp.setTijdBev(o.optString("tijdBev"));
				flitsers[i] = temp;
			} else {
				VasteFlitser temp = new VasteFlitser();
				temp.setPlaats(o.optString("plaats"));
				temp.setSnelheid(o.optString("snelheid"));
				temp.setFlitsType(o.optInt("type"));
				flitsers[i] = temp;
			}
			flitsers[i].setID(o.optString("id"));
			flitsers[i].setWeg(o.optString("weg"));
			flitsers[i].setLatitude(o.optDouble("lat"));
			flitsers[i].setLongitude(o.optDouble("lon"));
			flitsers[i].setRegion(o.optInt("region"));
		}
		if (json != null)
			date = json.optString("date", date);
		return flitsers;
	}

	/**
	 * The road at the point, such as "A12"; "" when there is none or the server can't be reached.
	 */
	public String getNearestRoad(double lat, double lon) {
		JSONObject answer = get("weg?lat=" + lat + "&lon=" + lon);
		return answer == null ? "" : answer.optString("weg", "");
	}

	/**
	 * The date of the last fetched data as yyyy-MM-dd, "" before the first fetch.
	 */
	public String getDate() {
		return date;
	}

	public void setMapViewHasGPSFix(boolean hasFix) {
		mapViewHasGPSFix = hasFix;
	}

	private JSONObject get(String path) {
		try {
			String base = DataHandler.getInstance(null).getContext().getString(R.string.server_url);
			return new JSONObject(RestMethods.request(base + path, null));
		} catch (Exception e) {
			return null;
		}
	}
}
