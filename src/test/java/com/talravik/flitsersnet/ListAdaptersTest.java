/*
 * Tests the two list adapters on their own, without an activity. CustomFlitserListAdapter takes
 * DataHandler's cameras for a road and region and orders them by road type and number or by time
 * of day. It formats who reported each check and when, and it can reload from the local server and
 * then notify its observers. CustomFileListAdapter puts A roads before N roads in numeric order
 * and picks a row drawable for each kind of jam. Some cases swap DataHandler's private arrays by
 * reflection to control the input.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;

import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.filelocation.FileLocation;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;
import com.talravik.flitsersnet.listadapters.CustomFileListAdapter;
import com.talravik.flitsersnet.listadapters.CustomFlitserListAdapter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ListAdaptersTest extends AppTestBase {

	/**
	 * Only road and date are set; the other fields keep their defaults.
	 */
	private static VariabelFlitser flitser(String weg, String datum) {
		VariabelFlitser f = new VariabelFlitser();
		f.setWeg(weg);
		f.setDatum(datum);
		return f;
	}

	private static String join(FlitsLocation[] sorted, boolean byTime) {
		StringBuilder s = new StringBuilder();
		for (FlitsLocation f : sorted) {
			// For the time sort, the characters from index 11 of "yyyy-MM-dd HH:mm:ss" give the
			// time, e.g. "17:20:00".
			s.append(byTime ? ((VariabelFlitser) f).getDatum().substring(11) : f.getWeg()).append(' ');
		}
		return s.toString().trim();
	}

	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void flitserListSortsByRoadTypeThenNumberOrByTimeOfDayAndTellsWhoReportedWhen() {
		// The singleton is created first so it exists when the adapter reads from it.
		DataHandler.getInstance(app);
		// Road "non" with region 5 takes every mobile check, sorted by "Tijd".
		CustomFlitserListAdapter adapter = new CustomFlitserListAdapter(app, "non", 5, "Tijd", null);
		View first = adapter.getView(0, null, null), last = adapter.getView(5, null, null);
		// Dates are written in Dutch with weekday, day and month, and the hour has no leading
		// zero: 06:55 shows as "6:55".
		assertEquals("Gemeld door Mark op zondag 12 mei 17:20 uur", text(first.findViewById(R.id.lastspotted)));
		assertEquals("Gemeld door Sanne op maandag 13 mei 6:55 uur", text(last.findViewById(R.id.lastspotted)));
		assertEquals(R.drawable.a_road, background(first.findViewById(R.id.flits_roadnumber)));
		assertEquals(R.drawable.n_road, background(last.findViewById(R.id.flits_roadnumber)));

		FlitsLocation[] roads = { flitser("N9", null), flitser("A12", null), flitser("N201", null), flitser("A2", null), flitser("N12", null), flitser("A28", null) };
		// Numbers compare as numbers within each road type, A2 before A12 and N9 before N201,
		// where string order would put A12 first.
		assertEquals("A2 A12 A28 N9 N12 N201", join(adapter.sortArray(roads, "Wegtype"), false));
		FlitsLocation[] times = { flitser("A2", "2024-05-12 17:20:00"), flitser("A2", "2024-05-14 08:05:30"), flitser("A2", "2024-05-11 23:59:59"),
				flitser("A2", "2024-05-13 09:10:00") };
		// Only the time of day counts, latest first: 23:59:59 from the 11th leads although it has
		// the earliest date.
		assertEquals("23:59:59 17:20:00 09:10:00 08:05:30", join(adapter.sortArray(times, "Tijd"), true));

		VariabelFlitser noon = flitser("A12", "2024-05-13 12:30:00");
		noon.setUser("Kees");
		noon.setExtra("");
		// Replacing the private "flitsLocations" array makes the next adapter see only this one
		// check.
		ReflectionHelpers.setField(DataHandler.getInstance(app), "flitsLocations", new FlitsLocation[] { noon });
		View row = new CustomFlitserListAdapter(app, "non", 5, "Wegtype", null).getView(0, null, null);
		assertEquals("Gemeld door Kees op maandag 13 mei 12:30 uur", text(row.findViewById(R.id.lastspotted)));

		// A one-element array lets the anonymous observer raise a count the test can read, since a
		// captured local must be effectively final.
		int[] changes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		// The fetch runs off the calling thread and calls onChanged once when the server's list is
		// in.
		adapter.getFlitsersListAsync(app, fix(52.057, 4.49, 0));
		waitFor(() -> changes[0] == 1);
		assertEquals(6, adapter.getCount()); // the server's mobile checks, each a row
		// Each server row is rendered; it only has to come out of getView without throwing.
		for (int i = 0; i < 6; i++) {
			adapter.getView(i, null, null);
		}
	}

	/**
	 * From and to are fixed, so only road, description and length vary between rows.
	 */
	private static FileLocation file(String weg, String desc, String length) {
		FileLocation f = new FileLocation();
		f.setWeg(weg);
		f.setDesc(desc);
		f.setLength(length);
		f.setVan("Van");
		f.setRichting("Naar");
		return f;
	}

	@Test
	public void fileListPutsARoadsFirstInNumberOrderAndPicksTheRowKind() {
		ReflectionHelpers.setField(DataHandler.getInstance(app), "fileLocations", new FileLocation[] { file("N12", "Vrachtwagen geschaard", "3.0"),
				file("A21", "Werk na een ongeluk", "0"), file("N2", "Druk", "1.0"), file("A2", "Werk", "0"), file("A3", "Druk", "1.5") });
		// Filter "2" keeps the four roads whose name contains "2" and drops A3.
		CustomFileListAdapter adapter = new CustomFileListAdapter(app, "2", null);
		String rows = "";
		// A21's "Werk na een ongeluk" gets the accident drawable, so an accident outranks
		// roadworks; the plain N2 jam gets file_n.
		int[] arrows = { R.drawable.file_werkzaamheden, R.drawable.file_ongeval, R.drawable.file_n, R.drawable.nfile_ongeval };
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			assertEquals(arrows[i], background(row.findViewById(R.id.file_linearlayout)));
			rows += text(row) + "\n";
		}
		// The length shows only on the plain N2 jam row; roadworks and accident rows leave it out,
		// even N12 with its 3.0.
		assertEquals("A2 | Van - Naar | Werk\nA21 | Van - Naar | Werk na een ongeluk\nN2 | Van - Naar | Druk | 1.0 Km\n"
				+ "N12 | Van - Naar | Vrachtwagen geschaard\n", rows);
		// Road "7" matches no jam, so the single row is the placeholder text.
		assertEquals("Geen files bekend op huidige weg", text(new CustomFileListAdapter(app, "7", null).getView(0, null, null)));
	}
}
