/*
 * Drives a speed-camera report end to end. A user name is stored first. The add item on the
 * dashboard map opens a form, which PopupDialogTest.next fills with road 12 and hectometre 40.0.
 * The first direction is picked and the form submitted. The new mobile camera is then looked up by
 * ID in the parser's list and its fields are compared.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.RadioGroup;

import com.talravik.flitsersnet.data.DatabaseHelper;
import com.talravik.flitsersnet.data.FlitsersParser;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ReportSpeedCameraTest extends AppTestBase {

	@Test
	public void reportsRoadHmpAndChosenDirectionToTheServerWithTheUserName() {
		// The stored name is what the report carries as its user, which is why the last assertion
		// ends in Tester.
		new DatabaseHelper(app).putUserName("Tester");
		DashboardMapActivity screen = Robolectric.buildActivity(DashboardMapActivity.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.add);
		Dialog form = PopupDialogTest.next(ShadowDialog.getLatestDialog(), "12", "40.0");
		RadioGroup directions = (RadioGroup) form.findViewById(R.id.directionradio);
		assertEquals("Den Haag -> Arnhem | Arnhem -> Den Haag", text(directions));
		// The first radio button is Den Haag -> Arnhem. The stored camera therefore gets Den Haag
		// as van and Arnhem as richting.
		directions.getChildAt(0).performClick();
		form.findViewById(R.id.submit).performClick();
		assertEquals("Bedankt voor je aanmelding!", PopupDialogTest.answer());

		// var7 is the ID the new report is expected to get, so the parser's list is searched for
		// exactly that ID.
		VariabelFlitser added = (VariabelFlitser) Arrays.stream(FlitsersParser.getInstance().getFlitsers(0, 0, null))
				.filter(f -> f.getID().equals("var7")).findFirst().get();
		assertEquals("A12 40.0 Den Haag Arnhem Tester", added.getWeg() + " " + added.getHmp() + " " + added.getVan() + " "
				+ added.getRichting() + " " + added.getUser());
	}
}
