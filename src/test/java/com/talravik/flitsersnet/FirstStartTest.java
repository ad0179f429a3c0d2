/*
 * Walks through a first launch. The dashboard opens the manual for a result, and the manual's web
 * pages step forward and close through "android:" links. On RESULT_OK the dashboard asks for a
 * user name in a dialog. Back cannot dismiss that request: it shows a fresh dialog until a valid
 * name is stored, after which back no longer opens one. The submit button is enabled only for
 * names that pass the length and character rules probed here.
 */
package com.talravik.flitsersnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.talravik.flitsersnet.data.DataHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FirstStartTest extends AppTestBase {

	@Test
	public void manualThenUserNamePopupUntilAValidNameIsStored() {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		Intent started = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(ManualActivity.class.getName(), started.getComponent().getClassName());

		ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, started).setup().get();
		WebView page = (WebView) manual.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/1.html"));
		// "android:next" is consumed by the WebViewClient and turns the pager to its second page,
		// index 1.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "android:next"));
		assertEquals(1, manual.mPager.getCurrentItem());
		// Ordinary http links are not overridden, so the WebView loads them itself.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://x.example/2.html"));
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "android:close"));
		assertTrue(manual.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());

		shadowOf(dashboard).receiveResult(started, shadowOf(manual).getResultCode(), null);
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Returning true means the dashboard consumed back, and it shows a new dialog instance
		// rather than closing.
		assertTrue(dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(first, again);
		assertTrue(again.isShowing());

		EditText edit = (EditText) again.findViewById(R.id.username_edit);
		String[] names = { "ab", "abc", "Kees 12", "abcdefghijklmnopqrstuvwx", "abcdefghijklmnopqrstuvwxy", "abé", "ab-c" };
		StringBuilder enabled = new StringBuilder();
		for (String name : names) {
			edit.setText(name);
			enabled.append(again.findViewById(R.id.username_button).isEnabled() ? 1 : 0);
		}
		// Read left to right: "ab" is too short; "abc", "Kees 12" and the 24-letter name pass; 25
		// letters, an accented letter and a hyphen fail. So the names accepted here have 3 to 24
		// characters drawn from ASCII letters, digits and spaces.
		assertEquals("0111000", enabled.toString());
		edit.setText("Kees 12");
		again.findViewById(R.id.username_button).performClick();
		assertFalse(again.isShowing());
		assertTrue(DataHandler.getInstance(app).checkUserName(app));
		dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// With a name stored, back opens nothing new, so the latest dialog is still the dismissed
		// one.
		assertEquals(again, ShadowDialog.getLatestDialog());
	}
}
