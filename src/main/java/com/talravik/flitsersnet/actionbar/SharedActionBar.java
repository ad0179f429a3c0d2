/*
 * Sets up the ActionBarSherlock bar of the activity it is given: it hides the title, applies the
 * bg_actionbar background and turns the home icon into an up button. The bar is fetched with
 * getSupportActionBar, cast to whichever Sherlock activity type the context is. A static instance
 * holds the last one built, so code without a context can reach it through getInstance(null) to
 * change the icon or ask the activity to rebuild its options menu.
 */
package com.talravik.flitsersnet.actionbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockMapActivity;
import com.talravik.flitsersnet.DashboardActivity;
import com.talravik.flitsersnet.DashboardMapActivity;
import com.talravik.flitsersnet.FilesActivity;
import com.talravik.flitsersnet.FlitsersActivity;
import com.talravik.flitsersnet.R;

public class SharedActionBar {

	private static SharedActionBar _instance;
	private ActionBar actionBar;
	private Context context;

	/**
	 * A non-null context always builds a fresh instance. A null context returns the last one
	 * built, which is null if none has been made yet.
	 */
	public static SharedActionBar getInstance(Context context) {
		if (context == null)
			return _instance;

		_instance = new SharedActionBar(context);
		return _instance;
	}

	public SharedActionBar(Context context) {
		this.context = context;

		// Context differencation
		if (context instanceof SherlockMapActivity) {
			actionBar = ((SherlockMapActivity) context).getSupportActionBar();
		} else if (context instanceof SherlockListActivity) {
			actionBar = ((SherlockListActivity) context).getSupportActionBar();
		} else if (context instanceof SherlockActivity) {
			actionBar = ((SherlockActivity) context).getSupportActionBar();
		} else if (context instanceof SherlockFragmentActivity) {
			actionBar = ((SherlockFragmentActivity) context).getSupportActionBar();
		}

		actionBar.setDisplayShowTitleEnabled(false);
		Drawable draw = context.getResources().getDrawable(R.drawable.bg_actionbar);
		actionBar.setBackgroundDrawable(draw);

		// Enable the ActionBar title/logo as a back button
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Building directly with the constructor also replaces the shared instance.
		_instance = this;
	}

	@SuppressLint("NewApi")
	public void invalidateActionBar() {
		// Only the four activity types below have their options menu invalidated; any other
		// context is ignored.
		if (context instanceof DashboardActivity) {
			((DashboardActivity) context).invalidateOptionsMenu();
		} else if (context instanceof DashboardMapActivity) {
			((DashboardMapActivity) context).invalidateOptionsMenu();
		} else if (context instanceof FlitsersActivity) {
			((FlitsersActivity) context).invalidateOptionsMenu();
		} else if (context instanceof FilesActivity) {
			((FilesActivity) context).invalidateOptionsMenu();
		}
	}

	public void setIcon(int icon) {
		actionBar.setIcon(icon);
	}
}
