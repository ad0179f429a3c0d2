/*
 * Works through the camera detail popup and the report and change form against the local test
 * server on port 8089. Each test starts with the stored user name "Tester" and an open
 * FlitsersActivity. Helpers find a row by camera ID, open its popup or change form, fill the form,
 * and read back the response alert or the server's JSON list. The tests cover the popup layout per
 * camera type, sharing as text and JPEG, the change, confirm and decline posts, the road-number
 * rules and the enabled state of Next.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.DatabaseHelper;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The camera detail popup and the report/change form, opened from the camera list screen. */
public class PopupDialogTest extends AppTestBase {
	private FlitsersActivity screen;

	@Before
	public void openList() {
		// The name is stored first so the confirm test can find "Tester" in the server's "userBev"
		// field.
		new DatabaseHelper(app).putUserName("Tester");
		screen = Robolectric.buildActivity(FlitsersActivity.class).setup().get();
	}

	/** Taps the list row of the camera with this ID and gives its detail popup. */
	private Dialog open(String id) {
		ListView list = screen.getListView();
		int row = 0;
		// The ID has to be in the list; the scan walks the adapter until it finds a match.
		while (!id.equals(((FlitsLocation) list.getAdapter().getItem(row)).getID())) {
			row++;
		}
		list.performItemClick(null, row, row);
		// Posted work runs first, so the popup is showing when it is fetched.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Opens the change form of the camera with this ID. */
	private Dialog change(String id) {
		open(id).findViewById(R.id.detail_change_button).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** Fills the form's road number and hmp and presses Next. */
	static Dialog next(Dialog form, String road, String hmp) {
		((EditText) form.findViewById(R.id.roadnumber_edittext)).setText(road);
		((EditText) form.findViewById(R.id.hm_edittext)).setText(hmp);
		// On a fresh form this click acts as Next and moves on to the direction choice; a second
		// click on the same form sends it.
		form.findViewById(R.id.submit).performClick();
		return form;
	}

	static String content(Dialog dialog) {
		return text(dialog.findViewById(android.R.id.content));
	}

	/** The message of the next response popup. */
	static String answer() {
		// The response alert shows up only after the server replies, so this waits for a showing
		// alert; dismissing it makes the next call wait for a new one instead of matching this one
		// again.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		alert.dismiss();
		return shadowOf(alert).getMessage().toString();
	}

	static String serverList() throws IOException {
		// Fetches the server's current camera list as UTF-8 JSON text for the regex checks.
		return new String(new URL("http://localhost:8089/flitsers").openStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void showsTheFieldsOfEachCameraTypeAndSharesTextAndImage() {
		Dialog popup = open("var1");
		assertEquals("A12 | 20.5 | Den Haag -> Arnhem | Lasercontrole bij de afrit Zoetermeer | Wijzigen | Bevestigen | Afmelden | Delen",
				content(popup));
		popup.findViewById(R.id.detail_share_button).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Pas op! Flitser! op de A12 bij hectometerpaal 20.5.", share.getStringExtra(Intent.EXTRA_TEXT));
		// The image is written as "flitser_image.jpg" in external storage, which Robolectric maps
		// to /sdcard here.
		assertEquals("image/jpeg file:///sdcard/flitser_image.jpg", share.getType() + " " + share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "flitser_image.jpg").length() > 0);

		// The layout follows the ID: a fixed camera has no confirm and decline buttons.
		DashboardMapActivity map = Robolectric.buildActivity(DashboardMapActivity.class).setup().get();
		map.onPinClicked(DataHandler.getInstance(null).getFlitsItem("vas2"));
		assertEquals("De Meern | traject_controle | A12 | Snelheid: 100Km/u | Wijzigen | Delen", content(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void changeSendsTheNewHmpWithTheStoredRoadsDirections() throws IOException {
		Dialog form = change("var1");
		EditText hmp = (EditText) form.findViewById(R.id.hm_edittext);
		assertEquals("A12 20.5", ((EditText) form.findViewById(R.id.roadnumber_edittext)).getText() + " " + hmp.getText());
		next(form, "N201", "22.5");
		// After Next with N201, the radio group still offers the A12's two directions, so the
		// stored road's directions stay while the new hmp is sent.
		assertEquals("Den Haag -> Arnhem | Arnhem -> Den Haag", text(form.findViewById(R.id.directionradio)));
		form.findViewById(R.id.submit).performClick();
		assertEquals("Bedankt voor je wijziging!", answer());
		// Within the var1 object, with no closing brace in between, "hmp" now reads 22.5.
		assertTrue(serverList().matches("(?s).*\"var1\"[^}]*\"hmp\":\"22.5\".*"));
	}

	@Test
	public void confirmAndDeclineOfAMobileCheckGoToTheServer() throws IOException {
		Dialog popup = open("var1");
		popup.findViewById(R.id.detail_confirm_button).performClick();
		assertFalse(popup.isShowing());
		assertEquals("Bedankt voor je aanmelding!", answer());
		open("var2").findViewById(R.id.detail_decline_button).performClick();
		assertEquals("Bedankt voor je afmelding!", answer());
		String list = serverList();
		// "[^}]*" keeps each match inside one camera object, so the counts belong to var1 or var2.
		assertTrue(list.matches("(?s).*\"var1\"[^}]*\"userBev\":\"Tester\"[^}]*\"bevestigingen\":1,\"afmeldingen\":0.*"));
		assertTrue(list.matches("(?s).*\"var2\"[^}]*\"bevestigingen\":0,\"afmeldingen\":1.*"));
	}

	@Test
	public void changeWantsALetteredRoadReportWantsDigits() {
		// A change needs a road number with a letter: "12" is rejected with "Wegnummer onjuist"
		// and the form closes.
		assertEquals("Wegnummer onjuist", answerTo(next(change("var1"), "12", "20.5")));
		Dialog form = change("var1");
		next(form, "A12", "20.5");
		assertEquals(2, ((ViewGroup) form.findViewById(R.id.directionradio)).getChildCount());
		shadowOf(screen).clickMenuItem(R.id.add);
		// The add form from the menu rejects "A12", which by the test's name wants digits only.
		assertEquals("Wegnummer onjuist", answerTo(next(ShadowDialog.getLatestDialog(), "A12", "40.0")));
	}

	private static String answerTo(Dialog form) {
		// Unlike answer(), this does not wait: the form must already be closed, and the rejection
		// alert is read straight away.
		assertFalse(form.isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void nextIsEnabledOnlyWithAHmp() {
		shadowOf(screen).clickMenuItem(R.id.add);
		// An empty hmp keeps Next disabled; the loop checks that both the add and the change form
		// react to typing and clearing.
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.submit).isEnabled());
		for (Dialog form : new Dialog[] { ShadowDialog.getLatestDialog(), change("var1") }) {
			EditText hmp = (EditText) form.findViewById(R.id.hm_edittext);
			hmp.setText("1");
			assertTrue(form.findViewById(R.id.submit).isEnabled());
			hmp.setText("");
			assertFalse(form.findViewById(R.id.submit).isEnabled());
		}
	}
}
