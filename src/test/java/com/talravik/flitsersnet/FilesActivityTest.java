/*
 * Renders every row of the traffic-jam screen's list and checks the text, the section headers and
 * the drawable behind each jam row. Header rows for "A-wegen" and "N-wegen" have no
 * file_linearlayout, so they are skipped when the arrows array is matched in order. The bottom
 * buttons are then checked: the dashboard button only finishes, the list button starts the camera
 * list, and destroying the screen cancels its GPS timer.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FilesActivityTest extends AppTestBase {

	@Test
	public void showsAAndNSectionsWithJamRoadworksAndAccidentRows() {
		ActivityController<FilesActivity> controller = Robolectric.buildActivity(FilesActivity.class).setup();
		FilesActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		StringBuilder rows = new StringBuilder();
		// One drawable per jam row, in list order; the A2 accident row expects file_ongeval, while
		// the plain A12 jam expects a_road and the plain N201 jam file_n.
		int[] arrows = { R.drawable.file_ongeval, R.drawable.a_road, R.drawable.file_werkzaamheden, R.drawable.nfile_ongeval,
				R.drawable.nfile_werkzaamheden, R.drawable.file_n };
		// i walks every adapter position, headers included, while row advances only on jam rows.
		for (int i = 0, row = 0; i < list.getAdapter().getCount(); i++) {
			View view = list.getAdapter().getView(i, null, list);
			View arrow = view.findViewById(R.id.file_linearlayout);
			if (arrow != null) {
				assertEquals("row " + i, arrows[row++], shadowOf(arrow.getBackground()).getCreatedFromResId());
			}
			rows.append(text(view)).append('\n');
		}
		assertEquals("A-wegen\n"
				+ "A2 | Amsterdam - Eindhoven | Langzaam verkeer na een ongeluk bij Culemborg\n"
				+ "A12 | Den Haag - Arnhem | Stilstaand verkeer tussen Zoetermeer en Gouda | 4.2 Km\n"
				+ "A28 | Utrecht - Zwolle | Werkzaamheden, rechterrijstrook dicht\n"
				+ "N-wegen\n"
				+ "N9 | Alkmaar - Den Helder | Stremming door een defect voertuig\n"
				+ "N57 | Middelburg - Hellevoetsluis | Wegwerkzaamheden op de Brouwersdam\n"
				+ "N201 | Zandvoort - Hilversum | Druk verkeer bij Aalsmeer | 2.0 Km\n", rows.toString());
		// The header at position 0 cannot be clicked, while the first jam row can.
		assertTrue(!list.getAdapter().isEnabled(0) && list.getAdapter().isEnabled(1));

		screen.findViewById(R.id.dashboard_button).performClick();
		// The dashboard button finishes the screen without starting any activity.
		assertTrue(screen.isFinishing() && shadowOf(screen).getNextStartedActivity() == null);
		screen.findViewById(R.id.list_button).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(FlitsersActivity.class.getName(), next.getComponent().getClassName());
		controller.pause().stop().destroy();
		assertCancelled(screen, "timerForGPS");
	}
}
