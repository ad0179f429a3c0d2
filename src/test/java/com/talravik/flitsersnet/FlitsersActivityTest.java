/*
 * Checks the camera list screen: which mobile checks it lists and in what default order, the sort
 * dialog with its "Wegtype" and "Tijd" options, the detail popup of a row, and the activities the
 * three bottom buttons start. The ids helper casts every adapter item to VariabelFlitser, so the
 * list is expected to hold only mobile checks.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talravik.flitsersnet.flitslocation.VariabelFlitser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FlitsersActivityTest extends AppTestBase {

	private static String ids(ListView list) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.append(((VariabelFlitser) list.getAdapter().getItem(i)).getID()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void listsAllMobileChecksSortsOpensDetailsAndLeads() {
		FlitsersActivity screen = Robolectric.buildActivity(FlitsersActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// var1 and var2 may come in either order by default, which the regex allows; the actual
		// ids are the failure message.
		assertTrue(ids(list), ids(list).matches("var3 var(1 var2|2 var1) var4 var6 var5"));

		shadowOf(screen).clickMenuItem(R.id.sort);
		Dialog sort = ShadowDialog.getLatestDialog();
		ListView sortList = (ListView) ((ViewGroup) sort.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Wegtype | Tijd", text(sortList.getAdapter().getView(0, null, sortList)) + " | " + text(sortList.getAdapter().getView(1, null, sortList)));
		// Position 1 is "Tijd", so choosing it re-sorts the list by time of day and closes the
		// dialog.
		sortList.performItemClick(null, 1, 1);
		assertFalse(sort.isShowing());
		assertEquals("var4 var6 var2 var3 var1 var5", ids(list));

		// After the time sort the first row is var4, whose detail shows the A28 at 30.0 toward
		// Utrecht.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail.isShowing());
		assertEquals("A28 30.0 Zwolle -> Utrecht", text(detail.findViewById(R.id.detail_roadnumber)) + " "
				+ text(detail.findViewById(R.id.detail_hm)) + " " + text(detail.findViewById(R.id.detail_location)));

		String started = "";
		for (int id : new int[] { R.id.dashboard_button, R.id.list_button, R.id.file_button }) {
			screen.findViewById(id).performClick();
			started += shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName() + " ";
		}
		// Unlike on the map and jam screens, the dashboard button here starts DashboardActivity,
		// and the list button starts the camera list again.
		assertEquals(".DashboardActivity .FlitsersActivity .FilesActivity ", started);
	}
}
