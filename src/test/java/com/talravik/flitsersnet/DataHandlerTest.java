/*
 * Checks DataHandler's camera and traffic-jam filters and its parsing of server responses against
 * the fixture data the test base provides. The flitsers and files helpers reduce each filter
 * result to a sorted, space-joined string of IDs or road names, so the assertions compare sets
 * regardless of order. When a filter finds nothing, the handler returns a placeholder item, and
 * its text ends up in the joined string instead.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;

import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.filelocation.FileLocation;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;

import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;

public class DataHandlerTest extends AppTestBase {

	private String flitsers(String road, int region) {
		TreeSet<String> ids = new TreeSet<String>();
		for (FlitsLocation f : DataHandler.getInstance(app).filterFlitsers(app, road, region, null)) {
			// A null ID marks the placeholder entry; its text comes from getExtra, so the
			// placeholder is expected to be a VariabelFlitser.
			ids.add(f.getID() != null ? f.getID() : ((VariabelFlitser) f).getExtra());
		}
		return String.join(" ", ids);
	}

	private String files(String road) {
		TreeSet<String> roads = new TreeSet<String>();
		for (FileLocation f : DataHandler.getInstance(app).filterFiles(road, app, null)) {
			// Placeholder jam rows have no road, so their description is used.
			roads.add(f.getWeg() != null ? f.getWeg() : f.getDesc());
		}
		return String.join(" ", roads);
	}

	private void gpsfix(float time) {
		// commit writes synchronously, so the next filter call sees the new "gpsfix" time.
		settings.edit().putFloat("gpsfix", time).commit();
	}

	@Test
	public void filtersByRoadLetterExactRoadRegionOrAll() {
		assertEquals("var1 var2 var3 var4 vas1 vas2 vas3", flitsers("A", 0));
		assertEquals("var1 var2 vas2", flitsers("A12", 0));
		assertEquals("var3 var5 var6 vas1 vas4 vas5", flitsers("N", 2));
		assertEquals("var6 vas5", flitsers("", 4));
		// Road "non" with region 5 is expected to return all eleven cameras, the same count the
		// map screens show.
		assertEquals(11, flitsers("non", 5).split(" ").length);
		assertEquals("A12 A2 A28", files("A"));
		assertEquals("N201", files("N201"));
	}

	@Test
	public void placeholderTextFollowsTheGpsFixWithinThirtySeconds() {
		assertEquals("Geen flitsers bekend op huidige weg", flitsers("A1", 5));
		assertEquals("Geen files bekend op huidige weg", files("N2"));
		gpsfix(100000);
		assertEquals("Geen flitsers bekend op huidige weg", flitsers("A1", 5));
		assertEquals("Geen files bekend op huidige weg", files(""));
		// Only the 129000 value gives the plain texts; the values 29000 below and 30000 above it,
		// and the unset default, keep the wording about the current road.
		gpsfix(129000);
		assertEquals("Geen flitsers", flitsers("A1", 5));
		assertEquals("Geen files", files(""));
		gpsfix(159000);
		assertEquals("Geen flitsers bekend op huidige weg", flitsers("", 5));
		assertEquals("Geen files bekend op huidige weg", files("X"));
	}

	@Test
	public void checkResponseGivesTheErrorThenTheResultThenTheException() throws Exception {
		DataHandler data = DataHandler.getInstance(app);
		// An error object with a message wins over the result under key "0"; an error that is a
		// plain string is skipped; with neither, the JSONException's toString is returned as text
		// rather than thrown.
		assertEquals("Onbekende weg", data.checkResponse(new JSONObject("{error:{message:'Onbekende weg'},'0':{result:'Flitser aangemeld'}}"), app));
		assertEquals("Flitser aangemeld", data.checkResponse(new JSONObject("{error:'x','0':{result:'Flitser aangemeld'}}"), app));
		assertEquals("org.json.JSONException: No value for 0", data.checkResponse(new JSONObject("{}"), app));
	}
}
